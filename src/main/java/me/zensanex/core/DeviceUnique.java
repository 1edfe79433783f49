package me.zensanex.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import java.util.UUID;

/**
 * Identifies this device to the server at sign-up and login.
 */
public class DeviceUnique {
    private static final String PREFERENCES_NAME = "DeviceUnique";
    private static final String KEY_DEVICE_ID = "device_id";

    /**
     * The system's ANDROID_ID. A device without one gets a random id, made once and kept in the
     * app's preferences, so the answer stays the same between calls and launches.
     */
    public static synchronized String getId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (id == null || id.isEmpty()) {
            SharedPreferences preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
            id = preferences.getString(KEY_DEVICE_ID, null);
            if (id == null) {
                id = UUID.randomUUID().toString();
                preferences.edit().putString(KEY_DEVICE_ID, id).commit();
            }
        }
        return id;
    }
}
