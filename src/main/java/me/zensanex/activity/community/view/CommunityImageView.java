/*
 * Shows a community post whose first photo is drawn at full screen width, below the content that
 * the parent text view binds. bindData sizes the image from the photo's aspect ratio and loads its
 * URL. It also wires a click that hands the post's whole image list to the OnImageClickListener
 * set through setOnImageClickListener.
 */
package me.zensanex.activity.community.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import me.zensanex.R;
import me.zensanex.activity.views.urlimageview.ProgressWebImageView;
import me.zensanex.api.post.ZensanexPostPhoto;
import me.zensanex.api.stream.ZensanexStreamPost;
import me.zensanex.core.ScreenUtils;

public class CommunityImageView extends CommunityTextView {

    //============================================================================================
    // Members
    //============================================================================================

    protected ProgressWebImageView imageView = (ProgressWebImageView) findViewById(R.id.imageView);
    protected OnImageClickListener onImageClickListener;

    //============================================================================================
    // Constructor
    //============================================================================================

    public CommunityImageView(Context context) {
        super(context);
    }

    @Override
    public void bindData(final ZensanexStreamPost post) {
        super.bindData(post);

        // For a post without images, the image view gets no new size, URL or click handler here.
        if (post.getImageList().size() > 0) {
            ZensanexPostPhoto photo = post.getFirstImage();


            int width = ScreenUtils.getScreenWidth();
            // The height keeps the photo's aspect ratio at screen width: a 1080-pixel screen and
            // an 800x600 photo give 1080 / 800 * 600 = 810. A photo width of 0 falls back to a
            // square of screen width.
            int height = photo.getWidth() > 0 ? (int) ((float) width / photo.getWidth() * photo.getHeight()) : width;

            ViewGroup.LayoutParams imageViewParams = imageView.getLayoutParams();
            imageViewParams.width = width;
            imageViewParams.height = height;

            imageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is read at click time, so one set after binding still takes
                    // effect.
                    if (onImageClickListener != null)
                        onImageClickListener.onClick(post.getImageList());
                }
            });

            imageView.setUrl(photo.getUrl());
        }
    }

    //============================================================================================
    // Helpers
    //============================================================================================

    @Override
    public int layoutId() {
        return R.layout.community_post_image_layout;
    }

    public void setOnImageClickListener(OnImageClickListener onImageClickListener) {
        this.onImageClickListener = onImageClickListener;
    }

    //============================================================================================
    // Callback
    //============================================================================================

    public interface OnImageClickListener {
        void onClick(List<ZensanexPostPhoto> imageList);
    }

}
