/*
 * Drives a controller view holding a play/pause button, a seek bar and a full-screen button for a
 * VideoPlayerView. show() makes the view visible and starts a SHOW_PROGRESS loop on the handler
 * that refreshes the seek bar about once per second while shown and not dragging. It also
 * schedules a FADE_OUT that calls hide() after the timeout. The seek bar runs from 0 to 1000 as a
 * share of the duration cached by setProgress(), and drag callbacks turn it back into a position
 * for seekTo(). setMediaPlayer() has to come before show() or a play/pause click, because
 * updatePausePlay() calls the player without a null check.
 */
package me.zensanex.activity.views.videoview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Message;
import android.view.TouchDelegate;
import android.view.View;
import android.widget.ImageButton;
import android.widget.SeekBar;

import me.zensanex.R;

public class CustomMediaController {

    /**
     * Milliseconds the controller stays visible after show() before FADE_OUT hides it.
     */
    private static final int sDefaultTimeout = 3000;

    private static final int FADE_OUT = 1;

    private static final int SHOW_PROGRESS = 2;

    private Activity mActivity;

    private ImageButton mFullscreenButton;

    private ImageButton mPauseButton;

    private VideoPlayerView mPlayer;

    private OnShownListener mShownListener;

    private OnHiddenListener mHiddenListener;

    private SeekBar mProgress;

    private boolean mShowing;

    private boolean mDragging;

    /**
     * Duration cached by the last setProgress(); seek bar values are scaled against it, so before
     * any refresh a drag seeks to 0.
     */
    private long mDuration;

    /**
     * When true, a drag seeks on every change and mutes the music stream meanwhile; when false,
     * one seek is made on release.
     */
    private boolean mInstantSeeking = false;

    private AudioManager mAM;

    private View mControllerView;

    private boolean mFromXml = false;

