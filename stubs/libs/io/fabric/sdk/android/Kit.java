/*
 * Stand-in for Fabric's Kit: the base of the Crashlytics, Digits and Twitter Kit stand-ins.
 */
package io.fabric.sdk.android;

public abstract class Kit {
}
