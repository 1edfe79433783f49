/*
 * Plays a stream full screen and returns the playback position to its caller. onCreate reads
 * STREAM_URL and SEEK_TO_VALUE from the intent and hides the status bar and action bar. It then
 * wires the VLC view to a custom media controller and starts playback at the given position. The
 * loading listener shows the video view and hides the spinner once playback starts. Back press
 * stops the view and returns the current position under SEEK_TO_VALUE with result
 * HomeActivity.RETURN_FROM_VIDEO_FULLSCREEN.
 */
package me.zensanex.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ProgressBar;

import me.zensanex.R;
import me.zensanex.activity.home.HomeActivity;
import me.zensanex.activity.views.videoview.CustomMediaController;
import me.zensanex.activity.views.videoview.VlcVideoView;

public class VideoActivity extends Activity
{
    public static final String SEEK_TO_VALUE = "SEEK_TO_VALUE";
    public static final String STREAM_URL = "STREAM_URL";
    private ProgressBar streamLoadingProgressBar;

    private CustomMediaController mCustomMediaController;

    private VlcVideoView videoView;
    /**
     * Only playback start changes the views; stop and pause leave them as they are.
     */
    private VlcVideoView.StreamLoadingProgressListener streamLoadingProgressListener =
            new VlcVideoView.StreamLoadingProgressListener()
            {
                @Override
                public void onStreamPlaybackStarted()
                {
                    findViewById(R.id.feedPostVideoView).setVisibility(View.VISIBLE);
                    streamLoadingProgressBar.setVisibility(View.GONE);

                }

                @Override
                public void onStreamPlaybackStopped()
                {

                }

                @Override
                public void onStreamPlaybackPaused()
                {

                }
            };

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.video_layout);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);

        ActionBar actionBar = getActionBar();
        if (actionBar != null)
            actionBar.hide();

        String streamUrl = getIntent().getStringExtra(STREAM_URL);
        // Without a SEEK_TO_VALUE extra, playback starts at position 0.
        long seekToValue = getIntent().getLongExtra(SEEK_TO_VALUE, 0);

        videoView = (VlcVideoView) findViewById(R.id.feedPostVideoView);
        streamLoadingProgressBar = (ProgressBar) findViewById(R.id.stream_loading_progress_bar);
        mCustomMediaController = new CustomMediaController(this, findViewById(R.id.mediacontroller_bottom));
        videoView.setMediaController(mCustomMediaController);
        videoView.setFullscreen(true);
        videoView.setVideoPath(streamUrl);
        videoView.setOnStreamLoadingProgressListener(streamLoadingProgressListener);
        videoView.seekTo(seekToValue);
        videoView.play();
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        if (videoView != null)
            videoView.pause();
    }

    @Override
    public void onBackPressed()
    {
        if (videoView != null)
        {
            Intent intent = new Intent();
            // The position is read before stop() so the caller can resume from the same point.
            intent.putExtra(SEEK_TO_VALUE, videoView.getCurrentPosition());
            videoView.stop();
            setResult(HomeActivity.RETURN_FROM_VIDEO_FULLSCREEN, intent);
            finish();
        }

        super.onBackPressed();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
    }
}
