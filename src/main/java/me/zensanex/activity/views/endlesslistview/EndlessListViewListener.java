/*
 * Callbacks for loading more rows, scroll start, and position changes after scrolling.
 */
package me.zensanex.activity.views.endlesslistview;

public interface EndlessListViewListener {
	void onShouldLoadData();
	void onStartScroll();
	void onScrollItem(int newPosition, int oldPosition);
}
