/*
 * Plays one music post's audio inside a feed item, with play/pause, step-forward and step-back
 * buttons and a 0–99 seek bar. bindData hands the post's URL to setUrl, which prepares the player
 * from MusicBuffer asynchronously. onPrepared then enables the play button, records the duration
 * and fills the time labels. Every seek converts between seek-bar percent and milliseconds through
 * mediaFileLengthInMilliseconds, so seeks before onPrepared use a length of 0. While playing, a
 * self-reposting Handler task refreshes the bar and elapsed time once a second.
 */
package me.zensanex.activity.feed.view;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import me.zensanex.R;
import me.zensanex.activity.home.HomeActivity;
import me.zensanex.activity.stream.view.MusicBuffer;
import me.zensanex.activity.views.BlinkAnimationView;
import me.zensanex.activity.views.MaskDrawable;
import me.zensanex.api.post.ZensanexPostMusic;
import me.zensanex.core.Colors;
import me.zensanex.core.Fonts;
import me.zensanex.core.ScreenUtils;
import me.zensanex.core.Utils;
import me.zensanex.core.controller.ContentController;
import me.zensanex.core.mixpanel.MixPanelAction;
import me.zensanex.core.mixpanel.MixpanelTracker;
import me.zensanex.core.utils.Logger;

public class FeedMusicPlayer extends RelativeLayout implements View.OnClickListener, View.OnTouchListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnPreparedListener {

	private static final String TAG = FeedMusicPlayer.class.getSimpleName();
	private static final int ADD_BUF = 5; // seek step, in seek bar progress units

	/**
	 * Set by init through setMediaPlayer, which also registers this view for completion, buffering
	 * and prepared callbacks.
	 */
	private NoThrowMediaPlayer mediaPlayer;

    /**
     * Stays 0 until onPrepared runs.
     */
    private int mediaFileLengthInMilliseconds; // this value contains the song duration in milliseconds. Look at getDuration() method in MediaPlayer class

	/**
	 * Created with the no-argument constructor, so it posts the progress updates to the looper of
	 * the thread that built the view.
	 */
	private final Handler handler = new Handler();

	private ImageView buttonPlayPause;
	private SeekBar seekBarProgress;
	private ImageView back;
	private ImageView forw;
	private TextView title;
	private TextView author;
	private TextView progressTime;
	private TextView allTime;

	/**
	 * Created in init and again on attach if it was cleared; released and set to null on detach.
	 */
	private MediaMetadataRetriever retriever;

	private BlinkAnimationView blinkAnimationView;
	private String url;

    /**
     * Each constructor inflates the layout into this view and runs init only when a LayoutInflater
     * is available; otherwise every view field stays null.
     */
    public FeedMusicPlayer(Context context) {
		super(context);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		if (inflater != null){
			inflater.inflate(R.layout.feed_audio_player, this, true);
			init();
		}
	}

	public FeedMusicPlayer(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		if (inflater != null){
			inflater.inflate(R.layout.feed_audio_player, this, true);
			init();
		}
	}

	public FeedMusicPlayer(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		if (inflater != null){
			inflater.inflate(R.layout.feed_audio_player, this, true);
			init();
		}
	}

