/*
 * A swipe-to-unlock slider for a feed post. The user drags the thumb along a translucent
 * nine-patch track, and a release at 90% or more of the maximum is reported to a listener. A
 * shorter or cancelled drag, or a profile with fewer coins than the post costs, snaps progress
 * back to zero. bind resets progress and sets the label. onDraw resizes the thumb, fixes the track
 * edges once, then paints the track, the right-aligned label and the thumb. Visibility and height
 * calls go to a root view given through setRootView.
 */
package me.zensanex.activity.feed.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;

import me.zensanex.api.stream.ZensanexStreamPost;
import me.zensanex.core.Fonts;
import me.zensanex.core.ScreenUtils;
import me.zensanex.core.controller.ProfileController;

public class UnlockSeekBar extends SeekBar implements SeekBar.OnSeekBarChangeListener {


	public static interface OnSwipeEndedListener {
		public void onSwipeEnded();
	}

	private OnSwipeEndedListener onSwipeEndedListener;
	private ZensanexStreamPost post;
	private NinePatchDrawable progressLine;
	private String text = "";
	/**
	 * Fraction of getMax() that progress must reach on release; with a max of 100, progress 90
	 * unlocks and 89 does not.
	 */
	private static final float PERCENT_TO_UNLOCK = .9f;
	private static final int PADDING_THUMB=4;
	private View rootView;
	/**
	 * Read by onStopTrackingTouch so that a cancelled gesture also resets progress.
	 */
	private int mLastMotionAction;
	/**
	 * Right edge of the track, computed once; 0 means it has not been computed yet.
	 */
	private int progressRight;
	private int startProgressLeft;
	private Drawable thumb;
	/**
	 * Progress read at construction and restored on every bind, so a rebound view starts unswiped.
	 */
	private int initialProgress;


	public UnlockSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

   	private void init(){
		// The cast requires the progress drawable to be a nine-patch; any other drawable throws
		// ClassCastException here.
		progressLine = (NinePatchDrawable) getProgressDrawable();
   		setOnSeekBarChangeListener(this);
		initialProgress = getProgress();
	}

	@Override
	public void setThumb(Drawable thumb) {
		super.setThumb(thumb);
		// Kept here because onDraw sizes and draws the thumb itself; with no thumb set, onDraw
		// paints nothing.
		this.thumb = thumb;
	}

	public void bind(ZensanexStreamPost post, String text, OnSwipeEndedListener onSwipeEndedListener) {
    	this.onSwipeEndedListener = onSwipeEndedListener;
		this.post = post;
		setProgress(initialProgress);
		if (!this.text.equals(text)) {
			this.text = text;
			invalidate();
		}
	}

