/*
 * Contract that CustomMediaController drives: transport calls and position and duration queries.
 * It also has setters that wire in a controller, a full-screen return listener and stream-state
 * listeners.
 */
package me.zensanex.activity.views.videoview;

import android.view.ViewGroup;

public interface VideoPlayerView {

    void release();

    void setVideoPath(String mediaUrl);


    void setMediaController(CustomMediaController mediaController);

    void setOnReturnFromFullScreenListener(
            AbstractVideoView.OnReturnFromFullScreenListener onReturnFromFullScreenListener);

    void setOnStreamLoadingProgressListener(
            VlcVideoView.StreamLoadingProgressListener streamLoadingProgressListener);

    void play();

    void pause();

    void stop();

    long getDuration();

    long getCurrentPosition();

    void seekTo(long currentPosition);

    boolean isPlaying();

    /**
     * The controller multiplies this by 10 onto its 1000-step seek bar.
     */
    int getBufferPercentage();

    ViewGroup.LayoutParams getLayoutParams();

}
