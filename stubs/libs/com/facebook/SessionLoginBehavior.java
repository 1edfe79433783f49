/*
 * Stand-in for the Facebook Android SDK 3.x SessionLoginBehavior; the Session stand-in ignores it.
 */
package com.facebook;

public enum SessionLoginBehavior {
    SUPPRESS_SSO
}
