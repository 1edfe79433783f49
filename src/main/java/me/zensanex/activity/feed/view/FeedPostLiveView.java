/*
 * Shows a live stream post in the feed on top of the video post view. bindData reads the post's
 * live data and sets the streamUrl field. With no URL it shows an ended-stream placeholder;
 * otherwise it points the video view at the stream, then sizes the video area and loads the
 * thumbnail. play, also called on return from full screen, does extra work only when streamUrl is
 * set. It hides the thumbnail and controls and shows a loading bar until the stream listener
 * reports that playback started.
 */
package me.zensanex.activity.feed.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import me.zensanex.R;
import me.zensanex.activity.views.videoview.AbstractVideoView;
import me.zensanex.activity.views.videoview.VlcVideoView;
import me.zensanex.api.post.ZensanexPostLive;
import me.zensanex.api.response.ZensanexResponseType;
import me.zensanex.api.stream.ZensanexStreamPost;
import me.zensanex.core.ScreenUtils;
import me.zensanex.core.utils.IThreadCallback;
import me.zensanex.core.utils.Logger;

public class FeedPostLiveView extends FeedPostVideoView {

	private LiveStreamEndPlaceholderView liveStreamEndPlaceholderView;
	private ProgressBar streamLoadingBar;

	public FeedPostLiveView(Context context) {
		super(context);

		// Drops the inherited click handler so taps on the play button reach only the touch
		// listener below.
		this.playButton.setOnClickListener(null);
		this.playButton.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				// Only the finger lift counts as a tap and is consumed; down and move events
				// return false and are left unhandled here.
				if (event.getAction() == MotionEvent.ACTION_UP) {
					FeedPostLiveView.this.simpleGestureListener.onSingleTapConfirmed(event);
					return true;
				}  else {
					return false;
				}
			}
		});

		this.streamLoadingBar = (ProgressBar) this.findViewById(R.id.video_load_progress);
		this.liveStreamEndPlaceholderView = (LiveStreamEndPlaceholderView) this.findViewById(R.id.liveStreamEndedPlaceholder);

	}

	public void bindData(final ZensanexStreamPost post) {


		super.bindData(post);

		final ZensanexPostLive video = post.getLive();

		if (video != null) {

			this.streamUrl = video.getStreamUrl();

			// A live post with no stream URL is treated as ended: the controls are hidden and the
			// placeholder is filled from the post.
			if (streamUrl == null) {
				this.playButton.setVisibility(View.GONE);
				this.blinkAnimationView.setVisibility(View.GONE);
				this.liveStreamEndPlaceholderView.bindInfo(post);
				this.liveStreamEndPlaceholderView.setVisibility(View.VISIBLE);

			} else {
				this.videoView.setVideoPath(streamUrl);
				this.playButton.setVisibility(View.VISIBLE);
				this.blinkAnimationView.setVisibility(View.VISIBLE);
				this.videoType = "live";
				this.videoView.setOnStreamLoadingProgressListener(streamLoadingProgressListener);
				this.liveStreamEndPlaceholderView.setVisibility(View.GONE);

			}

			if (!post.isCommunityPost()) {
				int width = ScreenUtils.getScreenWidth();
				// Without both dimensions from the server the area stays a square of screen width.
				int height = ScreenUtils.getScreenWidth();//square by default when the size is unknown

				if (video.getHeight() > 0 && video.getWidth() > 0) {
					// Keeps the stream's aspect ratio at full screen width, e.g. a 1080 px screen
					// and a 1280x720 stream give 1080/1280*720 = 607.5, truncated to 607.
					height = (int) (((float) width / video.getWidth()) * video.getHeight());
				}

				RelativeLayout videoLayout = (RelativeLayout) this.findViewById(R.id.videoLayout);
				RelativeLayout videoViewParent = (RelativeLayout) this.findViewById(R.id.video_view_parent);

				ViewGroup.LayoutParams paramsLayout = videoLayout.getLayoutParams();
				ViewGroup.LayoutParams paramsThumb = this.videoThumbnail.getLayoutParams();
				ViewGroup.LayoutParams paramsParent = videoViewParent.getLayoutParams();
				ViewGroup.LayoutParams paramsVideo = this.videoView.getLayoutParams();

				// The thumbnail, layouts, player and no-connection placeholder all get the same
				// size so they overlap exactly.
				paramsThumb.height = height;
				paramsThumb.width = width;

				paramsLayout.height = height;
				paramsLayout.width = width;

				paramsParent.height = height;
				paramsParent.width = width;

				paramsVideo.height = height;
				paramsVideo.width = width;

				this.feedNoConnectionPlaceholderView.getLayoutParams().height = height;
				this.feedNoConnectionPlaceholderView.getLayoutParams().width = width;
			}
		}

		// The player area stays hidden after each bind; only play makes it visible again.
		this.findViewById(R.id.video_view_parent).setVisibility(View.GONE);

		Logger.i(FeedPostVideoView.class.getSimpleName(), "Format video: " + videoType);

		String thumbUrl = null;

		if (video != null) {
			thumbUrl = video.getThumbnailUrl();
		}

		this.videoThumbnail.setDefaultResource(R.color.black);
		this.videoThumbnail.setUrl(thumbUrl);
		this.videoThumbnail.setLoadingCallback(new IThreadCallback() {
			@Override
			public void onFinish(Object o, ZensanexResponseType type) {
				// On a successful bitmap load the thumbnail width becomes the bitmap's pixel
				// width, and adjusted bounds let the height follow.
				if (ZensanexResponseType.SUCCESS == type && o instanceof Bitmap) {
					FeedPostLiveView.this.videoThumbnail.setReloadOnResize(false);
					FeedPostLiveView.this.videoThumbnail.getLayoutParams().width = (((Bitmap) o).getWidth());
					FeedPostLiveView.this.videoThumbnail.setAdjustViewBounds(true);
				}
			}
		});

		// Restores the thumbnail and controls if an earlier play hid them, but not when the
		// ended-stream placeholder is showing.
		if(this.videoThumbnail.getVisibility() != View.VISIBLE && this.liveStreamEndPlaceholderView.getVisibility() != View.VISIBLE){
			this.videoThumbnail.setVisibility(View.VISIBLE);
			this.playButton.setVisibility(VISIBLE);
			this.blinkAnimationView.setVisibility(VISIBLE);
		}

		this.videoView.setOnReturnFromFullScreenListener(new AbstractVideoView.OnReturnFromFullScreenListener() {
			@Override
			public void onReturn(long pos) {
				// The returned position is ignored; a live stream simply restarts through play.
				FeedPostLiveView.this.play();
			}
		});
	}

	@Override
	public void play(){
		super.play();
		// Without a stream URL nothing beyond the superclass runs, so an ended stream never shows
		// the player.
		if(this.streamUrl != null){
			this.playButton.setVisibility(View.GONE);
			this.blinkAnimationView.setVisibility(View.GONE);
			this.videoThumbnail.setVisibility(View.GONE);
			this.streamLoadingBar.setVisibility(View.VISIBLE);
			this.findViewById(R.id.video_view_parent).setVisibility(View.VISIBLE);
			// Extra controls are made invisible rather than gone, keeping their space, until the
			// listener shows them at playback start.
			this.findViewById(R.id.video_extra_parent).setVisibility(View.INVISIBLE);
			this.videoView.play();
		}
	}

	@Override
	public void stop() {
		super.stop();
	}

	/**
	 * Only the start callback acts: it swaps the loading bar for the extra controls.
	 */
	private VlcVideoView.StreamLoadingProgressListener streamLoadingProgressListener = new VlcVideoView.StreamLoadingProgressListener() {
		@Override
		public void onStreamPlaybackStarted() {
			FeedPostLiveView.this.streamLoadingBar.setVisibility(View.GONE);
			FeedPostLiveView.this.findViewById(R.id.video_extra_parent).setVisibility(View.VISIBLE);
		}

		@Override
		public void onStreamPlaybackStopped() {

		}

		@Override
		public void onStreamPlaybackPaused() {

		}
	};
}
