/*
 * An ImageView that shows an image fetched from a URL, or a default drawable when there is no URL,
 * and paints a loading overlay while a download or upload runs: a full-size backdrop, a centered
 * loading bitmap and a progress arc. When reloadOnResize is true, each size change rebuilds the
 * overlay geometry from the new size and restarts the download; setUrl starts the download at once
 * when a size is already known. Download and upload both report through uploadCallback, which
 * updates the progress state, requests a redraw and forwards every message to an optional parent
 * callback. isInProgress is set when a transfer starts, cleared by any non-PROGRESS message, and
 * read by onDraw and onDetachedFromWindow.
 */
package me.zensanex.activity.views.urlimageview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.crashlytics.android.Crashlytics;

import me.zensanex.R;
import me.zensanex.api.response.ZensanexResponseType;
import me.zensanex.api.response.ZensanexUploadProgress;
import me.zensanex.core.ApplicationLoader;
import me.zensanex.core.Colors;
import me.zensanex.core.Utils;
import me.zensanex.core.thread.ZensanexThreadMedia;
import me.zensanex.core.utils.IThreadCallback;

import org.jetbrains.annotations.NotNull;

public class ProgressWebImageView extends ImageView
{
	private boolean           isInProgress = false;
	private Paint             rectanglePaint;
	private Paint             progressFrontPaint;
	private int               progressPositionTop;
	private int               progressPositionLeft;
	private Bitmap            progressBackgroundBitmap;
	private String            url;
	private int               resId;
	private RectF             oval;
	private ZensanexUploadProgress uploadProgress;
	private boolean           withWatermark;
	private boolean           isAvatar;
	private boolean           reloadOnResize = true;

	private IThreadCallback   parentElementCallback;

	public ProgressWebImageView(Context context)
	{
		super(context);
		rectanglePaint = new Paint();
		progressFrontPaint = new Paint();
	}

