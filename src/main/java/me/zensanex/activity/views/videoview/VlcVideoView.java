/*
 * Plays a media path on a TextureView through LibVLC. setVideoPath() stores the path and calls
 * initView(), which releases any earlier player, configures and restarts the instance, and
 * registers MyHandler for player events. initView() also attaches the surface now if the texture
 * exists; otherwise the texture callbacks do it later. Playback starts only with play(). Video
 * size from setSurfaceLayout() and LibVLC events both reach MyHandler as messages; it resizes the
 * view, applies a pending seek and notifies the controller and listeners. Call
 * setMediaController() first: initView() hides its seek bar for rtmp paths, and the touch listener
 * uses it.
 */
package me.zensanex.activity.views.videoview;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.SurfaceTexture;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import java.lang.ref.WeakReference;

import me.zensanex.activity.libvlc.VlcInstance;
import me.zensanex.core.utils.Logger;

import org.videolan.libvlc.EventHandler;
import org.videolan.libvlc.IVideoPlayer;
import org.videolan.libvlc.LibVLC;
import org.videolan.libvlc.LibVlcUtil;

public class VlcVideoView extends AbstractVideoView implements TextureView.SurfaceTextureListener,
        IVideoPlayer {


    public interface StreamLoadingProgressListener {

        void onStreamPlaybackStarted();

        void onStreamPlaybackStopped();

        void onStreamPlaybackPaused();
    }

    public static final String TAG = VlcVideoView.class.getSimpleName();

    private static final String RTMP_SCHEME = "rtmp";

    /**
     * Message code marking size changes; LibVLC event messages carry their type in the data bundle
     * instead.
     */
    private static final int videoSizeChanged = -1;

    private SurfaceHolder surfaceHolder;

    // Members for rendering with LibVLC
    private LibVLC libVlc;

    private CustomMediaController mMediaController;

    private int mVideoWidth;

    private int mVideoHeight;

    /**
     * Seek target kept while the player cannot seek yet; MyHandler applies and clears it on the
     * next playing event, and 0 means none.
     */
    private long delayedSeekTime = 0;

    private StreamLoadingProgressListener streamLoadingProgressListener;

    // Message handling used for thread synchronization
    private Handler mHandler = new MyHandler(this);

    public VlcVideoView(Context context) {
        super(context);
    }

    public VlcVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VlcVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Each press toggles the controller, and returning true consumes every touch on the view;
     * mMediaController must be set before the first touch.
     */
    public void initView() {
        setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    if (mMediaController.isShowing()) {
                        mMediaController.hide();
                    } else {
                        mMediaController.show();
                    }
                }
                return true;
            }
        });

        // Release any previous player instance
        release();

        try {
            setSurfaceTextureListener(this);

            libVlc = VlcInstance.getInstance();
            libVlc.setHttpReconnect(true);
            libVlc.setHardwareAcceleration(2);
            libVlc.setSubtitlesEncoding("");
            libVlc.setAout(1);

            if (Uri.parse(mPath).getScheme() != null && Uri.parse(mPath).getScheme()
                    .equalsIgnoreCase(RTMP_SCHEME)) {
            }

            if (LibVlcUtil.isGingerbreadOrLater()) {
                libVlc.setVout(2);
            } else {
                libVlc.setVout(0);
            }

            // An rtmp path hides the seek bar, provided a controller is already set at this point.
            Uri targetUri = Uri.parse(mPath);
            if (targetUri.getScheme() != null && targetUri.getScheme()
                    .equalsIgnoreCase(RTMP_SCHEME)) {
                if (mMediaController != null) {
                    mMediaController.setProgressBarVisibility(View.INVISIBLE);
                }
            }
            VlcInstance.restart(getContext());
            Logger.d(TAG, "network caching is " + libVlc.getNetworkCaching());

            // Register the handler for receiving player events
            EventHandler.getInstance().addHandler(mHandler);
            // If the texture is not ready yet, onSurfaceTextureAvailable() attaches the surface
            // later; the handler registered just above is removed again by release().
            if (VlcVideoView.this.getSurfaceTexture() != null) {
                libVlc.attachSurface(new Surface(VlcVideoView.this.getSurfaceTexture()),
                        VlcVideoView.this);
            }


        } catch (Exception e) {
            // A failure anywhere in setup is only printed, and the steps after it are skipped.
            e.printStackTrace();
        }
    }

    @Override
    public void setVideoPath(String media) {
        mPath = media;
        initView();
    }

    @Override
    public void setMediaController(CustomMediaController controller) {
        // A replaced controller is hidden before the new one is wired.
        if (mMediaController != null) {
            mMediaController.hide();
        }
        mMediaController = controller;
        // The controller's full-screen button gets the base class's full-screen click handling.
        mMediaController.setOnFullScreenClickListener(mOnFullScreenClickListener);
        attachMediaController();
    }

    private void attachMediaController() {
        if (mMediaController != null) {
            mMediaController.setMediaPlayer(this);
        }
    }

    @Override
    public void setOnReturnFromFullScreenListener(
            OnReturnFromFullScreenListener onReturnFromFullScreenListener) {

    }

    @Override
    public void setOnStreamLoadingProgressListener(
            StreamLoadingProgressListener streamLoadingProgressListener) {
        this.streamLoadingProgressListener = streamLoadingProgressListener;
    }

    @Override
    public void play() {
        // player state 4: paused
        if (libVlc != null && libVlc.getPlayerState() == 4) {
            libVlc.play();
        } else {
            // Any other state, or no player at all, loads the path from the start; with libVlc
            // null the call throws here and the error toast is shown.
            try {
                libVlc.playMRL(LibVLC.PathToURI(mPath));
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(getContext(), "Error creating player!", Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void pause() {
        if (libVlc != null) {
            libVlc.pause();
        }
    }

    @Override
    public void stop() {
        if (libVlc != null) {
            libVlc.stop();
        }
    }

    @Override
    public long getDuration() {
        if (libVlc == null) {
            return 0;
        } else {
            return libVlc.getLength();
        }
    }

    @Override
    public long getCurrentPosition() {
        if (libVlc == null) {
            return 0;
        } else {
            return libVlc.getTime();
        }
    }

    @Override
    public void seekTo(long pos) {
        // With no player, or one that cannot seek yet, the position is kept in delayedSeekTime for
        // the next playing event.
        if (libVlc == null || !libVlc.isSeekable()) {
            delayedSeekTime = pos;
        } else {
            libVlc.setTime(pos);
        }
    }

    @Override
    public boolean isPlaying() {
        return libVlc != null && libVlc.isPlaying();
    }

    @Override
    public int getBufferPercentage() {
        // Always 0, so the controller's secondary progress stays empty.
        return 0;
    }

    @Override
    public void release() {
        // Stop playback and detach from the surface
        if (libVlc != null) {
            // Unregistering the handler keeps later events from reaching this view; zeroing the
            // size makes a later configuration change skip resizing until LibVLC reports a new
            // size.
            EventHandler.getInstance().removeHandler(mHandler);
            libVlc.stop();
            libVlc.detachSurface();
            libVlc = null;
            mVideoWidth = 0;
            mVideoHeight = 0;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Rotation changes the screen shape, so the stored video size is fitted again.
        setSize(mVideoWidth, mVideoHeight);
    }

    private void setSize(int width, int height) {
        Logger.d(TAG, "VlcVideoView setSize called. width:" + width + ", height:" + height);
        mVideoWidth = width;
        mVideoHeight = height;
        // Sizes with an area of 0 or 1, such as before LibVLC reports one, are stored but not
        // applied.
        if (mVideoWidth * mVideoHeight <= 1) {
            return;
        }

        // get screen size
        int w = ((Activity) getContext()).getWindow().getDecorView().getWidth();
        int h = ((Activity) getContext()).getWindow().getDecorView().getHeight();

        boolean isPortrait = getResources().getConfiguration().orientation ==
                Configuration.ORIENTATION_PORTRAIT;

        // Swaps the decor view's sides when they disagree with the orientation flag, e.g. portrait
        // with 1920 by 1080 gives w 1080 and h 1920.
        if (w > h && isPortrait || w < h && !isPortrait) {
            int i = w;
            w = h;
            h = i;
        }

        _setSize(w, h);
    }

    private void _setSize(int width, int height) {
        // Width starts at the full given width, and height is cut only when the screen is narrower
        // than the video: 1080 by 1920 against 1280 by 720 gives a height of 1080 / 1.778 = 607.
        float mScreenAspectRatio = (float) width / height;
        float videoAR = (float) mVideoWidth / (float) mVideoHeight;

        if (mScreenAspectRatio < videoAR) {
            height = (int) (width / videoAR);
        }
        Logger.d(TAG, "VlcVideoView setSize called. Result width:" + width + ", height:" + height);

        // set display size
        float downscaleRatio = 1;
        // Outside full screen, the height is capped at the layout's current height and the width
        // is scaled alike: a cap of 500 against 607 gives a ratio of 0.824, and a width of 1080
        // becomes 889.
        int maxDisplayedHeight = getLayoutParams().height;
        if (!isFullscreen && height > maxDisplayedHeight) {
            downscaleRatio = (float) maxDisplayedHeight / (float) height;
            height = maxDisplayedHeight;
            width = (int) (width * downscaleRatio);
        }

        ViewGroup.LayoutParams lp = getLayoutParams();
        lp.width = width;
        lp.height = height;
        setLayoutParams(lp);
        this.invalidate();
    }

    @Override
    public void onSurfaceTextureAvailable(final SurfaceTexture surfaceTexture, int width,
            int height) {
        // Each texture event wraps the texture in a new Surface for the player; nothing happens
        // before initView() creates the player.
        if (libVlc != null) {
            libVlc.attachSurface(new Surface(surfaceTexture), VlcVideoView.this);
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
        // A size change re-attaches with a fresh Surface.
        if (libVlc != null) {
            libVlc.attachSurface(new Surface(surfaceTexture), VlcVideoView.this);
        }
    }

    /**
     * LibVLC is detached, and returning true lets the view release the SurfaceTexture itself.
     */
    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        if (libVlc != null) {
            libVlc.detachSurface();
        }
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {

    }

    @Override
    public void setSurfaceLayout(int width, int height, int visible_width, int visible_height,
            int sar_num, int sar_den) {
        // Only the frame size is used; the visible size and sample aspect ratio are ignored. The
        // message hands it to MyHandler, which calls setSize().
        Message msg = Message.obtain(mHandler, videoSizeChanged, width, height);
        msg.sendToTarget();
    }

    @Override
    public int configureSurface(Surface surface, int width, int height, int hal) {
        Logger.d(TAG, "configureSurface: width = " + width + ", height = " + height);

        int result = -1;

        // Returns -1 at ICS or later or with no surface, 0 for a zero-area frame, and otherwise 1
        // after applying a non-zero format.
        if (LibVlcUtil.isICSOrLater() || surface == null) {
            return result;
        }

        if (width * height == 0) {
            return 0;
        } else {
            if (hal != 0) {
                surfaceHolder.setFormat(hal);
            }

            result = 1;
        }
        return result;
    }

    @Override
    public void eventHardwareAccelerationError() {
        // Release player instance
        release();

        // The player has already been released, so playback stays stopped until setVideoPath()
        // sets it up again.
        Toast.makeText(getContext(), "Error with hardware acceleration", Toast.LENGTH_LONG).show();
    }

    /**
     * Static and holding the view only weakly, so queued messages do not keep a dropped view
     * alive.
     */
    private static class MyHandler extends Handler {

        private WeakReference<VlcVideoView> mOwner;

        /**
         * Receives LibVLC event messages and video size changes for the owning view
         */
        public MyHandler(VlcVideoView owner) {
            mOwner = new WeakReference<VlcVideoView>(owner);
        }

        @Override
        public void handleMessage(Message msg) {
            // Null once the view is collected; messages then do nothing beyond logging.
            VlcVideoView player = mOwner.get();

            // Video size change
            if (msg.what == videoSizeChanged && player != null) {
                player.setSize(msg.arg1, msg.arg2);
                return;
            }

            // Libvlc events
            Bundle b = msg.getData();
            switch (b.getInt("event")) {
                case 260: // playing
                    // A seek requested before the player could seek is applied at playback start,
                    // then cleared.
                    if (player != null && player.delayedSeekTime > 0) {
                        player.seekTo(player.delayedSeekTime);
                        player.delayedSeekTime = 0;
                    }
                    if (player != null && player.mMediaController != null) {
                        // Controls are enabled once playback has started.
                        player.mMediaController.setEnabled(true);
                    }
                    if (player != null && player.streamLoadingProgressListener != null) {
                        player.streamLoadingProgressListener.onStreamPlaybackStarted();
                    }
                    if (player != null && player.mOnPlaybackStartedListener != null) {
                        player.mOnPlaybackStartedListener.onStarted();
                    }
                    break;
                case 261: // paused
                    if (player != null && player.streamLoadingProgressListener != null) {
                        player.streamLoadingProgressListener.onStreamPlaybackPaused();
                    }
                    break;
                case 262: // stopped
                    if (player != null && player.streamLoadingProgressListener != null) {
                        player.streamLoadingProgressListener.onStreamPlaybackStopped();
                    }
                    break;
                case 265: // end reached
                    Logger.d(TAG, "MediaPlayerEndReached");
                    if (player != null) {
                        // End of media rewinds to 0.
                        player.seekTo(0);
                    }
                    break;
                // Code 267 only refreshes the controller's seek bar.
                case 267:
                    if (player != null && player.mMediaController != null) {
                        player.mMediaController.setProgress();
                    }
                    break;
                default:
                    break;
            }
        }
    }
}
