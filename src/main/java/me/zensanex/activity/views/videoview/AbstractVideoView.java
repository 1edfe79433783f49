/*
 * Base TextureView for the app's video players, holding the media path, a full-screen flag and the
 * listeners subclasses notify. Its full-screen click listener is what subclasses hand to their
 * controller. Outside VideoActivity, a click stops playback and opens VideoActivity for a result,
 * passing the path and current position. It then registers a callback with the HomeActivity host
 * that seeks back to the returned position and resumes. Inside VideoActivity the same click just
 * leaves through a back press. The context must be a HomeActivity whenever it is not a
 * VideoActivity, as it is cast to one.
 */
package me.zensanex.activity.views.videoview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.TextureView;
import android.view.View;

import me.zensanex.activity.VideoActivity;
import me.zensanex.activity.home.HomeActivity;

public abstract class AbstractVideoView extends TextureView implements VideoPlayerView {

    public interface OnReturnFromFullScreenListener {
        void onReturn(long currentPosition);
    }

    public interface OnPlaybackStartedListener {
        void onStarted();
    }

    protected String mPath;
    /**
     * Read by subclasses when sizing; VlcVideoView skips its height cap while this is true.
     */
    protected boolean isFullscreen;

    /**
     * Private, so it is reached only through the return callback, after this view has already
     * seeked and resumed.
     */
    private OnReturnFromFullScreenListener mOnReturnFromFullScreenListener;
    protected OnPlaybackStartedListener mOnPlaybackStartedListener;

    public AbstractVideoView(Context context) {
        super(context);
    }

    public AbstractVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AbstractVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setFullscreen(boolean fullscreen) {
        isFullscreen = fullscreen;
    }

    @Override
    public void setOnReturnFromFullScreenListener(
            OnReturnFromFullScreenListener onReturnFromFullScreenListener) {
        this.mOnReturnFromFullScreenListener = onReturnFromFullScreenListener;
    }

    public void setOnPlaybackStartedListener(
            OnPlaybackStartedListener onPlaybackStartedListener) {
        this.mOnPlaybackStartedListener = onPlaybackStartedListener;
    }

    protected View.OnClickListener mOnFullScreenClickListener = new View.OnClickListener() {

        public void onClick(View v) {
            if (AbstractVideoView.this.getContext() != null) {
                if (!(AbstractVideoView.this.getContext() instanceof VideoActivity)) {
                    isFullscreen = true;
                    Intent intent = new Intent(AbstractVideoView.this.getContext(),
                            VideoActivity.class);
                    intent.putExtra("STREAM_URL", mPath);
                    // The position is read before stop() so the full-screen activity starts where
                    // inline playback had got to.
                    intent.putExtra("SEEK_TO_VALUE", getCurrentPosition());
                    stop();
                    ((Activity) AbstractVideoView.this.getContext()).startActivityForResult(intent,
                            HomeActivity.RETURN_FROM_VIDEO_FULLSCREEN);
                    ((HomeActivity) AbstractVideoView.this.getContext()).
                            setOnReturnFromFullScreenListener(
                                    new OnReturnFromFullScreenListener() {

                                        @Override
                                        public void onReturn(long currentPosition) {
                                            isFullscreen = false;
                                            AbstractVideoView.this.seekTo(currentPosition);
                                            AbstractVideoView.this.play();
                                            if (mOnReturnFromFullScreenListener != null) {
                                                mOnReturnFromFullScreenListener.onReturn(
                                                        currentPosition);
                                            }
                                        }
                                    });
                } else {
                    // Already full screen: the click backs out of VideoActivity.
                    isFullscreen = false;
                    ((Activity) AbstractVideoView.this.getContext()).onBackPressed();
                }

            }
        }
    };



}
