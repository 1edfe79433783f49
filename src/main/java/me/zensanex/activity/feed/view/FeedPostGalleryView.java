/*
 * Shows a feed post's photos in a mosaic grid below the inherited text content, with a premium
 * overlay that the user can swipe to unlock. The view is both the data source and the delegate of
 * its MosaicView. bindData limits the photo count, builds a section layout for that count and
 * sizes the mosaic and the overlay. reloadData then makes the mosaic call getSectionCount,
 * getItemCountInSection and getView to fill itself. Taps return through onItemClick and reach the
 * registered FeedPostImageClickListener only while the overlay is hidden.
 */
package me.zensanex.activity.feed.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Paint;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.os.Build;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.util.List;

import me.zensanex.R;
import me.zensanex.activity.feed.listener.FeedPostImageClickListener;
import me.zensanex.activity.feed.view.mosaic.MosaicView;
import me.zensanex.activity.feed.view.mosaic.MosaicViewDataSource;
import me.zensanex.activity.feed.view.mosaic.MosaicViewFlowLayout;
import me.zensanex.activity.views.urlimageview.ProgressWebImageView;
import me.zensanex.api.post.ZensanexPostPhoto;
import me.zensanex.api.stream.ZensanexStreamPost;
import me.zensanex.core.ScreenUtils;
import me.zensanex.core.controller.ProfileController;
import me.zensanex.core.util.AppUtil;

public class FeedPostGalleryView extends FeedPostTextView implements MosaicViewDataSource,MosaicView.MosaicViewDelegate {

	/**
	 * The number of photos laid out, which bindData limits to 10.
	 */
	private int                              totalNumberOfPhotos;
	protected MosaicView mosaicView;
	private MosaicViewFlowLayout.MosaicViewConfigure configure;
	private ShapeDrawable                    borderDrawable;
    private FeedPostImageClickListener onFeedPostGalleryViewListener;
    private int mWidth = 0;
    /**
     * Becomes true once tryToUnlock accepts a completed swipe.
     */
    private volatile boolean unlocked;

    public FeedPostGalleryView(Context context) {
		super(context);

        mosaicView = (MosaicView) findViewById(R.id.mosaicView);

		this.borderDrawable = new ShapeDrawable(new RectShape());
		this.borderDrawable.getPaint().setColor(context.getResources().getColor(R.color.feed_gallery_border_color));
		this.borderDrawable.getPaint().setStyle(Paint.Style.STROKE);
		this.borderDrawable.getPaint().setStrokeWidth(ScreenUtils.dp(1));

        // Starts with zero sections, so the mosaic lays out nothing until bindData builds a
        // configure for a real photo count.
        this.configure = new MosaicViewFlowLayout.MosaicViewConfigure(0, new int[]{});
        mWidth = ScreenUtils.getScreenWidth();
        // The content width is the screen width minus this view's left and right padding.
        mWidth -= getPaddingLeft() + getPaddingRight();
        this.mosaicView.setContentWidth(mWidth);
        // Until a post is bound, the mosaic is a square of that width.
        this.mosaicView.setContentHeight(mWidth);
        mosaicView.setDelegate(this);
        mosaicView.setDataSource(this);

	}

	@Override
	public void bindData(final ZensanexStreamPost post) {
		super.bindData(post);

        final int maxItem = 10;
        List<ZensanexPostPhoto> postImageList;
        if (post.getImageList() != null && !(postImageList = post.getImageList()).isEmpty()) {
            // Posts with more than 10 photos show only the first 10: 14 photos give 10 and 3 give
            // 3.
            totalNumberOfPhotos = postImageList.size() <= maxItem ? postImageList.size() : maxItem;

            this.configure = MosaicViewFlowLayout.create(totalNumberOfPhotos);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mosaicView.getLayoutParams();
            RelativeLayout.LayoutParams params1 = (RelativeLayout.LayoutParams) premiumOverlayView.getLayoutParams();

            // A single photo keeps its aspect ratio at full width. For example, a width of 1000
            // and an 800x600 photo give a height of 750.
            if (totalNumberOfPhotos == 1){
                ZensanexPostPhoto zensanexPostPhoto = postImageList.get(0);
                int mHeight = getMediaHeight(mWidth, zensanexPostPhoto);
                mosaicView.setContentWidth(mWidth);
                mosaicView.setContentHeight(mHeight);
                params.width = mWidth;
                params.height = mHeight;
            } else {
                params.width = mWidth;
                params.height = mWidth;
                mosaicView.setContentWidth(mWidth);
                mosaicView.setContentHeight(mWidth);
            }

            mosaicView.setLayoutParams(params);
            mosaicView.reloadData();

            // The overlay takes exactly the mosaic's size so that it covers every photo.
            params1.width = params.width;
            params1.height = params.height;
            premiumOverlayView.setLayoutParams(params1);

        }
        // Runs even when the post has no photos, so the overlay is bound for every post.
        bindOverlayIfNeed(post, swipeEndedListener);
	}

