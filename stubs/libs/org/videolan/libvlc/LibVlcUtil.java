// Stand-in for libVLC's org.videolan.libvlc.LibVlcUtil (platform checks and the last error).
package org.videolan.libvlc;

import android.os.Build;

public class LibVlcUtil {

    static String errorMsg;

    /** The message of the last failure, or null. */
    public static String getErrorMsg() {
        return errorMsg;
    }

    public static boolean isGingerbreadOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD;
    }

    public static boolean isICSOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
    }
}
