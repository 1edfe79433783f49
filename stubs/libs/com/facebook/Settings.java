/*
 * Stand-in for the Facebook Android SDK 3.x Settings: there is no SDK to initialise.
 */
package com.facebook;

import android.content.Context;

public final class Settings {
    public static void sdkInitialize(Context context) {
    }
}
