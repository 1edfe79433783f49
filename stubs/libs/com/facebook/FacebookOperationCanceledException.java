/*
 * Stand-in for the Facebook Android SDK 3.x FacebookOperationCanceledException: what a login that
 * the person declines (here: no facebook.stub.user) ends with.
 */
package com.facebook;

public class FacebookOperationCanceledException extends FacebookException {
    public FacebookOperationCanceledException(String message) {
        super(message);
    }
}