	public ProgressWebImageView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		rectanglePaint = new Paint();
		progressFrontPaint = new Paint();
	}

	public ProgressWebImageView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		rectanglePaint = new Paint();
		progressFrontPaint = new Paint();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh)
	{
		// With reloadOnResize false, super.onSizeChanged is skipped as well, and the view keeps
		// the overlay geometry and image from earlier runs.
		if (reloadOnResize) {
			super.onSizeChanged(w, h, oldw, oldh);

			initProgressBar();
			download();
		}
	}

	public void initProgressBar()
	{
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inDensity = getResources().getDisplayMetrics().densityDpi;

		// The smaller side picks the loading bitmap: a 200x400 view gives 200, which falls in the
		// 300 band and selects the 50x50 drawable.
		int minSize = Math.min(getWidth(), getHeight());

		int resId;
		if (minSize <= 150) resId = R.drawable.loading_progress_empty_30_30;
		else if (minSize <= 300) resId = R.drawable.loading_progress_empty_50_50;
		else if (minSize <= 600) resId = R.drawable.loading_progress_empty_100_100;
		else resId = R.drawable.loading_progress_empty_160_160;

		// Fallback width for stroke and centering if decoding throws; the bitmap is then null, so
		// onDraw skips it but can still draw the arc.
		int progressWidth = 50;

		try
		{
			progressBackgroundBitmap = BitmapFactory.decodeResource(getResources(), resId, options);
			progressWidth = progressBackgroundBitmap.getScaledWidth(getResources().getDisplayMetrics().densityDpi);
		} catch (Exception e)
		{
			Crashlytics.logException(e);
			progressBackgroundBitmap = null;
		}


		rectanglePaint.setColor(getResources().getColor(R.color.image_load_process_background));
		// Integer division happens before the float conversion, so a width of 50 gives a stroke of
		// 6, not 6.25.
		float stroke = progressWidth / 8;
		progressFrontPaint.setColor(Colors.getColor());
		progressFrontPaint.setStrokeWidth(stroke);
		progressFrontPaint.setStyle(Paint.Style.STROKE);
		progressFrontPaint.setAlpha(200);
		progressFrontPaint.setAntiAlias(true);

		// Centers a progressWidth square in the view: a 200-wide view with a 50-wide bitmap gives
		// a left edge of 75.
		progressPositionLeft = (getWidth() / 2) - (progressWidth / 2);
		progressPositionTop = (getHeight() / 2) - (progressWidth / 2);

		// Inset by half the stroke so the stroked arc stays inside the bitmap's square instead of
		// spilling past its edges.
		oval = new RectF(progressPositionLeft + stroke / 2,
						 progressPositionTop + stroke / 2,
						 progressPositionLeft + progressWidth - stroke / 2,
						 progressPositionTop + progressWidth - stroke / 2);
	}

	public void download()
	{
		// A non-empty url takes priority; the default resource is shown only when there is no url
		// and a nonzero resId was set.
		if (!Utils.isEmpty(url))
		{
			isInProgress = true;
			ZensanexThreadMedia.downloadResizedImage(
					ApplicationLoader.getInstance().getImageLoader(),
					url,
					this,
					withWatermark,
					isAvatar,
					uploadCallback);
		} else if (resId != 0)
			setImageResource(resId);
	}

	/**
	 * Shares uploadCallback with download, so upload progress drives the same arc and reaches the
	 * same parent callback; the arc stays hidden until initProgressBar has built oval.
	 */
	public void upload(String filepath)
	{
		if (!Utils.isEmpty(filepath)){
			isInProgress = true;
			ZensanexThreadMedia
					.uploadImage(
							0,
							filepath,
							uploadCallback);
		}
	}

	public void setUrl(String url)
	{
		this.url = url;

		// Downloads now if the view is laid out or its layout params fix a positive size;
		// otherwise the download waits for onSizeChanged.
		if ((getWidth() > 0 && getHeight() > 0) ||
			(getLayoutParams() != null
			 && getLayoutParams().width > 0
			 && getLayoutParams().height > 0))
			download();
	}

	/**
	 * Only stored; it is used on the next download() call that finds url empty.
	 */
	public void setDefaultResource(int resId){
		this.resId = resId;
	}

	@Override
	protected void onDraw(@NotNull Canvas canvas)
	{
		super.onDraw(canvas);

		if (isInProgress)
		{
			// full width rectangle
			canvas.drawRect(0, 0, getWidth(), getHeight(), rectanglePaint);
			// and image in the center
			if (progressBackgroundBitmap != null) {
				canvas.drawBitmap(progressBackgroundBitmap, progressPositionLeft, progressPositionTop, null);
			}
			// and circle upload progress while uploading
			if (uploadProgress != null && uploadProgress.getTotalSize() > 0 && oval != null){
				// Scales bytes written to degrees: 512 of 1024 bytes gives 180, a half circle.
				int progress = (int) ((360f / (float) uploadProgress.getTotalSize()) * uploadProgress.getBytesWritten());
				// Canvas angles run clockwise from 3 o'clock, so a start of 270 begins at the top
				// and the arc grows clockwise.
				canvas.drawArc(oval, 270, progress, false, progressFrontPaint);
			}
		}
	}

	/**
	 * PROGRESS only stores the latest progress; every other message ends the overlay, FAIL also
	 * sets a white background, and all messages are then forwarded.
	 */
	IThreadCallback uploadCallback = new IThreadCallback(){
		@Override
		public void onFinish(Object result, ZensanexResponseType message)
		{
			switch (message)
			{
				default:
					uploadProgress = null;
					isInProgress = false;
					invalidate();
					break;
				case PROGRESS:
					uploadProgress = (ZensanexUploadProgress) result;
					invalidate();
					break;
				case FAIL:
					uploadProgress = null;
					isInProgress = false;
					setBackgroundColor(getResources().getColor(R.color.white));
					invalidate();
					break;
				case SUCCESS:
					uploadProgress = null;
					isInProgress = false;
					invalidate();
					break;
			}

			if (parentElementCallback != null){
				parentElementCallback.onFinish(result, message);
			}
		}
	};

	public void setLoadingCallback(IThreadCallback callback){
		this.parentElementCallback = callback;
	}

	@Override
	protected void onDetachedFromWindow()
	{
		super.onDetachedFromWindow();

		// Cancels the image loader's display task for this view only while a transfer is marked in
		// progress.
		if (isInProgress)
			ApplicationLoader.getInstance().getImageLoader().cancelDisplayTask(this);
	}

	public void setIsAvatar(boolean isAvatar)
	{
		this.isAvatar = isAvatar;
	}

	public void setWithWatermark(boolean withWatermark)
	{
		this.withWatermark = withWatermark;
	}

	/**
	 * Passing false stops onSizeChanged from rebuilding the overlay and re-downloading.
	 */
	public void setReloadOnResize(boolean reloadOnResize)
	{
		this.reloadOnResize = reloadOnResize;
	}
}
