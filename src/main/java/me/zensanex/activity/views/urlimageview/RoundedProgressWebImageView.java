/*
 * A RoundedImageView that loads an image from a URL, or shows a default drawable, and paints a
 * loading overlay while the transfer runs, shaping the backdrop to the view's shape. The backdrop
 * is a circle when the view is oval, a rounded rectangle when the corner radius is positive, and a
 * plain rectangle otherwise. Every size change rebuilds the overlay geometry and restarts the
 * download, and setUrl downloads at once only when the view already has a size. One callback
 * tracks progress, ends the overlay on any non-PROGRESS message and forwards each message to an
 * optional parent callback. isInProgress links the start of a download with drawing and
 * cancellation on detach.
 */
package me.zensanex.activity.views.urlimageview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.makeramen.RoundedImageView;

import me.zensanex.R;
import me.zensanex.api.response.ZensanexResponseType;
import me.zensanex.api.response.ZensanexUploadProgress;
import me.zensanex.core.ApplicationLoader;
import me.zensanex.core.Colors;
import me.zensanex.core.Utils;
import me.zensanex.core.thread.ZensanexThreadMedia;
import me.zensanex.core.utils.IThreadCallback;

import org.jetbrains.annotations.NotNull;

public class RoundedProgressWebImageView extends RoundedImageView
{
	private boolean isInProgress = false;
	private Paint   rectanglePaint;
	private Paint   progressFrontPaint;
	private Bitmap  progressBackgroundBitmap;
	private int     progressPositionTop;
	private int     progressPositionLeft;
	private int     resId;
	private String  url;

	private boolean isAvatar;

	private RectF   oval;

	private ZensanexUploadProgress uploadProgress;
	private IThreadCallback     parentElementCallback;

	private RectF   roundedRectangle;

	private boolean withWatermark;

	public RoundedProgressWebImageView(Context context)
	{
		super(context);
		rectanglePaint = new Paint();
		progressFrontPaint = new Paint();
	}

	public RoundedProgressWebImageView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		rectanglePaint = new Paint();
		progressFrontPaint = new Paint();
	}

	public RoundedProgressWebImageView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		rectanglePaint = new Paint();
		progressFrontPaint = new Paint();
	}

	// The callers pass pixels; the library's int forms take a dimension resource id.
	@Override
	public void setCornerRadius(int radius)
	{
		setCornerRadius((float) radius);
	}

	@Override
	public void setBorderWidth(int width)
	{
		// Goes to the float overload, so the width is used as given in pixels, the same as
		// setCornerRadius above.
		setBorderWidth((float) width);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh)
	{
		// There is no reloadOnResize switch here, so every resize re-downloads.
		super.onSizeChanged(w, h, oldw, oldh);

		initProgressBar();
		download();
	}

	public void initProgressBar()
	{
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inDensity = getResources().getDisplayMetrics().densityDpi;

		int minSize = Math.min(getWidth(), getHeight());

		int resId;
		// Same size bands as the plain view: a 120x120 view picks the 30x30 drawable.
		if (minSize <= 150) resId = R.drawable.loading_progress_empty_30_30;
		else if (minSize <= 300) resId = R.drawable.loading_progress_empty_50_50;
		else if (minSize <= 600) resId = R.drawable.loading_progress_empty_100_100;
		else resId = R.drawable.loading_progress_empty_160_160;

		progressBackgroundBitmap = BitmapFactory.decodeResource(getResources(), resId, options);
		int progressWidth = progressBackgroundBitmap.getScaledWidth(getResources().getDisplayMetrics().densityDpi);


		rectanglePaint.setColor(getResources().getColor(R.color.image_load_process_background));
		// Integer division first: a 100-wide bitmap gives a stroke of 12.
		float stroke = progressWidth / 8;
		progressFrontPaint.setColor(Colors.getColor());
		progressFrontPaint.setStrokeWidth(stroke);
		progressFrontPaint.setStyle(Paint.Style.STROKE);
		progressFrontPaint.setAlpha(200);
		progressFrontPaint.setAntiAlias(true);

		progressPositionLeft = (getWidth() / 2) - (progressWidth / 2);
		progressPositionTop = (getHeight() / 2) - (progressWidth / 2);

		// Inset by half the stroke so the stroked arc stays inside the bitmap's square.
		oval = new RectF(progressPositionLeft + stroke / 2,
						 progressPositionTop + stroke / 2,
						 progressPositionLeft + progressWidth - stroke / 2,
						 progressPositionTop + progressWidth - stroke / 2);

		// Covers the whole view and is used by drawRoundRect in onDraw.
		roundedRectangle = new RectF(0, 0, getWidth(), getHeight());
	}

	public void download()
	{
		// A non-empty url wins; otherwise a nonzero default resource is shown.
		if (!Utils.isEmpty(url))
		{
			isInProgress = true;
			ZensanexThreadMedia
					.downloadResizedImage(
							ApplicationLoader.getInstance().getImageLoader(),
							url,
							this,
							withWatermark,
							isAvatar,
							uploadCallback);
		} else if (resId != 0)
			setImageResource(resId);
	}


	public void setUrl(String url)
	{
		this.url = url;

		// Only the measured size is checked, not layout params; before layout, the download waits
		// for onSizeChanged.
		if (getWidth() > 0 && getHeight() > 0)
			download();
	}

	public String getUrl()
	{
		return url;
	}

	public void setDefaultResource(int resId)
	{
		this.resId = resId;
	}

	@Override
	protected void onDraw(@NotNull Canvas canvas)
	{
		super.onDraw(canvas);

		// The overlay uses progressBackgroundBitmap, roundedRectangle and oval without null
		// checks, so initProgressBar must have run before a progress draw.
		if (isInProgress)
		{
			// The radius is half the width, so the circle fills the view only when it is square.
			if (isOval())
				canvas.drawCircle(getWidth() / 2, getHeight() / 2, getWidth() / 2, rectanglePaint);
			else if (getCornerRadius() > 0)
				canvas.drawRoundRect(roundedRectangle, getCornerRadius(), getCornerRadius(), rectanglePaint);
			else
				canvas.drawRect(0, 0, getWidth(), getHeight(), rectanglePaint);
			canvas.drawBitmap(progressBackgroundBitmap, progressPositionLeft, progressPositionTop, null);

			if (uploadProgress != null && uploadProgress.getTotalSize() > 0){
				// Scales bytes written to degrees: 256 of 1024 bytes gives 90, a quarter arc
				// starting at the top.
				int progress = (int) ((360f / (float) uploadProgress.getTotalSize()) * uploadProgress.getBytesWritten());
				canvas.drawArc(oval, 270, progress, false, progressFrontPaint);
			}
		}
	}

	/**
	 * PROGRESS only stores the latest progress; every other message ends the overlay, and FAIL
	 * also replaces the image with the grey default avatar.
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
					setImageResource(R.drawable.avatar_default_grey);
					invalidate();
					break;
				case SUCCESS:
					uploadProgress = null;
					isInProgress = false;
					invalidate();
					break;
			}

			// call callback if set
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

		// Cancels this view's pending display task only while a download is marked in progress.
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
}
