package me.zensanex.core;

import android.content.Context;
import android.provider.Settings;

import java.util.UUID;

import me.zensanex.activity.profile.settings.PreferenceManager;

/**
 * Identifies this device to the server at sign-up and login.
 */
public class DeviceUnique {
    private static final String KEY_DEVICE_ID = "device_id";

    /**
     * The system's ANDROID_ID. A device without one gets a random id, made once and kept in the
     * app's preferences, so the answer stays the same between calls and launches.
     */
    public static synchronized String getId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (id == null || id.isEmpty()) {
            id = PreferenceManager.loadStringPreference(KEY_DEVICE_ID);
            if (id.isEmpty()) {
                id = UUID.randomUUID().toString();
                PreferenceManager.savePreference(KEY_DEVICE_ID, id);
            }
        }
        return id;
    }
}
