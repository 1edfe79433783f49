// Stand-in for libVLC's org.videolan.libvlc.LibVLC: keeps the player state (playing, paused,
// stopped, time, length) and sends the matching events through EventHandler. It decodes nothing,
// so no media gets a length (it stays 0, as for a file libVLC cannot decode), nothing is seekable
// and no picture reaches the attached surface; the time runs with the clock while playing.
package org.videolan.libvlc;

import android.content.Context;
import android.net.Uri;
import android.os.SystemClock;
import android.view.Surface;

import java.io.File;

public class LibVLC {

    private static final int STATE_NOTHING = 0;
    private static final int STATE_PLAYING = 3;
    private static final int STATE_PAUSED = 4;
    private static final int STATE_STOPPED = 5;

    private int state = STATE_NOTHING;
    private String mrl;
    private long length;
    /** Time in ms when the clock was last started or stopped. */
    private long time;
    private long clockStart;
    private Surface surface;
    private IVideoPlayer videoPlayer;

    public LibVLC() {
    }

    public void init(Context context) throws LibVlcException {
        state = STATE_NOTHING;
    }

    public void destroy() {
        stop();
        mrl = null;
        state = STATE_NOTHING;
    }

    // Decoder and output settings: accepted, with nothing to apply them to.
    public void setHttpReconnect(boolean enabled) {
    }

    public void setHardwareAcceleration(int mode) {
    }

    public void setSubtitlesEncoding(String encoding) {
    }

    public void setAout(int aout) {
    }

    public void setVout(int vout) {
    }

    /** 0: nothing is fetched over the network, so nothing is cached. */
    public int getNetworkCaching() {
        return 0;
    }

    public void attachSurface(Surface surface, IVideoPlayer player) {
        this.surface = surface;
        this.videoPlayer = player;
    }

    public void detachSurface() {
        surface = null;
        videoPlayer = null;
    }

    /** 0 nothing loaded, 3 playing, 4 paused, 5 stopped. */
    public int getPlayerState() {
        return state;
    }

    public static String PathToURI(String path) {
        if (path.contains("://")) {
            return path;
        }
        return Uri.fromFile(new File(path)).toString();
    }

    public void playMRL(String mrl) {
        this.mrl = mrl;
        length = 0;
        time = 0;
        startClock();
    }

    /** Resumes after pause, or plays the last media again from the start after stop. */
    public void play() {
        if (mrl == null || state == STATE_PLAYING) {
            return;
        }
        if (state == STATE_STOPPED) {
            time = 0;
        }
        startClock();
    }

    public void pause() {
        if (state == STATE_PLAYING) {
            time = getTime();
            state = STATE_PAUSED;
            EventHandler.getInstance().callEvent(EventHandler.MEDIA_PLAYER_PAUSED);
        }
    }

    public void stop() {
        if (state == STATE_PLAYING || state == STATE_PAUSED) {
            time = 0;
            state = STATE_STOPPED;
            EventHandler.getInstance().callEvent(EventHandler.MEDIA_PLAYER_STOPPED);
        }
    }

    public boolean isPlaying() {
        return state == STATE_PLAYING;
    }

    public long getLength() {
        return length;
    }

    public long getTime() {
        if (state == STATE_PLAYING) {
            return time + SystemClock.uptimeMillis() - clockStart;
        }
        return time;
    }

    public boolean isSeekable() {
        return mrl != null && length > 0;
    }

    public void setTime(long time) {
        this.time = Math.max(0, Math.min(time, length));
        clockStart = SystemClock.uptimeMillis();
        EventHandler.getInstance().callEvent(EventHandler.MEDIA_PLAYER_TIME_CHANGED);
    }

    private void startClock() {
        clockStart = SystemClock.uptimeMillis();
        state = STATE_PLAYING;
        EventHandler.getInstance().callEvent(EventHandler.MEDIA_PLAYER_PLAYING);
    }
}