	/**
	 * Must run after inflation, because every findViewById here expects the children of
	 * feed_audio_player.
	 */
	public void init(){
		buttonPlayPause = (ImageView) findViewById(R.id.musicPlayBut);
		seekBarProgress = (SeekBar) findViewById(R.id.seekBarPlay);

		buttonPlayPause.setOnClickListener(this);
        buttonPlayPause.setEnabled(false); // until the media is prepared

		seekBarProgress.setMax(99); // progress is a percentage, 0-99
		seekBarProgress.setOnTouchListener(this);
		seekBarProgress.setProgressDrawable(Colors.getLayerDrawable());
		seekBarProgress.setProgress(0);

        // This must run before any click or touch handler, all of which call the player without a
        // null check.
        setMediaPlayer(MusicBuffer.getMediaPlayer());

		back = (ImageView) findViewById(R.id.musicRewindBut);
		back.setOnClickListener(onBackwardClickListener);

		forw = (ImageView) findViewById(R.id.musicForwardBut);
		forw.setOnClickListener(onForwardClickListener);

		MaskDrawable forwardDrawable = new MaskDrawable(getContext(), R.drawable.music_player_forward, false);
		forwardDrawable.setStartColor(Colors.getColor());
		forwardDrawable.setEndColor(Colors.getColor());
		forw.setImageDrawable(forwardDrawable);

		MaskDrawable backwardDrawable = new MaskDrawable(getContext(), R.drawable.music_player_rewind, false);
		backwardDrawable.setStartColor(Colors.getColor());
		backwardDrawable.setEndColor(Colors.getColor());
		back.setImageDrawable(backwardDrawable);

		title = (TextView)findViewById(R.id.musicTitle);
		title.setTypeface(Fonts.helveticaNeueMedium);
		title.setTextColor(Colors.getColor());

		author = (TextView)findViewById(R.id.musicAuthor);
		author.setTypeface(Fonts.helveticaNeue);
		author.setTextColor(Colors.getEndGradientColor());

		progressTime = (TextView)findViewById(R.id.musicTimeProgress);

		allTime = (TextView)findViewById(R.id.musicAllTime);
        retriever = new MediaMetadataRetriever();

        RelativeLayout bg = (RelativeLayout)findViewById(R.id.mainBg);
        bg.getBackground().setColorFilter(Colors.getColorFilter());
        // Alpha 122 of 255 draws the tinted background at a little under half opacity.
        bg.getBackground().setAlpha(122);

		blinkAnimationView = (BlinkAnimationView)findViewById(R.id.animationBlink);
		blinkAnimationView.setCenterColor(0x99FFFFFF);
		blinkAnimationView.setBlinkWidth(Utils.convertDpToPixel(30f));
		blinkAnimationView.setBlinkDuration(2000);
		// Posted to the view's message queue instead of being set straight away.
		blinkAnimationView.post(new Runnable() {
			@Override
			public void run() {
				blinkAnimationView.setBackgroundDrawable(Colors.getDiagonalOvalGradient(ScreenUtils.getDP(getContext(), 80), ScreenUtils.getDP(getContext(), 80), Colors.getColor(), Colors.getColor()));
			}
		});
	}

    public void setMediaPlayer(NoThrowMediaPlayer mediaPlayer) {
        this.mediaPlayer = mediaPlayer;
        this.mediaPlayer.setOnBufferingUpdateListener(this);
        this.mediaPlayer.setOnCompletionListener(this);
        this.mediaPlayer.setOnPreparedListener(this);
    }

	public void showBlink(){
		blinkAnimationView.start();
	}

	/**
	 * Null URL or name leaves the earlier value in place; the author line shows the active hub's
	 * name, not the post's, and is hidden when that name is null or empty.
	 */
	public void bindData(ZensanexPostMusic post){
		if (post.getUrl() != null)
			setUrl(post.getUrl());

		if (post.getName() != null)
			title.setText(post.getName());

		if (ContentController.sharedInstance().getActiveHub().getName() != null && !(ContentController.sharedInstance().getActiveHub().getName()).isEmpty()){
			author.setVisibility(View.VISIBLE);
			author.setText(ContentController.sharedInstance().getActiveHub().getName());
		}else{
			author.setVisibility(View.GONE);
		}
	}

	/**
	 * Errors from setDataSource or prepareAsync are only printed, so the play button then stays
	 * disabled because onPrepared never fires.
	 */
	public void setUrl(String url){
        Logger.e(TAG, "setUrl " + url);
        this.url = url;
        try {
			mediaPlayer.setDataSource(url);
			mediaPlayer.prepareAsync();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Works only while playing and adds ADD_BUF unless that would pass the max: at 60 the bar goes
	 * to 65, while at 96 it stays at 96 and the player still seeks to that spot.
	 */
	private View.OnClickListener onForwardClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (mediaPlayer.isPlaying()) {
				int progress = seekBarProgress.getProgress();
				if (progress <= seekBarProgress.getMax() - ADD_BUF) {
					seekBarProgress.setProgress(progress + ADD_BUF);
				}
				// The length is divided by 100 first in integer math: a 215,000 ms track at
				// progress 65 seeks to 2,150 × 65 = 139,750 ms.
				int playPositionInMillisecconds = (mediaFileLengthInMilliseconds / 100) * seekBarProgress.getProgress();
				mediaPlayer.seekTo(playPositionInMillisecconds);
			}
		}
	};

