package me.zensanex.activity.libvlc;

import android.content.Context;

import me.zensanex.core.ApplicationLoader;

import org.videolan.libvlc.LibVLC;
import org.videolan.libvlc.LibVlcException;
import org.videolan.libvlc.LibVlcUtil;

/**
 * Holds one LibVLC shared by the whole process. It is created the first time it is requested and
 * initialised with the application context.
 */
public class VlcInstance {
    private final static String TAG = VlcInstance.class.getSimpleName();

    private static LibVLC libVlc = null;

    /**
     * Get LibVLC instance, if non-existent, create one with default arguments.
     *
     * @return LibVLC instance
     * @throws java.lang.IllegalStateException if LibVLC initialization failed
     */
    public static synchronized LibVLC getInstance() throws IllegalStateException {
        // Access is synchronized so that concurrent first calls cannot create two instances.
        if (libVlc == null) {
            libVlc = new LibVLC();
            try {
                libVlc.init(ApplicationLoader.getInstance());
            } catch (LibVlcException e) {
                // The checked LibVlcException is rethrown as an unchecked exception that carries
                // LibVLC's last error message.
                libVlc = null;
                throw new IllegalStateException("VlcInstance init failed: " + LibVlcUtil.getErrorMsg());
            }
        }

        return libVlc;
    }

    /**
     * Shutdown the existing LibVLC instance, if any, then initialize it again with the given context.
     *
     * @throws java.lang.IllegalStateException if LibVLC initialization failed
     */
    public static synchronized void restart(Context context) throws IllegalStateException {
        // Nothing happens if no instance exists yet, so restart never creates one.
        if (libVlc != null) {
            try {
                libVlc.destroy();
                // The same object is initialised again, so callers that hold a reference keep a
                // valid instance.
                libVlc.init(context);
            } catch (LibVlcException e) {
                throw new IllegalStateException("VlcInstance restart failed: " + LibVlcUtil.getErrorMsg());
            }
        }
    }
}
