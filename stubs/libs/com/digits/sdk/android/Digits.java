/*
 * Stand-in for the Digits kit (phone-number sign-in): only started with Fabric; the code starts
 * no Digits sign-in.
 */
package com.digits.sdk.android;

import io.fabric.sdk.android.Kit;

public class Digits extends Kit {
}
