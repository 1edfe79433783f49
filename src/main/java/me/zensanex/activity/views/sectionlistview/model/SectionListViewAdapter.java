/*
 * Contract a client implements to feed a SectionListView: the section and row counts size the flat
 * list, and the two factories build or refill header and cell views from a recycled view (or null)
 * plus the item's IndexPath.
 */
package me.zensanex.activity.views.sectionlistview.model;

import android.content.Context;

import me.zensanex.activity.views.sectionlistview.view.SectionListCellView;
import me.zensanex.activity.views.sectionlistview.view.SectionListHeaderView;

public abstract class SectionListViewAdapter {
    public abstract boolean isEmpty();

    public abstract int numberOfRows(int section);

    public abstract int numberOfSections();

    public abstract SectionListCellView viewForCell(Context mContext, SectionListCellView convertCellView, IndexPath path);

    public abstract SectionListHeaderView viewForHeader(Context mContext, SectionListHeaderView convertHeaderView, IndexPath path);
}
