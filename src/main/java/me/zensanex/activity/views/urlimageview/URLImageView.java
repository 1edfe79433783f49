package me.zensanex.activity.views.urlimageview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import me.zensanex.api.response.ZensanexResponseType;
import me.zensanex.core.ApplicationLoader;
import me.zensanex.core.Utils;
import me.zensanex.core.thread.ZensanexThreadMedia;
import me.zensanex.core.utils.IThreadCallback;
import me.zensanex.core.utils.Logger;

/**
 * An ImageView that shows the picture at a URL (http or file://) through the app's image loader,
 * optionally with rounded corners.
 */
public class URLImageView extends ImageView {

    private static final String TAG = URLImageView.class.getSimpleName();

    /**
     * Told how a load ended: LOADED when the picture is shown, FAILED otherwise.
     */
    public interface OnLoadBitmapFromURLListener {
        int FAILED = 0;
        int LOADED = 1;

        void onLoad(int result);
    }

    private int cornerRadius;
    private final Path clipPath = new Path();
    private final RectF clipRect = new RectF();

    public URLImageView(Context context) {
        super(context);
    }

    public URLImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public URLImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Rounds the picture's corners by radius pixels; 0 gives square corners.
     */
    public void setCornerRadius(int radius) {
        cornerRadius = radius;
        invalidate();
    }

    /**
     * Loads the copy of the picture sized to this view.
     */
    public void loadBitmapFromURL(String url) {
        load(url, true, null);
    }

    /**
     * With resized false the URL is loaded as given, without asking for a copy at the view's
     * size, so the load need not wait for the view to be laid out.
     */
    public void loadBitmapFromURL(String url, boolean resized) {
        load(url, resized, null);
    }

    public void loadBitmapFromURL(String url, OnLoadBitmapFromURLListener listener) {
        load(url, true, listener);
    }

    /**
     * An empty URL leaves the current picture in place and counts as a failed load.
     */
    private void load(String url, boolean resized, final OnLoadBitmapFromURLListener listener) {
        if (Utils.isEmpty(url)) {
            report(listener, OnLoadBitmapFromURLListener.FAILED);
            return;
        }
        if (resized) {
            ZensanexThreadMedia.downloadResizedImage(ApplicationLoader.getInstance().getImageLoader(), url, this, false,
                    new IThreadCallback() {
                        @Override
                        public void onFinish(Object result, ZensanexResponseType message) {
                            if (message == ZensanexResponseType.SUCCESS) {
                                report(listener, OnLoadBitmapFromURLListener.LOADED);
                            } else if (message != ZensanexResponseType.PROGRESS) {
                                report(listener, OnLoadBitmapFromURLListener.FAILED);
                            }
                        }
                    });
        } else {
            ApplicationLoader.getInstance().getImageLoader().displayImage(url, this, new SimpleImageLoadingListener() {
                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    report(listener, loadedImage != null ? OnLoadBitmapFromURLListener.LOADED : OnLoadBitmapFromURLListener.FAILED);
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    Logger.e(TAG, "Could not load " + imageUri);
                    report(listener, OnLoadBitmapFromURLListener.FAILED);
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {
                    report(listener, OnLoadBitmapFromURLListener.FAILED);
                }
            });
        }
    }

    private static void report(OnLoadBitmapFromURLListener listener, int result) {
        if (listener != null) {
            listener.onLoad(result);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (cornerRadius <= 0) {
            super.onDraw(canvas);
            return;
        }
        clipRect.set(0, 0, getWidth(), getHeight());
        clipPath.reset();
        clipPath.addRoundRect(clipRect, cornerRadius, cornerRadius, Path.Direction.CW);
        int saveCount = canvas.save();
        canvas.clipPath(clipPath);
        super.onDraw(canvas);
        canvas.restoreToCount(saveCount);
    }
}
