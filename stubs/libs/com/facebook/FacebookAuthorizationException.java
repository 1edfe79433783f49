/*
 * Stand-in for the Facebook Android SDK 3.x FacebookAuthorizationException (a refused
 * authorization); the stand-ins never raise it.
 */
package com.facebook;

public class FacebookAuthorizationException extends FacebookException {
    public FacebookAuthorizationException(String message) {
        super(message);
    }
}
