/*
 * Static helpers read and write single typed values in one private SharedPreferences file named by
 * APP_PREFERENCES. Each call gets that file from the application context held by
 * ApplicationLoader. Each save overload opens an editor, stores one key and calls apply. The new
 * value is therefore visible to the load methods at once, while the disk write happens in the
 * background. Loads return the caller's default when the key is absent, except strings, which fall
 * back to an empty string.
 */
package me.zensanex.activity.profile.settings;

import android.content.Context;
import android.content.SharedPreferences;

import me.zensanex.core.ApplicationLoader;

public class PreferenceManager {

    public static final String APP_PREFERENCES = "zensanex_preferences";

    /**
     * Keys stored in the shared file. Read each key with the load method for the type it was saved
     * with, since SharedPreferences throws ClassCastException when the stored type differs.
     */
    public static final String PROPERTY_REG_ID = "registration_id";
    public static final String PROPERTY_APP_VERSION = "app_version";

    public static final String VIEWS_COUNTER = "views_counter";

    public static final String RATE_PREVIOUS_SHOW = "rate_previous_show";

    public static final String RATE_SWITCHER = "rate_switcher";

    public static final String NOTIFICATION_ENABLE = "notification_enable";

    public static final String TUTORIAL_SWITCHER = "tutorial_switcher";

    /**
     * The value is boxed, so passing null fails with a NullPointerException when putBoolean
     * unboxes it.
     */
    public static void savePreference(final String name, final Boolean value) {
        SharedPreferences preferences = ApplicationLoader.getInstance().getSharedPreferences(APP_PREFERENCES, Context
                .MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(name, value);
        editor.apply();
    }

    public static void savePreference(final String name, final int value) {
        SharedPreferences preferences = ApplicationLoader.getInstance().getSharedPreferences(APP_PREFERENCES, Context
                .MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(name, value);
        editor.apply();
    }

    public static void savePreference(final String name, final String value) {
        SharedPreferences preferences = ApplicationLoader.getInstance().getSharedPreferences(APP_PREFERENCES, Context
                .MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(name, value);
        editor.apply();
    }

    public static void savePreference(final String name, final long value) {
        SharedPreferences preferences = ApplicationLoader.getInstance().getSharedPreferences(APP_PREFERENCES, Context
                .MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong(name, value);
        editor.apply();
    }

    /**
     * Reads an unboxed boolean and boxes it on return, so the result is never null.
     */
    public static Boolean loadBooleanPreference(final String name, final boolean defValue) {
        SharedPreferences preferences = ApplicationLoader.getInstance().getSharedPreferences(APP_PREFERENCES, Context
                .MODE_PRIVATE);
        return preferences.getBoolean(name, defValue);
    }

    /**
     * Takes no default: a missing key yields "" rather than null, so callers cannot tell an absent
     * key from a stored empty string.
     */
    public static String loadStringPreference(final String name) {
        final SharedPreferences preferences = ApplicationLoader.getInstance().getSharedPreferences(APP_PREFERENCES,
                Context.MODE_PRIVATE);
        return preferences.getString(name, "");
    }

    public static int loadIntPreference(final String name, int defValue) {
        SharedPreferences preferences = ApplicationLoader.getInstance().getSharedPreferences(APP_PREFERENCES, Context
                .MODE_PRIVATE);
        return preferences.getInt(name, defValue);
    }

    public static long loadLongPreference(final String name, long defValue) {
        SharedPreferences preferences = ApplicationLoader.getInstance().getSharedPreferences(APP_PREFERENCES, Context
                .MODE_PRIVATE);
        return preferences.getLong(name, defValue);
    }

}
