/*
 * Deprecated loader that runs an IExecutor on the AsyncTaskLoader background thread and returns
 * whatever it produces.
 */
package me.zensanex.core;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

@Deprecated
public class ZensanexAsyncTaskLoader extends AsyncTaskLoader<Object> {

    /**
     * Distinct constants from 0 to 17, not listed in numeric order; HUB_ID is 10 and sits between
     * 6 and 7.
     */
    public static final int LAUNCH_HUB_LIST = 0;
    public static final int INTRO_LOG_IN_WITH_FACEBOOK = 1;
    public static final int INTRO_HUB_LIST = 2;

    public static final int LOG_IN = 3;
    public static final int SIGN_UP = 4;

    public static final int HUB_DETAILS = 5;
    public static final int HUB_DETAILS_READ = 6;
    public static final int HUB_ID = 10;

    public static final int LEFT_MENU_USER_PROFILE = 7;

    public static final int STREAM = 8;
    public static final int STREAM_READ = 9;

    public static final int ACCOUNT_USER_PROFILE = 16;
    public static final int ACCOUNT_USER_PROFILE_READ = 17;

    public static final int MEDIA_CREATE = 11;
    public static final int MEDIA_VIDEO_GET = 12;
    public static final int MEDIA_PHOTO_GET = 13;
    public static final int MEDIA_MUSIC_GET = 14;

    public static final int MY_FRIENDS = 15;

    private IExecutor executor;

    /**
     * State codes 0 to 2 form a separate range, so STATE_SUCCESS has the same value 0 as
     * LAUNCH_HUB_LIST.
     */
    public static final int STATE_SUCCESS = 0;
    public static final int STATE_NO_CONNECTION = 1;
    public static final int STATE_FAIL = 2;


    public ZensanexAsyncTaskLoader(Context context, IExecutor executor) {
        super(context);
        this.executor = executor;
    }

    /**
     * Returns the executor's result unchanged; the executor given to the constructor must not be
     * null.
     */
    @Override
    public Object loadInBackground() {
        return executor.execute();
    }
}