    private String mTitle;

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            long pos;
            switch (msg.what) {
                case FADE_OUT:
                    hide();
                    break;
                case SHOW_PROGRESS:
                    pos = setProgress();
                    if (!mDragging && mShowing) {
                        msg = obtainMessage(SHOW_PROGRESS);
                        // Schedules the next refresh at the next whole second of playback:
                        // position 2350 gives a 650 ms delay. The loop ends by itself once the
                        // controller is hidden or a drag starts.
                        sendMessageDelayed(msg, 1000 - (pos % 1000));
                        updatePausePlay();
                    }
                    break;
            }
        }
    };

    /**
     * Starts hidden. The full-screen and play/pause buttons must exist in the layout, since their
     * parents are read without null checks.
     */
    private void initControllerView() {
        mControllerView.setVisibility(View.INVISIBLE);
        mPauseButton = (ImageButton) mControllerView.findViewById(R.id.mediacontroller_play_pause);
        if (mPauseButton != null) {
            mPauseButton.requestFocus();
            mPauseButton.setOnClickListener(mPauseListener);
        }
        mFullscreenButton = (ImageButton) mControllerView.findViewById(
                R.id.mediacontroller_full_screen_btn);

        mProgress = (SeekBar) mControllerView.findViewById(R.id.mediacontroller_seekbar);
        if (mProgress != null) {
            if (mProgress instanceof SeekBar) {
                mProgress.setOnSeekBarChangeListener(mSeekListener);
            }
            // Seek bar units are thousandths of the duration.
            mProgress.setMax(1000);
        }
        final View parentView = ((View) mFullscreenButton.getParent());
        parentView.post(new Runnable() {
            // Post in the parent's message queue to make sure the parent
            // lays out its children before we call getHitRect()
            public void run() {
                Rect rect = new Rect();
                mFullscreenButton.getHitRect(rect);
                rect.top -= 50; // increase top hit area
                rect.left -= 50; // increase left hit area
                rect.bottom += 50;
                // The parent forwards touches inside the enlarged rectangle to the full-screen
                // button.
                parentView.setTouchDelegate(new TouchDelegate(rect, mFullscreenButton));
            }
        });
        final View playParentView = ((View) mPauseButton.getParent());
        playParentView.post(new Runnable() {
            // Post in the parent's message queue to make sure the parent
            // lays out its children before we call getHitRect()
            public void run() {
                Rect rect = new Rect();
                mPauseButton.getHitRect(rect);
                rect.top -= 50; // increase top hit area
                // Unlike the full-screen button, this one grows to the right rather than the left.
                rect.right += 50; // increase right hit area
                rect.bottom += 50;
                playParentView.setTouchDelegate(new TouchDelegate(rect, mPauseButton));
            }
        });
    }

    public CustomMediaController(Activity activity, View controllerView) {
        mActivity = activity;
        mControllerView = controllerView;
        mAM = (AudioManager) mActivity.getSystemService(Context.AUDIO_SERVICE);
        initControllerView();
    }

    private View.OnClickListener mPauseListener = new View.OnClickListener() {

        public void onClick(View v) {
            doPauseResume();
            // Re-showing after the toggle restarts the hide timer and refreshes the button icon.
            show(sDefaultTimeout);
        }
    };

    private void doPauseResume() {
        if (mPlayer.isPlaying()) {
            mPlayer.pause();
        } else {
            mPlayer.play();
        }
        updatePausePlay();
    }

    public void setMediaPlayer(VideoPlayerView player) {
        mPlayer = player;
        updatePausePlay();
    }

    public void setEnabled(boolean enabled) {
        if (mPauseButton != null) {
            mPauseButton.setEnabled(enabled);
        }
        if (mProgress != null) {
            mProgress.setEnabled(enabled);
        }
    }

    public void show() {
        show(sDefaultTimeout);
    }

    /**
     * A timeout of 0 keeps the controller up and schedules no FADE_OUT, though one already queued
     * is not removed.
     */
    public void show(int timeout) {
        setProgress();
        if (!mShowing) {
            if (mPauseButton != null) {
                mPauseButton.requestFocus();
            }
            mControllerView.setVisibility(View.VISIBLE);
            mShowing = true;

            if (mShownListener != null) {
                mShownListener.onShown();
            }
        }
        updatePausePlay();

        // cause the progress bar to be updated even if mShowing
        // was already true. This happens, for example, if we're
        // paused with the progress bar showing the user hits play.
        mHandler.sendEmptyMessage(SHOW_PROGRESS);

        if (timeout != 0) {
            // Dropping the queued FADE_OUT first means repeated calls push the hide time back
            // instead of hiding at the earliest deadline.
            mHandler.removeMessages(FADE_OUT);
            mHandler.sendMessageDelayed(mHandler.obtainMessage(FADE_OUT), timeout);
        }
    }

    public void hide() {
        if (mShowing) {
            mControllerView.setVisibility(View.INVISIBLE);
            mShowing = false;
            if (mHiddenListener != null) {
                mHiddenListener.onHidden();
            }
        }
    }

    private SeekBar.OnSeekBarChangeListener mSeekListener = new SeekBar.OnSeekBarChangeListener() {

        public void onStartTrackingTouch(SeekBar bar) {
            mDragging = true;
            // An hour-long timeout keeps the controller up during the drag, and stopping the
            // refresh loop keeps it from moving the thumb under the finger.
            show(3600000);
            mHandler.removeMessages(SHOW_PROGRESS);
            if (mInstantSeeking) {
                mAM.setStreamMute(AudioManager.STREAM_MUSIC, true);
            }
        }

        public void onProgressChanged(SeekBar bar, int progress, boolean fromuser) {
            if (!fromuser) {
                // We're not interested in programmatically generated changes to
                // the progress bar's position.
                return;
            }

            // Progress 250 with a duration of 120000 gives 30000.
            long newposition = (mDuration * progress) / 1000L;
            if (mInstantSeeking) {
                mPlayer.seekTo(newposition);
            }
        }

        public void onStopTrackingTouch(SeekBar bar) {
            if (!mInstantSeeking) {
                mPlayer.seekTo((mDuration * bar.getProgress()) / 1000L);
            }
            show(sDefaultTimeout);

            // The loop restarts a second later, after the seek, and the stream is unmuted whether
            // or not instant seeking had muted it.
            mHandler.removeMessages(SHOW_PROGRESS);
            mAM.setStreamMute(AudioManager.STREAM_MUSIC, false);
            mDragging = false;
            mHandler.sendEmptyMessageDelayed(SHOW_PROGRESS, 1000);
        }
    };

    /**
     * Returns the player's current position, or 0 with nothing updated when there is no player or
     * a drag is in progress; it also caches the duration for the seek callbacks.
     */
    public long setProgress() {
        if (mPlayer == null || mDragging) {
            return 0;
        }
        long position = mPlayer.getCurrentPosition();
        long duration = mPlayer.getDuration();

        if (mProgress != null) {
            if (duration > 0) {
                // use long to avoid overflow
                long pos = 1000L * position / duration;
                // E.g. position 30000 of 120000 gives 250; a duration of 0 or less leaves the
                // thumb where it is.
                mProgress.setProgress((int) pos);
            }
            int percent = mPlayer.getBufferPercentage();
            // A buffer percentage of 0 to 100, times 10, lands on the same 0 to 1000 scale.
            mProgress.setSecondaryProgress(percent * 10);
        }

        this.mDuration = duration;

        return position;
    }

    private void updatePausePlay() {
        if (mPauseButton == null) {
            return;
        }

        // The icon shows what a press would do: pause while playing, play otherwise.
        if (mPlayer.isPlaying()) {
            mPauseButton.setImageResource(R.drawable.mediacontroller_pause);
        } else {
            mPauseButton.setImageResource(R.drawable.mediacontroller_play);
        }
    }

    public boolean isShowing() {
        return mShowing;
    }

    public void setOnFullScreenClickListener(View.OnClickListener onFullScreenClickListener) {
        if (mFullscreenButton != null) {
            this.mFullscreenButton.setOnClickListener(onFullScreenClickListener);
        }
    }

    public void setProgressBarVisibility(int progressBarVisibility) {
        mProgress.setVisibility(progressBarVisibility);
    }

    public interface OnShownListener {

        void onShown();
    }

    public interface OnHiddenListener {

        void onHidden();
    }

}
