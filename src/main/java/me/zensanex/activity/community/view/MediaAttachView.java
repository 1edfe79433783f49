package me.zensanex.activity.community.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import me.zensanex.R;
import me.zensanex.activity.views.urlimageview.ProgressWebImageView;
import me.zensanex.api.response.ZensanexResponseType;
import me.zensanex.api.response.ZensanexUploadedImage;
import me.zensanex.core.ScreenUtils;
import me.zensanex.core.utils.IThreadCallback;

public class MediaAttachView extends RelativeLayout {

    private ProgressWebImageView imageView;
    private ImageButton deleteButton;
    private ProgressBar progressBar;

    /**
     * Size limits are kept in pixels. They start at 250x204 dp in commonInit, and the setters
     * below take dp values and convert them.
     */
    private int mMaxWidth;
    private int mMaxHeight;

    public interface MediaAttachViewDelegate {
        void onImageClick(MediaAttachView mediaAttachView);
        void onDeleteButtonClick(MediaAttachView mediaAttachView);
        void onLoadComplete(MediaAttachView mediaAttachView);
    }

    private MediaAttachViewDelegate mDelegate;

    /**
     * Holds the server response from a successful uploadImage. It stays null before that and after
     * clearUploadedImage.
     */
    private ZensanexUploadedImage uploadedImage;

    public void clearUploadedImage() {
        this.uploadedImage = null;
    }


    public MediaAttachView(Context context) {
        super(context);
        commonInit(context);
    }

    public MediaAttachView(Context context, AttributeSet attrs) {
        super(context, attrs);
        commonInit(context);
    }

