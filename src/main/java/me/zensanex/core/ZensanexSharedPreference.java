package me.zensanex.core;

import android.content.SharedPreferences;

/**
 * Holds the application's preferences file, handed over by ApplicationLoader at start.
 */
public class ZensanexSharedPreference {
    private static SharedPreferences sharedPreferences;

    public static void setSharedPreferences(SharedPreferences preferences) {
        sharedPreferences = preferences;
    }
}
