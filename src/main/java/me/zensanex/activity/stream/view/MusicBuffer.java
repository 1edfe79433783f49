/*
 * Keeps one media player in a static field shared by all callers; stopPlay stops it only when one
 * is set and playing, and getMediaPlayer returns a new, unstored player when none is set.
 */
package me.zensanex.activity.stream.view;

import me.zensanex.activity.feed.view.NoThrowMediaPlayer;

public class MusicBuffer {
    private static NoThrowMediaPlayer player;

    public static void setPlayer(NoThrowMediaPlayer _player) {
        player = _player;
    }

    public static void stopPlay() {
        if (player != null && player.isPlaying()) {
            player.stop();
        }
    }

    public static NoThrowMediaPlayer getMediaPlayer() {
        return (player != null) ? player : new NoThrowMediaPlayer();
    }
}