	/**
	 * Mirror of the forward step: it subtracts ADD_BUF only when progress is at least 5, so 3
	 * stays 3 and the player seeks to the current bar position.
	 */
	private View.OnClickListener onBackwardClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (mediaPlayer.isPlaying()) {
				int progress = seekBarProgress.getProgress();
				if (progress >= ADD_BUF) {
					seekBarProgress.setProgress(progress - ADD_BUF);
				}
				int playPositionInMillisecconds = (mediaFileLengthInMilliseconds / 100) * seekBarProgress.getProgress();
				mediaPlayer.seekTo(playPositionInMillisecconds);
			}
		}
	};

	/**
	 * Schedules one refresh a second later, and only while playing; each refresh calls this method
	 * again, so the chain ends at the first tick after playback stops.
	 */
	private void primarySeekBarProgressUpdater() {
		if (mediaPlayer.isPlaying()) {
			Runnable notification = new Runnable() { // this is an inner class and who is responsible for updateing the seekBar.
                @Override
				public void run() {

					// The position is cast to float before dividing so the fraction is kept, e.g.
					// 107,500 / 215,000 = 0.5, giving progress 50.
					seekBarProgress.setProgress((int) (((float) mediaPlayer.getCurrentPosition() / mediaFileLengthInMilliseconds) * 100));

					progressTime.setText(Utils.getTimeForMediaPlayer(mediaPlayer.getCurrentPosition()));

					primarySeekBarProgressUpdater();
				}
			};
			handler.postDelayed(notification,1000);
		}
	}


	/**
	 * Only the icon is reset; the bar and time labels keep their last values.
	 */
	@Override
	public void onCompletion(MediaPlayer mp) {
		buttonPlayPause.setImageResource(R.drawable.music_player_play_but);
	}

	/**
	 * Starts when paused and online; otherwise pauses. This includes pressing play with no
	 * connection, which pauses and shows the no-internet window when the context is HomeActivity.
	 */
	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.musicPlayBut){
            // Play song
            if (!mediaPlayer.isPlaying() && Utils.isConnected(getContext())) { // we put Utils.isConnected in case if they press play and turn off internet
                MixpanelTracker.track(MixPanelAction.PlayMusic.toString());
				buttonPlayPause.setImageResource(R.drawable.music_player_stop_but);
                mediaPlayer.start();
			}else{
				buttonPlayPause.setImageResource(R.drawable.music_player_play_but);
                mediaPlayer.pause();
                if (!Utils.isConnected(getContext()) && getContext() instanceof HomeActivity){
                    ((HomeActivity)getContext()).showNoInternetConnectionWindow();
                }
			}
			// Called on both branches; after a pause it posts nothing because isPlaying is false.
			primarySeekBarProgressUpdater();
		}
	}

	@Override
	public void onBufferingUpdate(MediaPlayer mp, int percent) {
	}


	/**
	 * Seeks to the bar's progress at the time of the event, then snaps the bar and label to where
	 * the player actually is. Touches while paused change nothing here.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if(v.getId() == R.id.seekBarPlay){
			if(mediaPlayer.isPlaying()) {
				int playPositionInMillisecconds = (mediaFileLengthInMilliseconds / 100) * seekBarProgress.getProgress();
				mediaPlayer.seekTo(playPositionInMillisecconds);
				seekBarProgress.setProgress((int) (((float) mediaPlayer.getCurrentPosition() / mediaFileLengthInMilliseconds) * 100));
				progressTime.setText(Utils.getTimeForMediaPlayer(mediaPlayer.getCurrentPosition()));
			}
		}
		// Returning false leaves the touch unconsumed, so the SeekBar still moves its thumb
		// itself.
		return false;
	}

	public boolean isPlaying(){
		return mediaPlayer.isPlaying();
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (retriever == null) {
			retriever = new MediaMetadataRetriever();
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		if (retriever != null) {
			try {
				retriever.release();
			} catch (Exception e) {
				e.printStackTrace();
			}
			retriever = null;
		}
	}

	/**
	 * Does nothing if already paused, so the icon is only switched when a pause actually happens.
	 */
	public void stopPlayer(){
		if(mediaPlayer.isPlaying()){
			mediaPlayer.pause();
			buttonPlayPause.setImageResource(R.drawable.music_player_play_but);
		}
	}

    /**
     * Only the play button and seek bar are toggled; the skip buttons keep their own listeners and
     * state.
     */
    @Override
    public void setEnabled(boolean enabled) {
        buttonPlayPause.setEnabled(enabled);
        seekBarProgress.setEnabled(enabled);
    }

    /**
     * Starts the blink animation and replaces the disabled state set in init, so play works only
     * from this point on.
     */
    @Override
	public void onPrepared(MediaPlayer mp) {
		buttonPlayPause.setEnabled(true);
		blinkAnimationView.start();
		mediaFileLengthInMilliseconds = mp.getDuration(); // gets the song length in milliseconds from URL
		progressTime.setText(Utils.getTimeForMediaPlayer(0L));
		allTime.setText(Utils.getTimeForMediaPlayer(mediaFileLengthInMilliseconds));
	}
}
