/*
 * Extends a list view to ask its listener for more data when the last row scrolls into view,
 * showing an optional footer while loading. The view listens to its own scroll events. onScroll
 * raises the loading flag and calls onShouldLoadData, and does not call it again until
 * setLoading(false) or hideFooterView clears the flag. Scroll-state changes report the start of a
 * finger scroll, and report any change in the first visible position once scrolling stops. A
 * separate onTouch method, fed by the caller, snaps the list per swipe when item scrolling is
 * enabled.
 */
package me.zensanex.activity.views.endlesslistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;

public class EndlessListView extends ListView implements AbsListView.OnScrollListener {
	private static final String TAG = EndlessListView.class.getSimpleName();
	private static final float PREFERRED_SELECTION_OFFSET_FROM_TOP = 0.33f;

	private boolean isLoading = false;

	private View footerView;
	private EndlessListViewListener endlessListViewListener = null;

	private boolean scrolling = false;
	private int firstVisiblePosition = 0;
	/**
	 * Compared with the current item count in onScroll; a load is only requested while the two
	 * differ.
	 */
	private int totalLoadedCount = 0;
	
	/**
	 * Position and y of the last down event, read by onTouch on the matching up event.
	 */
	private int before = -1;
	private float beforeY = -1;
	
	private boolean scrolledByItem = false;

	public EndlessListView(Context context) {
		super(context);
		setOnScrollListener(this);
	}

	public EndlessListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnScrollListener(this);
	}

	public EndlessListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setOnScrollListener(this);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if(getAdapter() == null || getAdapter().getCount() == 0) return;
		
		// A load is due when the last visible row reaches the end: 20 items with first visible 15
		// and 5 visible gives 20 >= 20.
		boolean loadMore = totalItemCount != totalLoadedCount && firstVisibleItem + visibleItemCount >= totalItemCount;

		// The isLoading flag stops repeated scroll callbacks from requesting data again until
		// loading is cleared.
		if (!isLoading & loadMore) {
			if(footerView != null) {
				// Removing before adding keeps the same footer view from being attached a second
				// time.
				removeFooterView(footerView);
				addFooterView(footerView, "footer", false);
			}
			setLoading(true);
			if (endlessListViewListener != null) {
				endlessListViewListener.onShouldLoadData();
			}
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		switch (scrollState) {
		case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
			scrolling = true;
			// The start position is taken when a finger scroll begins; a following fling keeps it.
			firstVisiblePosition = getFirstVisiblePosition();
			if (endlessListViewListener != null) {
				endlessListViewListener.onStartScroll();
			}
			break;
		case OnScrollListener.SCROLL_STATE_FLING:
			scrolling = true;
			break;
		case OnScrollListener.SCROLL_STATE_IDLE:
			// Reports only if a scroll ran and the first visible position changed, passing the new
			// position first and the old one second.
			if (scrolling) {
				int now = getFirstVisiblePosition();
				if (now != firstVisiblePosition) { // position changed since scroll start
					if (endlessListViewListener != null) {
						// diff: firstVisiblePosition -> now
						endlessListViewListener.onScrollItem(now, firstVisiblePosition);
					}
				}
			} 
			scrolling = false;
			break;
		}
	}
	
	/**
	 * Not an override, so the owner must pass touch events in; it returns false and never consumes
	 * them. With item scrolling on, an upward swipe scrolls to the next position unless the first
	 * visible row is already the last item. A downward swipe scrolls to the current first visible
	 * position, and an unchanged y does nothing.
	 */
	public boolean onTouch(MotionEvent event) {
		if(scrolledByItem) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				before = this.getFirstVisiblePosition();
				beforeY = event.getY();
				break;
			case MotionEvent.ACTION_UP:
				int now = this.getFirstVisiblePosition();
				float nowY = event.getY();
				if(nowY < beforeY) { // slide to top (bottom list) 
					int scrollTo = now;
					ListAdapter listAdapter = this.getAdapter();
					if (listAdapter != null) {
						// is bottom?
						if (now < listAdapter.getCount() - 1){
							scrollTo = now + 1;
						}
					}
					smoothScrollToPosition(scrollTo);		    
				} else if (nowY > beforeY) { // slide to bottom (top list) 
					int scrollTo = now;
					if (now > 0){
						scrollTo = now;
					}
					smoothScrollToPosition(scrollTo);
				}
				break;
			}
		}
		return false;
	}
	
	public void setScrolledByItem(boolean isScrolledByItem) {
		scrolledByItem = isScrolledByItem;
	}



	public void setLoadingView(int res) {
		LayoutInflater inflater = LayoutInflater.from(getContext());
		// Inflated with no parent and disabled, then added as a non-selectable footer.
		footerView = inflater.inflate(res, null);
		footerView.setEnabled(false);
		addFooterView(footerView, "footer", false);
	}

	public void hideFooterView() {
		// Clearing the loading flag lets the next scroll to the end request data again.
		removeFooterView(footerView);
		requestLayout();
		setLoading(false);
	}

	public void setLoading(boolean load) {
		this.isLoading = load;
	}

	public boolean isLoading() {
		return isLoading;
	}

	public EndlessListViewListener getEndlessListViewListener() {
		return endlessListViewListener;
	}

	public void setEndlessListViewListener(EndlessListViewListener endlessListViewListener) {
		this.endlessListViewListener = endlessListViewListener;
	}

	public boolean isScrolling() {
		return scrolling;
	}
}
