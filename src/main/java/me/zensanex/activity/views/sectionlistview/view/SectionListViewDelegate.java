/*
 * Receives taps routed by SectionListView, split into header or cell and short or long; the
 * long-press methods return whether the press was consumed, and their view argument may be null.
 */
package me.zensanex.activity.views.sectionlistview.view;

import me.zensanex.activity.views.sectionlistview.model.IndexPath;

public interface SectionListViewDelegate {

    void onCellClick(SectionListCellView cellView, IndexPath indexPath);

    boolean onCellLongClick(SectionListCellView cellView, IndexPath indexPath);

    void onHeaderClick(SectionListHeaderView headerView, IndexPath indexPath);

    boolean onHeaderLongClick(SectionListHeaderView headerView, IndexPath indexPath);
}
