/*
 * Shows a feed post whose content is a video, with a thumbnail, play button and blink overlay
 * until playback starts. bindData copies the video's type and stream URL into fields, sizes the
 * video area to the screen width, picks a thumbnail and wires the offline placeholder and unlock
 * overlay. A tap on the play button then reads those fields: mp4, mov and quicktime play inline
 * and report a view count, youtube opens a YouTube watch page, and any other type opens the stream
 * URL through ACTION_VIEW. Stopping or a temporary detach stops the inline player.
 */
package me.zensanex.activity.feed.view;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import me.zensanex.R;
import me.zensanex.activity.feed.view.bar.FeedVideoAuthorView;
import me.zensanex.activity.home.HomeActivity;
import me.zensanex.activity.popup.PopupAlertDialog;
import me.zensanex.activity.popup.PopupAlertDialogBuilder;
import me.zensanex.activity.views.BlinkAnimationView;
import me.zensanex.activity.views.urlimageview.ProgressWebImageView;
import me.zensanex.activity.views.videoview.AbstractVideoView;
import me.zensanex.activity.views.videoview.CustomMediaController;
import me.zensanex.activity.views.videoview.VlcVideoView;
import me.zensanex.api.ZensanexProductionApi;
import me.zensanex.api.post.ZensanexPostVideo;
import me.zensanex.api.response.ZensanexResponseType;
import me.zensanex.api.stream.ZensanexStreamPost;
import me.zensanex.core.Colors;
import me.zensanex.core.ScreenUtils;
import me.zensanex.core.Utils;
import me.zensanex.core.controller.ProfileController;
import me.zensanex.core.mixpanel.MixPanelAction;
import me.zensanex.core.mixpanel.MixpanelTracker;
import me.zensanex.core.util.AppUtil;
import me.zensanex.core.utils.IThreadCallback;
import me.zensanex.core.utils.Logger;

/**
 * post, unlockSeekBar, blinkAnimationView and onTryUnlockPostListener are not declared here and
 * come from FeedPostTextView.
 */
public class FeedPostVideoView extends FeedPostTextView
{
    public static final String TAG = FeedPostVideoView.class.getSimpleName();

    protected ProgressWebImageView videoThumbnail;
    protected ImageView playButton;
    protected VlcVideoView videoView;

    protected FeedNoConnectionPlaceholderView feedNoConnectionPlaceholderView;

    /**
     * Assigned only when the bound post has a video, so a post without one leaves the previous
     * post's URL and type in place.
     */
    protected String streamUrl;
    protected String videoType;

    /**
     * Cast from the constructor's context, so constructing this view with any other kind of
     * Context throws ClassCastException.
     */
    private HomeActivity activity;

