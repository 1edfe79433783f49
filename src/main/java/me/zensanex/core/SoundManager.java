package me.zensanex.core;

import android.content.Context;
import android.media.MediaPlayer;

/**
 * Plays the app's short sound effects from raw resources.
 */
public class SoundManager {
    private static SoundManager instance;

    public static synchronized SoundManager sharedInstance() {
        if (instance == null) {
            instance = new SoundManager();
        }
        return instance;
    }

    /**
     * Starts the sound once and frees the player when it ends. A sound the device cannot play is
     * skipped (MediaPlayer.create answers null).
     */
    public void playSound(Context context, int soundResId) {
        MediaPlayer player = MediaPlayer.create(context, soundResId);
        if (player == null) {
            return;
        }
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                mp.release();
            }
        });
        player.start();
    }
}