    public MediaAttachView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        commonInit(context);
    }

    /**
     * Builds the three children in code. The ids 10, 20 and 30 are needed because RelativeLayout
     * rules refer to siblings by id.
     */
    private void commonInit(Context context) {
        LayoutParams imageParams = new LayoutParams(
                ScreenUtils.getDP(context, 250),
                ScreenUtils.getDP(context, 204));
        imageParams.topMargin = ScreenUtils.getDP(context, 25.0F);
        imageParams.rightMargin = ScreenUtils.getDP(context, 15.0F);
        imageParams.addRule(ALIGN_PARENT_LEFT);
        imageParams.addRule(CENTER_VERTICAL);

        // Delete button sits on the top-right corner of the image (id 10)
        LayoutParams deleteParams = new LayoutParams(
                ScreenUtils.getDP(context, 27),
                ScreenUtils.getDP(context, 27));
        // Negative margins lift the button 25dp above the image's top edge and push it 12dp past
        // the image's right edge, so it overhangs the corner.
        deleteParams.topMargin = ScreenUtils.getDP(context, -25.0F);
        deleteParams.rightMargin = ScreenUtils.getDP(context, -12.0F);
        deleteParams.addRule(ALIGN_TOP, 10);
        deleteParams.addRule(ALIGN_RIGHT, 10);

        LayoutParams progressParams = new LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT
        );
        progressParams.addRule(CENTER_IN_PARENT);

        imageView = new ProgressWebImageView(context);
        // Must match the id in deleteParams' ALIGN_TOP and ALIGN_RIGHT rules, or the button loses
        // its anchor.
        imageView.setId(10);
        imageView.setLayoutParams(imageParams);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        imageView.setClickable(true);
        imageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mDelegate != null)
                    mDelegate.onImageClick(MediaAttachView.this);
            }
        });

        deleteButton = new ImageButton(context);
        deleteButton.setId(20);
        deleteButton.setLayoutParams(deleteParams);
        deleteButton.setImageResource(R.drawable.remove);
        // Stays hidden until an image finishes loading. The load paths show it and clear() hides
        // it again.
        deleteButton.setVisibility(INVISIBLE);
        deleteButton.setBackgroundDrawable(null);
        deleteButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mDelegate != null)
                    mDelegate.onDeleteButtonClick(MediaAttachView.this);
            }
        });

        progressBar = new ProgressBar(context);
        progressBar.setId(30);
        progressBar.setLayoutParams(progressParams);
        progressBar.setVisibility(INVISIBLE);

        mMaxWidth = ScreenUtils.getDP(context, 250);
        mMaxHeight = ScreenUtils.getDP(context, 204);

        // The progress bar is added last so it draws above the image.
        addView(imageView);
        addView(deleteButton);
        addView(progressBar);
    }

    /**
     * Fits by width only: width becomes min(bitmap width, mMaxWidth) and height follows the ratio,
     * with no height cap. For example, a 1000x500 bitmap with mMaxWidth 500 gives 500x250.
     */
    private ImageLoadingListener coverLoadingListener = new ImageLoadingListener() {
        @Override
        public void onLoadingStarted(String s, View view) {
            progressBar.setVisibility(VISIBLE);
        }

        @Override
        public void onLoadingFailed(String s, View view, FailReason failReason) {
            progressBar.setVisibility(INVISIBLE);
        }

        @Override
        public void onLoadingComplete(String s, View view, Bitmap bitmap) {

            progressBar.setVisibility(INVISIBLE);
            deleteButton.setVisibility(VISIBLE);
            if ( bitmap != null ) {
                float bitmapWidth = bitmap.getWidth();
                float bitmapHeight = bitmap.getHeight();
                float coverWidth;
                float coverHeight;

                if ( bitmapWidth < mMaxWidth ) {
                    coverWidth = bitmapWidth;
                } else {
                    coverWidth = mMaxWidth;
                }

                coverHeight = ( coverWidth / bitmapWidth ) * bitmapHeight;
                coverHeight = (int) coverHeight;
                MediaAttachView.this.setImageViewSize((int) coverWidth, (int) coverHeight);
                imageView.setImageBitmap(bitmap);
            }
            if ( mDelegate != null )
                mDelegate.onLoadComplete(MediaAttachView.this);
        }

        @Override
        public void onLoadingCancelled(String s, View view) {

            progressBar.setVisibility(INVISIBLE);

        }
    };

    /**
     * The callback is set before setUrl so the result cannot be missed. Only SUCCESS does
     * anything; on any other result the delete button stays hidden and the delegate is not told.
     */
    public void displayImage(String url) {
        imageView.setLoadingCallback(new IThreadCallback() {
            @Override
            public void onFinish(Object obj, ZensanexResponseType message) {
                if ( message == ZensanexResponseType.SUCCESS ) {
                    deleteButton.setVisibility(VISIBLE);

                    // Any URL ending in "gif" skips the Bitmap cast and resizing, and keeps the
                    // current box size.
                    if (!url.endsWith("gif")) {
                        Bitmap bm = (Bitmap) obj;
                        if (bm != null) {
                            float bmWidth = bm.getWidth();
                            float bmHeight = bm.getHeight();
                            float coverWidth;
                            float coverHeight;
                            // Width is fitted first, then height. For example, with limits
                            // 500x400, a 1000x1000 bitmap becomes 500x500 after the width pass and
                            // then 400x400 after the height pass.
                            if (bmWidth > mMaxWidth || bmHeight > mMaxHeight) {

                                // Scale down to fit the max width first, then the max height
                                if (bmWidth > mMaxWidth) {
                                    coverWidth = mMaxWidth;
                                    coverHeight = (int) ((coverWidth / bmWidth) * bmHeight);
                                } else {
                                    coverWidth = bmWidth;
                                    coverHeight = bmHeight;
                                }

                                if (coverHeight > mMaxHeight) {
                                    coverHeight = mMaxHeight;
                                    coverWidth = (int) ((coverHeight / bmHeight) * bmWidth);
                                }
                                MediaAttachView.this.setImageViewSize((int) coverWidth, (int) coverHeight);
                            } else {
                                // A smaller image gets its natural size only when the params are
                                // 0x0. Otherwise the existing box size is kept and FIT_XY
                                // stretches the image to it.
                                if (imageView.getLayoutParams().width == 0 &&
                                        imageView.getLayoutParams().height == 0) {
                                    MediaAttachView.this.setImageViewSize((int) bmWidth, (int) bmHeight);
                                }

                            }
                        }
                    }
                    if (mDelegate != null)
                        mDelegate.onLoadComplete(MediaAttachView.this);
                }
            }
        });
        imageView.setUrl(url);
    }

    /**
     * Runs synchronously, using the same width-only fit as the listener above. The bitmap must be
     * non-null because it is dereferenced at once. For example, a 200x100 image with mMaxWidth 500
     * keeps 200x100.
     */
    public void displayImage(Bitmap image) {
        float bitmapWidth = image.getWidth();
        float bitmapHeight = image.getHeight();
        float coverWidth;
        float coverHeight;

        if ( bitmapWidth < mMaxWidth ) {
            coverWidth = bitmapWidth;
        } else {
            coverWidth = mMaxWidth;
        }

        coverHeight = ( coverWidth / bitmapWidth ) * bitmapHeight;
        coverHeight = (int) coverHeight;
        MediaAttachView.this.setImageViewSize((int) coverWidth, (int) coverHeight);
        imageView.setImageBitmap(image);

        deleteButton.setVisibility(VISIBLE);

        if ( mDelegate != null)
            mDelegate.onLoadComplete(MediaAttachView.this);
    }

    /**
     * Changes the image view's layout params in place and does not request a layout, so the new
     * size takes effect at the next layout pass.
     */
    public void setImageViewSize(int width, int height) {
        LayoutParams imageParams = (LayoutParams) imageView.getLayoutParams();

        imageParams.width = width;
        imageParams.height = height;


    }

    public void setDelegate(MediaAttachViewDelegate mDelegate) {
        this.mDelegate = mDelegate;
    }

    /**
     * Leaves uploadedImage and the image box size as they are. Use clearUploadedImage to drop the
     * upload result.
     */
    public void clear() {
        imageView.setImageBitmap(null);
        deleteButton.setVisibility(INVISIBLE);
    }

    public ProgressWebImageView getImageView() {
        return imageView;
    }

    /**
     * Takes dp and stores pixels, while the getters return pixels.
     */
    public void setmMaxWidth(int mMaxWidth) {
        this.mMaxWidth = ScreenUtils.dp(mMaxWidth);
    }
    public void setmMaxHeight(int mMaxHeight) {
        this.mMaxHeight = ScreenUtils.dp(mMaxHeight);
    }

    public int getmMaxWidth() {
        return mMaxWidth;
    }

    public int getmMaxHeight() {
        return mMaxHeight;
    }


    /**
     * Zeroes only the bottom and left margins. The 25dp top and 15dp right margins from commonInit
     * remain.
     */
    public void clearMargins() {
        LayoutParams params = (LayoutParams) imageView.getLayoutParams();
        params.bottomMargin = 0;
        params.leftMargin = 0;
    }

    public void setImageScaleType(ImageView.ScaleType scaleType) {
        imageView.setScaleType(scaleType);
    }

    /**
     * Uploads first, then shows the local file. The displayImage call replaces this callback with
     * its own, so a displayImage call made while the upload is running would stop uploadedImage
     * from being set.
     */
    public void uploadImage(final String filepath) {
        imageView.setLoadingCallback(new IThreadCallback() {
            @Override
            public void onFinish(Object obj, ZensanexResponseType message) {
                if ( message == ZensanexResponseType.SUCCESS) {
                    deleteButton.setVisibility(VISIBLE);
                    uploadedImage = (ZensanexUploadedImage) obj;
                    displayImage("file://" + filepath);
                }
            }
        });
        imageView.upload(filepath);
    }

    public ZensanexUploadedImage getUploadedImage() {
        return uploadedImage;
    }
}