    private UnlockSeekBar.OnSwipeEndedListener swipeEndedListener = new UnlockSeekBar.OnSwipeEndedListener() {
        @Override
        public void onSwipeEnded() {
            if (onTryUnlockPostListener != null) {
                // The price is taken as an absolute value, so a negative stored coin amount still
                // compares as a cost.
                int postPrice = Math.abs(post.getInfo().getCoins());
                // A balance below the price moves the slider back to 0, but tryToUnlock is still
                // called next and decides the result.
                if (ProfileController.sharedInstance().getProfile().getCoins() < postPrice
                        && unlockSeekBar != null) {
                    unlockSeekBar.setProgress(0);
                }
                if (onTryUnlockPostListener.tryToUnlock(post)) {
                    hideUnlockSeekBarWithAnimation();
                    unlocked = true;
                } else if (unlockSeekBar != null) {
                    unlockSeekBar.setProgress(0);
                }
            }
        }
    };

    /**
     * Scales the photo to the given width. Width 1000 and an 800x600 photo give a ratio of 1.25
     * and a height of 750. A photo without a positive width falls back to a square of the given
     * width.
     */
    private int getMediaHeight(float width, ZensanexPostPhoto imageList) {
        if (imageList.getWidth() <= 0) {
            return (int) width;
        }
        float ratio = width / imageList.getWidth();
        float imageHeight = ratio * imageList.getHeight();
        return (int) imageHeight;
    }

    @Override
	public int layoutId() {
		return R.layout.feed_post_gallery_layout;
	}

	@Override
	public int getSectionCount() {
		return configure.getNumberOfSections();
	}

	@Override
	public int getItemCountInSection(int section) {
		// Reads this section's row count from the configure built for the current photo count.
		return configure.getNumberOfRowsInSections()[section];
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	@SuppressWarnings("deprecation")
	@Override
	public View getView(MosaicView mosaicView, int position) {
		ProgressWebImageView imgUrl = new ProgressWebImageView(getContext());
		imgUrl.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // Each tile is capped at one third of the mosaic's content width on both sides.
        imgUrl.setMaxWidth(mosaicView.getContentWidth()/3);
        imgUrl.setMaxHeight(mosaicView.getContentWidth()/3);
        imgUrl.setFocusable(false);
        imgUrl.setFocusableInTouchMode(false);
		// View.setBackground exists only from API 16 (Jelly Bean), so older devices use the
		// deprecated setBackgroundDrawable.
		if (!AppUtil.hasJellyBean()) {
			imgUrl.setBackgroundDrawable(borderDrawable);
		} else {
			imgUrl.setBackground(borderDrawable);
		}
		// The mosaic position is used directly as an index into the bound post's image list.
		imgUrl.setUrl(post.getImageList().get(position).getUrl());
		return imgUrl;
	}
	
	@Override
	public View getUnderlayView() {
		return this.mosaicView;
	}
	
	@Override
	public int getHorizontalPadding() {
		// Tiles are separated by 2.5 dp both horizontally and vertically.
		return ScreenUtils.getDP(getContext(), 2.5f);
	}
	
	@Override
	public int getVerticalPadding() {
		return ScreenUtils.getDP(getContext(), 2.5f);
	}

    public void setOnFeedPostGalleryViewListener(FeedPostImageClickListener onFeedPostGalleryViewListener){
        this.onFeedPostGalleryViewListener = onFeedPostGalleryViewListener;
    }

    /**
     * Forwards the click with this view as the source and does nothing when no listener is set or
     * while the premium overlay shows (a locked post's photos open only once it is unlocked).
     */
    @Override
    public void onItemClick(MosaicView parentGridView, View view, int position) {
        if (onFeedPostGalleryViewListener != null && premiumOverlayView.getVisibility() != VISIBLE){
            onFeedPostGalleryViewListener.onGalleryItemClickListener(this, view, position);
        }
    }
}
