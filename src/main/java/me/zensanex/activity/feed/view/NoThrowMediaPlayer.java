package me.zensanex.activity.feed.view;

import android.media.MediaPlayer;

import com.crashlytics.android.Crashlytics;

/**
 * MediaPlayer whose finalize reports exceptions to Crashlytics instead of letting them escape.
 */
public class NoThrowMediaPlayer extends MediaPlayer
{
    @Override
    protected void finalize()
    {
        // Only Exception is caught. An Error thrown by super.finalize still propagates.
        try
        {
            super.finalize();
        }
        catch (Exception e)
        {
            Crashlytics.getInstance();
            Crashlytics.logException(e);
        }
    }
}
