/*
 * Stand-in for the Facebook Android SDK 3.x Response; callers only receive it.
 */
package com.facebook;

public class Response {
    Response() {
    }
}
