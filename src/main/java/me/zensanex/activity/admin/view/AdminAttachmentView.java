/*
 * Shows one picked image as a small removable thumbnail: a fixed 80dp frame holding a 60dp image
 * box, with a delete badge on the box's top-right corner. An image arrives either as a Bitmap or
 * as a local file path that ProgressWebImageView loads. Both routes resize the image box to fit
 * the picture, reveal the delete badge and notify the delegate. The delegate also receives
 * delete-badge clicks, and clear() empties the image while keeping the stored path.
 */
package me.zensanex.activity.admin.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import me.zensanex.R;
import me.zensanex.activity.views.urlimageview.ProgressWebImageView;
import me.zensanex.api.response.ZensanexResponseType;
import me.zensanex.core.ScreenUtils;
import me.zensanex.core.utils.IThreadCallback;

public class AdminAttachmentView extends RelativeLayout {

    private ImageView deleteButton;
    private ProgressWebImageView attachment;
    private String attachmentPath;
    /**
     * The widest the image box may become, in pixels; init sets it to 60dp.
     */
    private int mMaxSize;

    private MediaAttachViewDelegate mDelegate;

    /**
     * Only completion does any work here; start, failure and cancel are ignored.
     */
    private ImageLoadingListener coverLoadingListener = new ImageLoadingListener() {
        @Override
        public void onLoadingStarted(String imageUri, View view) {

        }

        @Override
        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

        }

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            // The badge is shown even when the bitmap is null, and the delegate is still told that
            // loading finished.
            deleteButton.setVisibility(View.VISIBLE);
            if (loadedImage != null) {
                float w = loadedImage.getWidth();
                float h = loadedImage.getHeight();
                // Width is capped at mMaxSize and height is scaled by the same factor. With
                // mMaxSize at 120px, a 240x180 bitmap becomes 120x90, while a 100x50 bitmap keeps
                // its size. The height is truncated to a whole pixel.
                float f = (w < mMaxSize) ? w : mMaxSize;
                float coverHeight = (int) ((f / w) * h);

                setImageViewSize((int) f, (int) coverHeight);
                attachment.setImageBitmap(loadedImage);
            }

            if (mDelegate != null) {
                mDelegate.onLoadComplete(AdminAttachmentView.this);
            }
        }

        @Override
        public void onLoadingCancelled(String imageUri, View view) {

        }
    };

    public AdminAttachmentView(Context context) {
        super(context);
        init(context);
    }

    public AdminAttachmentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public AdminAttachmentView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        LayoutParams generalParams = new LayoutParams(
                ScreenUtils.dp(80),
                ScreenUtils.dp(80)
        );
        generalParams.leftMargin = ScreenUtils.dp(10);
        setLayoutParams(generalParams);

        mMaxSize = ScreenUtils.dp(60);
        attachment = new ProgressWebImageView(context);
        // The fixed id lets the delete badge align to this view through ALIGN_TOP and ALIGN_RIGHT
        // below.
        attachment.setId(10);
        LayoutParams attachmentViewParams = new LayoutParams(
                ScreenUtils.dp(60),
                ScreenUtils.dp(60)
        );
        // -1 is RelativeLayout.TRUE, the value that subject-less rules such as CENTER_IN_PARENT
        // expect.
        attachmentViewParams.addRule(CENTER_IN_PARENT, -1);
        attachment.setScaleType(ImageView.ScaleType.CENTER_CROP);
        attachment.setLayoutParams(attachmentViewParams);

        deleteButton = new ImageView(context);
        deleteButton.setImageResource(R.drawable.ico_admin_remove_attachment);
        deleteButton.setScaleType(ImageView.ScaleType.FIT_XY);
        LayoutParams deleteButtonParams = new LayoutParams(
                ScreenUtils.getDP(context, 17),
                ScreenUtils.getDP(context, 17)
        );
        // Negative margins push the badge up and to the right, so it overhangs the image's corner.
        deleteButtonParams.topMargin = ScreenUtils.getDP(context, -5.0F);
        deleteButtonParams.rightMargin = ScreenUtils.getDP(context, -8.0F);
        deleteButtonParams.addRule(ALIGN_TOP, 10);
        deleteButtonParams.addRule(ALIGN_RIGHT, 10);
        deleteButton.setLayoutParams(deleteButtonParams);
        deleteButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mDelegate != null) {
                    mDelegate.onDeleteButtonClick(AdminAttachmentView.this);
                }
            }
        });

        addView(attachment);
        addView(deleteButton);
    }

    /**
     * image must be non-null. It is sized with the same capping rule as the loader path.
     */
    public void displayImage(Bitmap image) {
        float w = image.getWidth();
        float h = image.getHeight();
        float f = (w < mMaxSize) ? w : mMaxSize;
        float coverHeight = (int) ((f / w) * h);

        setImageViewSize((int) f, (int) coverHeight);
        attachment.setImageBitmap(image);
        deleteButton.setVisibility(View.VISIBLE);

        if (mDelegate != null) {
            mDelegate.onLoadComplete(AdminAttachmentView.this);
        }
    }

    public void displayImage(String url) {
        attachmentPath = url;
        final String filepath = "file://" + url;
        attachment.setLoadingCallback(new IThreadCallback() {
            @Override
            public void onFinish(Object result, ZensanexResponseType message) {
                // Only a successful load reaches the completion logic. On failure the badge stays
                // as it was and the delegate is not called.
                if (message == ZensanexResponseType.SUCCESS) {
                    coverLoadingListener.onLoadingComplete(filepath, attachment, (Bitmap) result);
                }
            }
        });
        attachment.setUrl(filepath);
    }

    public void setImageViewSize(int width, int height) {
        // Edits the image box's existing layout params in place; requestLayout then applies the
        // new size.
        LayoutParams imageParams = (LayoutParams) attachment.getLayoutParams();
        imageParams.width = width;
        imageParams.height = height;
        attachment.requestLayout();
    }

    public void setDelegate(MediaAttachViewDelegate delegate) {
        this.mDelegate = delegate;
    }

    public void clear() {
        attachment.setImageBitmap(null);
        deleteButton.setVisibility(View.INVISIBLE);
    }

    public String getAttachmentPath() {
        return attachmentPath;
    }

    public interface MediaAttachViewDelegate {
        void onLoadComplete(AdminAttachmentView view);

        void onDeleteButtonClick(AdminAttachmentView view);

        void onImageClick(AdminAttachmentView view);
    }
}