	/**
	 * Replaces SeekBar drawing; calculateThumbSize must run first because the track and text
	 * positions are taken from the thumb bounds.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		if(thumb!=null && progressLine!=null){
			canvas.save();
			// Translate the padding. For the x, we need to allow space for the thumb.
			float xpad = (float) (getPaddingLeft() - getThumbOffset());
			canvas.translate(xpad, (float) getPaddingTop());
			calculateThumbSize();
			calculateProgressBordersIfNeed();
			drawProgressLine(canvas);
			drawText(canvas);
			thumb.draw(canvas);
			canvas.restore();
		}
	}

	private void drawText(Canvas canvas) {
		TextPaint textPaint = new TextPaint();
		textPaint.setTypeface(Fonts.helveticaNeueLight);
		textPaint.setStyle(Paint.Style.FILL);
		textPaint.setColor(Color.WHITE);
		textPaint.setTextSize(ScreenUtils.dp(18));
		textPaint.setTextAlign(android.graphics.Paint.Align.RIGHT);
		textPaint.setAntiAlias(true);
		String textToDraw=new String(text);
		Rect textBounds = new Rect();
		textPaint.getTextBounds(textToDraw, 0, textToDraw.length(), textBounds);

		String dotsText="...";
		Rect dotsBounds = new Rect();
		textPaint.getTextBounds(dotsText, 0, dotsText.length(), dotsBounds);

		// The dots' width is added so the label keeps room after ellipsizing; text 120px plus dots
		// 12px gives 132px.
		int text_full_width=textBounds.width()+dotsBounds.width(); //text width(full) with added dots
		int text_width_half = text_full_width / 2;
		// Places the label's right edge half its width past the middle of the track span; a span
		// of 400 and a width of 132 give 200 + 66 + 4dp.
		int x_right_bound = (progressRight-startProgressLeft)/2+text_width_half+ScreenUtils.dp(PADDING_THUMB);
		int x = x_right_bound - text_full_width;
		int y = thumb.getBounds().centerY() + textBounds.height() / 2;
		//keep the text from covering the thumb
		if(thumb.getBounds().left>=x){
			text_full_width-=(thumb.getBounds().centerX()-x);
		}

		textToDraw = TextUtils.ellipsize(textToDraw, textPaint, text_full_width, TextUtils.TruncateAt.START).toString();
		canvas.drawText(textToDraw, x_right_bound, y, textPaint);

	}

	private void drawProgressLine(Canvas canvas) {
		Rect progressBounds = new Rect();
		progressBounds.top = thumb.getBounds().top - ScreenUtils.dp(PADDING_THUMB);
		progressBounds.bottom = thumb.getBounds().bottom + ScreenUtils.dp(PADDING_THUMB);

		progressBounds.left = thumb.getBounds().left - ScreenUtils.dp(PADDING_THUMB);
		progressBounds.right = progressRight;

		progressLine.setBounds(progressBounds);
		// Alpha 50 of 255 keeps the track faint behind the label.
		progressLine.setAlpha(50);
		progressLine.draw(canvas);
	}

	private void calculateProgressBordersIfNeed() {
		// The track is widened to the right by 4dp plus 46% of the thumb width, or by 38% of the
		// thumb width alone on densities above 1.5.
		if(progressRight==0){
			float k=0.46f;
			int incr=(int) (ScreenUtils.dp(PADDING_THUMB)+thumb.getBounds().width()*k);
			if(ScreenUtils.getDensity()>1.5f){
				incr=(int) (thumb.getBounds().width()*0.38f);
			}
			progressRight = progressLine.getBounds().right+incr;
			startProgressLeft = progressLine.getBounds().left;
		}
	}


	private void calculateThumbSize() {
		float k=0.25f;
		// The thumb becomes a square 25% of 200dp, i.e. 50dp per side, kept centred on its current
		// centre.
		int width = (int) (ScreenUtils.dp(200)*k);
		int halfHeight = width/ 2;
		int halfWidth = halfHeight;
		Rect bounds = thumb.getBounds();
		int centerX = bounds.centerX();
		int centerY = bounds.centerY();
		bounds.top = centerY - halfHeight;
		bounds.bottom = centerY + halfHeight;

		bounds.left = centerX - halfWidth;
		bounds.right = centerX + halfWidth;

		thumb.setBounds(bounds);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		mLastMotionAction = event.getAction();

		boolean result = true;

		// A release at the threshold with a listener set calls the listener and returns false
		// without passing the event to SeekBar.
		if (event.getAction() == MotionEvent.ACTION_UP && getProgress() >= getMax() * PERCENT_TO_UNLOCK) {
			if (onSwipeEndedListener != null) {
				onSwipeEndedListener.onSwipeEnded();
				result = false;
			} else {
				result = super.onTouchEvent(event);
			}
		} else {
			result = super.onTouchEvent(event);
		}

		return result;
	}


	@Override
	public void setVisibility(int visibility) {
		if (rootView != null) {
			rootView.setVisibility(visibility);
		}
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		// The cost is taken as an absolute value, so a post with coins of -30 costs 30.
		int coinsCost = post != null ? Math.abs(post.getInfo().getCoins()) : 0;
		// Progress resets on a drag below the threshold, on too few coins for a bound post, or on
		// a cancelled gesture.
		if (seekBar.getProgress() < seekBar.getMax() * PERCENT_TO_UNLOCK || (post != null && ProfileController.sharedInstance().getProfile().getCoins() < coinsCost) || mLastMotionAction==MotionEvent.ACTION_CANCEL) {
			seekBar.setProgress(0);
		}
	}

	public void setHeight(int height) {
		if (rootView != null) {
			rootView.getLayoutParams().height = height;
			rootView.invalidate();
			this.invalidate();
		}
	}
	public void setRootView(View rootView) {
		this.rootView = rootView;
	}
	public View getRootLayout() {
		return rootView;
	}
}
