/*
 * Shows a store-update post as a horizontally paged gallery of products with a dot indicator
 * beneath it. The constructor styles the indicator and attaches the page listener. Each bindData
 * builds a new adapter over the post's product list and returns both the pager and the indicator
 * to the first page.
 */
package me.zensanex.activity.feed.view;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import me.zensanex.R;
import me.zensanex.activity.feed.view.update.StoreUpdateView;
import me.zensanex.activity.views.CirclePageIndicator;
import me.zensanex.api.stream.ZensanexStreamPost;
import me.zensanex.api.stream.ZensanexStreamStoreUpdate;
import me.zensanex.core.ScreenUtils;

public class FeedPostStoreUpdate extends FeedPostTextView {
	public static final int FEED_STORE_UPDATE_ACTION_CLICK = 1234321;
	/**
	 * Only page selection matters here; it keeps the indicator dots in step with swipes.
	 */
	private ViewPager.OnPageChangeListener onChangePosition = new ViewPager.OnPageChangeListener() {
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int position) {
			pageIndicator.setCurrentItem(position);
		}

		@Override
		public void onPageScrollStateChanged(int state) {
		}
	};

	private ViewPager galleryPager;
	private CirclePageIndicator pageIndicator;

	public FeedPostStoreUpdate(Context context) {
		super(context);

		galleryPager = (ViewPager) findViewById(R.id.galleryPager);
		pageIndicator = (CirclePageIndicator) findViewById(R.id.circleIndicator);
		// Gives the indicator 16 dp of padding on every side and a 1 dp stroke.
		final int padding = ScreenUtils.dp(16);
		pageIndicator.setStrokeWidth(ScreenUtils.dp(1));
		pageIndicator.setStrokeColor(getResources().getColor(R.color.feed_update_circle_indicator_stroke_color));
		pageIndicator.setFillColor(getResources().getColor(R.color.feed_update_circle_indicator_fill_color));
		pageIndicator.setCentered(true);
		pageIndicator.setOrientation(LinearLayout.HORIZONTAL);
		pageIndicator.setRadius(8);
		pageIndicator.setPadding(padding, padding, padding, padding);
		galleryPager.setOnPageChangeListener(onChangePosition);
		galleryPager.setPageMargin((int) getResources().getDimension(R.dimen.feed_zensanex_update_gallery_margin));
	}

	@Override
	public void bindData(ZensanexStreamPost post) {
		super.bindData(post);
		// Dots are counted only for two or more products; a single product or a missing store
		// update gives a count of 0. A present store update must have a non-null product list.
		pageIndicator.setCount(post.getStoreUpdate() != null && post.getStoreUpdate().getProductList().size() > 1 ? post.getStoreUpdate().getProductList().size() : 0);
		galleryPager.setAdapter(new StoreUpdateAdapter(post.getStoreUpdate()));
		// A rebound row starts again at the first product.
		pageIndicator.setCurrentItem(0);
		galleryPager.setCurrentItem(pageIndicator.getCurrentPage());
	}

	@Override
	public int layoutId() {
		return R.layout.feed_post_community_update_layout;
	}

	/**
	 * Builds a StoreUpdateView for each page as the pager asks for it and removes it when the
	 * pager discards that page; each page key is the view itself, so isViewFromObject compares by
	 * identity.
	 */
	private class StoreUpdateAdapter extends PagerAdapter {

		private ZensanexStreamStoreUpdate zensanexStreamStoreUpdate;

		public StoreUpdateAdapter(ZensanexStreamStoreUpdate zensanexStreamStoreUpdate) {
			this.zensanexStreamStoreUpdate = zensanexStreamStoreUpdate;
		}

		@Override
		public int getCount() {
			// A missing store update yields an empty pager, so instantiateItem is never reached
			// with a null update.
			return zensanexStreamStoreUpdate != null ? zensanexStreamStoreUpdate.getProductList().size() : 0;
		}

		@Override
		public Object instantiateItem(ViewGroup collection, int position) {
			StoreUpdateView storeUpdateView = new StoreUpdateView(getContext());
			storeUpdateView.bind(zensanexStreamStoreUpdate.getProductList().get(position));
			collection.addView(storeUpdateView, 0);
			return storeUpdateView;
		}

		@Override
		public void destroyItem(ViewGroup collection, int position, Object view) {
			collection.removeView((StoreUpdateView) view);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
	}
}
