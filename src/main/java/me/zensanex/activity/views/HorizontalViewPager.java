/*
 * A ViewPager that wraps around at its ends. Its page listener jumps without animation from the
 * first page to the last, and from the last to the first, once scrolling comes to rest. The
 * isPagingEnabled flag gates touch handling: when it is true, the pager consumes no touch events
 * and swipes are blocked; when it is false, the normal ViewPager handling applies.
 */
package me.zensanex.activity.views;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/*
Carrousel
 */
public class HorizontalViewPager extends ViewPager {
	/**
	 * The default is false, so swiping works until setPagingEnabled(true) turns it off.
	 */
	private boolean isPagingEnabled = false;

	public HorizontalViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnPageChangeListener(new CircularPageListener(this));
	}

	public HorizontalViewPager (Context context) {
		super(context);
		setOnPageChangeListener(new CircularPageListener(this));
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return this.isPagingEnabled ? false : super.onTouchEvent(event);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		try {
			return this.isPagingEnabled ? false : super.onInterceptTouchEvent(event);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			return false;
		}
	}

	public void setPagingEnabled(boolean enabled) {
		this.isPagingEnabled = enabled;
	}

	private class CircularPageListener implements ViewPager.OnPageChangeListener {
		private ViewPager viewPager;
		private int currentPosition;
		private int scrollState;

		public CircularPageListener(ViewPager viewPager){
			this.viewPager = viewPager;
		}

		@Override
		public void onPageScrolled(int i, float v, int i2) {
		}

		@Override
		public void onPageSelected(int i) {
			currentPosition = i;
		}

		@Override
		public void onPageScrollStateChanged(int i) {
			// handleScrollState runs before scrollState is updated, so it sees the previous state;
			// reaching idle straight from settling therefore makes no jump.
			handleScrollState(i);
			scrollState = i;
		}

		private void handleScrollState(int state) {
			if (state == ViewPager.SCROLL_STATE_IDLE) {
				setNextItemIfNeeded();
			}
		}

		private void setNextItemIfNeeded() {
			if (!isScrollStateSettling()) {
				handleSetNextItem();
			}
		}

		private boolean isScrollStateSettling() {
			return scrollState == ViewPager.SCROLL_STATE_SETTLING;
		}

		private void handleSetNextItem() {
			// Example: with 5 pages, resting on page 0 jumps to page 4, and resting on page 4
			// jumps to page 0, without a smooth scroll.
			final int lastPosition = viewPager.getAdapter().getCount() - 1;
			if (currentPosition == 0) {
				viewPager.setCurrentItem(lastPosition, false);
				HorizontalViewPager.this.invalidate();
			} else if (currentPosition == lastPosition) {
				viewPager.setCurrentItem(0, false);
				HorizontalViewPager.this.invalidate();
			}
		}
	}
}
