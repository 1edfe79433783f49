/*
 * Stand-in for Google Play services GooglePlayServicesUtil: the GCM and maps stand-ins are always
 * there, so availability answers SUCCESS.
 */
package com.google.android.gms.common;

import android.content.Context;

public final class GooglePlayServicesUtil {
    private GooglePlayServicesUtil() {
    }

    public static int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }

    /** No Play Store can repair anything here. */
    public static boolean isUserRecoverableError(int errorCode) {
        return false;
    }
}
