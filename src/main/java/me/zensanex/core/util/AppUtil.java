package me.zensanex.core.util;

import android.app.Activity;
import android.os.Build;
import android.os.Looper;

public class AppUtil {

    private static Activity activeActivity;
    private static boolean homeActivityCurrent;

    /**
     * The activity in front; the application is active while one is.
     */
    public static void setApplicationActive(Activity activity) {
        activeActivity = activity;
    }

    public static void setApplicationInactive(Activity activity) {
        if (activeActivity == activity) {
            activeActivity = null;
        }
    }

    public static boolean isHomeActivityCurrent() {
        return homeActivityCurrent;
    }

    public static void setHomeActivityCurrent(boolean current) {
        homeActivityCurrent = current;
    }

    public static boolean hasJellyBean() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
    }

    public static boolean hasJellyBeanMR_1() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1;
    }

    /**
     * Views and adapters may only be changed on the main thread: anywhere else this throws.
     */
    public static void crashOnNotMainThread() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException("Must be called on the main thread");
        }
    }
}