    /**
     * Attached to the play button in the constructor; relies on bindData having set streamUrl and
     * videoType first.
     */
    protected View.OnClickListener onClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(final View v)
        {
            // Offline taps never try to play; the else branch swaps the video layout for the
            // no-connection placeholder instead.
            if (Utils.isConnected(getContext()))
            {

                if (!Utils.isEmpty(streamUrl))
                {
                    // The post check only guards the analytics details; the event itself is
                    // tracked for every tap with a stream URL.
                    if (post != null)
                    {
                        if (post.isCommunityPost())
                        {
                            MixpanelTracker.addCommunityPostDetails(post);
                        }
                        else
                        {
                            MixpanelTracker.addPostDetails(post);
                        }
                    }

                    MixpanelTracker.track(MixPanelAction.WatchVideo.toString());

                    // These comparisons are case-sensitive, so for example "Video/MP4" falls
                    // through to the external-viewer branch.
                    if (videoType.equals("video/mp4") || videoType.equals("mov") || videoType.equals("video/quicktime"))
                    {
                        // Shows the player and hides the thumbnail overlays before setting the
                        // path, so the video is what appears when play starts.
                        videoView.setVisibility(VISIBLE);
                        findViewById(R.id.video_view_parent).setVisibility(VISIBLE);
                        playButton.setVisibility(GONE);
                        blinkAnimationView.setVisibility(GONE);
                        videoThumbnail.setVisibility(INVISIBLE);
                        videoView.setVideoPath(streamUrl);
                        videoView.play();
                        // Reported once per inline play tap; the callback only logs success and
                        // does nothing on other responses.
                        ZensanexProductionApi.increaseViewCount(getPost().getInfo().getId(), getPost().isCommunityPost(), new IThreadCallback()
                        {
                            @Override
                            public void onFinish(final Object result, final ZensanexResponseType message)
                            {
                                if (message == ZensanexResponseType.SUCCESS)
                                {
                                    Logger.d(TAG, "response: " + message.toString());
                                }
                            }
                        });
                    }
                    else if (videoType.equals("youtube"))
                    {
                        // Uses the video's external id rather than streamUrl, which only had to be
                        // non-empty to reach this branch.
                        activity.startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("http://www.youtube.com/watch?v=" + post.getVideo().getExternalId())));
                    }
                    else
                    {
                        // Any type not handled above is handed to the system as a plain URL, in
                        // whatever activity resolves ACTION_VIEW for it.
                        Intent browserIntent = new Intent(Intent.ACTION_VIEW);
                        browserIntent.setData(Uri.parse(streamUrl));
                        getContext().startActivity(browserIntent);
                    }
                }
                else
                {
                    // Reached when online but the bound video had no stream URL.
                    PopupAlertDialogBuilder.show(PopupAlertDialog.SIMPLE_DIALOG_TYPE, getResources().getString(R.string.error_title), getResources().getString(R.string.video_not_found), getContext());
                }
            }
            else
            {
                feedNoConnectionPlaceholderView.setVisibility(VISIBLE);
                findViewById(R.id.videoLayout).setVisibility(INVISIBLE);
            }
        }
    };

    /**
     * Runs when the user finishes swiping the unlock bar on a locked post.
     */
    private UnlockSeekBar.OnSwipeEndedListener unlockSeekBarListener = new UnlockSeekBar.OnSwipeEndedListener()
    {
        @Override
        public void onSwipeEnded()
        {
            if (onTryUnlockPostListener != null)
            {
                // The absolute value makes a price stored as -50 compare as 50 against the
                // balance.
                int coins = Math.abs(post.getInfo().getCoins());
                long coinsOfCurrentProfile = ProfileController.sharedInstance().getProfile().getCoins();

                // A short balance only snaps the bar back to 0; tryToUnlock below is still called
                // and decides the outcome.
                if (coinsOfCurrentProfile < coins)
                {
                    if (unlockSeekBar != null)
                    {
                        unlockSeekBar.setProgress(0);
                    }
                }

                // On success, restores the clicks that bindData disabled when it bound the
                // overlay.
                if (onTryUnlockPostListener.tryToUnlock(post))
                {
                    hideUnlockSeekBarWithAnimation();
                    videoThumbnail.setClickable(true);
                    playButton.setClickable(true);
                    blinkAnimationView.setClickable(true);
                }
            }
        }
    };

    protected FeedVideoAuthorView authorView = (FeedVideoAuthorView) findViewById(R.id.authorView);

    public FeedPostVideoView(final Context context)
    {
        super(context);
        // Kept for starting activities from the click listener.
        this.activity = (HomeActivity) context;

        videoThumbnail = (ProgressWebImageView) findViewById(R.id.videoThumbnail);

        playButton = (ImageView) findViewById(R.id.playBtn);

        playButton.setOnClickListener(onClickListener);
        playButton.setFocusable(false);
        playButton.setFocusableInTouchMode(false);

        videoView = (VlcVideoView) findViewById(R.id.feedPostVideoView);

        // The controller's bottom bar comes from this view's own layout.
        videoView.setMediaController(new CustomMediaController(activity, findViewById(R.id.mediacontroller_bottom)));

        blinkAnimationView = (BlinkAnimationView) findViewById(R.id.animationBlink);

        blinkAnimationView.setCenterColor(0x99FFFFFF);
        blinkAnimationView.setBlinkWidth(Utils.convertDpToPixel(30));
        blinkAnimationView.setBlinkDuration(2000);

        // Posted so the gradient is built after layout, when the measured width and height are no
        // longer zero.
        blinkAnimationView.post(new Runnable()
        {
            @Override
            public void run()
            {
                // setBackground exists only from Jelly Bean on, so older versions use
                // setBackgroundDrawable.
                if (!AppUtil.hasJellyBean())
                    blinkAnimationView.setBackgroundDrawable(Colors.getDiagonalOvalGradient(blinkAnimationView.getMeasuredWidth(), blinkAnimationView.getMeasuredHeight(), Colors.getColor(), Colors.getColor()));
                else
                    blinkAnimationView.setBackground(Colors.getDiagonalOvalGradient(blinkAnimationView.getMeasuredWidth(), blinkAnimationView.getMeasuredHeight(), Colors.getColor(), Colors.getColor()));
            }
        });

        blinkAnimationView.setFocusable(false);
        blinkAnimationView.setFocusableInTouchMode(false);


        feedNoConnectionPlaceholderView = (FeedNoConnectionPlaceholderView) findViewById(R.id.no_connection_placeholder);
    }

    @Override
    public void bindData(final ZensanexStreamPost post)
    {
        // The superclass binds its part of the post first; everything below only runs for a post
        // that has a video.
        super.bindData(post);

        if (post != null)
        {
            ZensanexPostVideo video = post.getVideo();

            if (video != null)
            {
                this.videoType = video.getType();
                this.streamUrl = video.getStreamUrl();
                // Community posts keep the sizes from the layout; other posts are resized here.
                if (!post.isCommunityPost())
                {
                    int width = ScreenUtils.getScreenWidth();
                    // This dimension is the fallback height when the video reports no usable size.
                    int height = (int) getResources().getDimension(R.dimen.feed_post_video_parent_height);

                    // Scales the height to full screen width; for a 1920x1080 video on a 1080-wide
                    // screen, 1080 / 1920 * 1080 = 607.5, cast to 607.
                    if (video.getHeight() > 0 && video.getWidth() > 0)
                    {
                        height = (int) ((float) width / (float) video.getWidth() * (float) video.getHeight());
                    }

                    RelativeLayout videoLayout = (RelativeLayout) findViewById(R.id.videoLayout);
                    RelativeLayout videoViewParent = (RelativeLayout) findViewById(R.id.video_view_parent);

                    ViewGroup.LayoutParams videoLayoutParams = videoLayout.getLayoutParams();
                    ViewGroup.LayoutParams videoThumbnailParams = videoThumbnail.getLayoutParams();
                    ViewGroup.LayoutParams videoViewParentParams = videoViewParent.getLayoutParams();
                    ViewGroup.LayoutParams videoViewParams = videoView.getLayoutParams();

                    // The thumbnail, layout, player parent, player and placeholder all get the
                    // same size so they overlap exactly.
                    videoThumbnailParams.height = height;
                    videoThumbnailParams.width = width;

                    videoLayoutParams.height = height;
                    videoLayoutParams.width = width;

                    videoViewParentParams.height = height;
                    videoViewParentParams.width = width;

                    videoViewParams.height = height;
                    videoViewParams.width = width;

                    feedNoConnectionPlaceholderView.getLayoutParams().height = height;
                    feedNoConnectionPlaceholderView.getLayoutParams().width = width;
                }

                final String thumbnailUrl;
                Logger.i(FeedPostVideoView.class.getSimpleName(), "Format video: " + videoType);

                // Only youtube with a connection builds a thumbnail from the video type; every
                // other case uses the stored thumbnail URL.
                if ("video/mp4".equals(videoType))
                {
                    thumbnailUrl = post.getVideo().getThumbnailUrl();
                }
                else if ("youtube".equals(videoType))
                {
                    if (Utils.isConnected(getContext()))
                    {
                        thumbnailUrl = post.getVideo().buildThumbnailForType(videoType);
                    }
                    else
                    {
                        thumbnailUrl = post.getVideo().getThumbnailUrl();
                    }
                }
                else
                {

                    thumbnailUrl = post.getVideo().getThumbnailUrl();
                }

                videoThumbnail.setDefaultResource(R.color.black);

                // Resets the offline state, since bindData can run again on the same view, for
                // example from the placeholder's retry tap.
                feedNoConnectionPlaceholderView.setVisibility(GONE);
                findViewById(R.id.videoLayout).setVisibility(VISIBLE);

                // Tapping the placeholder rebinds the same post once a connection exists; taps
                // while still offline do nothing.
                feedNoConnectionPlaceholderView.setOnClickListener(new OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        if (Utils.isConnected(getContext()))
                        {
                            bindData(post);
                        }
                    }
                });

                videoThumbnail.setUrl(thumbnailUrl);

                // A rebind during playback leaves the player showing instead of covering it with
                // the thumbnail again.
                if (!videoView.isPlaying())
                {
                    findViewById(R.id.video_view_parent).setVisibility(INVISIBLE);
                    playButton.setVisibility(VISIBLE);
                    blinkAnimationView.setVisibility(VISIBLE);
                    videoThumbnail.setVisibility(VISIBLE);
                }

                // Offline with a thumbnail URL still shows the video layout; only the case with
                // nothing to show gets the placeholder.
                if (!Utils.isConnected(getContext()) && Utils.isEmpty(thumbnailUrl))
                {
                    feedNoConnectionPlaceholderView.setVisibility(VISIBLE);
                    findViewById(R.id.videoLayout).setVisibility(INVISIBLE);
                }

                // A true result means an unlock overlay was bound, so the thumbnail, play button
                // and blink view stop taking clicks until unlockSeekBarListener reports a
                // successful unlock.
                boolean bindOverlayIfNeed = bindOverlayIfNeed(post, unlockSeekBarListener);

                if (bindOverlayIfNeed)
                {
                    videoThumbnail.setClickable(false);
                    playButton.setClickable(false);
                    blinkAnimationView.setClickable(false);

                    unlockSeekBar.setHeight(videoThumbnail.getMeasuredHeight());
                }
                else if (unlockSeekBar != null)
                {
                    unlockSeekBar.setVisibility(GONE);
                }

                // After fullscreen the inline player is shown again with the thumbnail overlays
                // hidden, matching the state after a play tap.
                videoView.setOnReturnFromFullScreenListener(new AbstractVideoView.OnReturnFromFullScreenListener() {
                    @Override
                    public void onReturn(long currentPosition) {
                        findViewById(R.id.video_view_parent).setVisibility(VISIBLE);

                        playButton.setVisibility(GONE);
                        blinkAnimationView.setVisibility(GONE);
                        videoThumbnail.setVisibility(GONE);

                    }
                });
            }
        }
    }

    @Override
    public int layoutId()
    {
        return R.layout.feed_post_video_layout;
    }

    @Override
    public View getUnderlayView()
    {
        // The thumbnail is the view the superclass treats as lying under its overlay.
        return videoThumbnail;
    }

    private String formatNerdiestLink()
    {
        // Wraps the stream url in an iframe page
        String nerdiestHtmlStringFormat = "<style>*{padding: 0; margin: 0}</style><iframe src=%s width=100%% height=100%% frameborder=\\\"0\\\" scrolling=\\\"no\\\"></iframe>";

        streamUrl = String.format(nerdiestHtmlStringFormat, streamUrl);

        return streamUrl;
    }

    private boolean isWebBasedVideo()
    {
        String postType = post.getVideo().getType();
        return !postType.equals("mov") && !postType.equalsIgnoreCase("video/mp4") && !postType.equalsIgnoreCase("video/quicktime");
    }

    @Override
    public void stop()
    {
        super.stop();

        // Runs after the superclass stop so the inline player is halted as well.
        videoView.stop();

    }

    @Override
    public void onStartTemporaryDetach()
    {
        super.onStartTemporaryDetach();

        // Stops playback whenever the view starts a temporary detach.
        stop();
    }
}
