/*
 * Section header view with nothing beyond the reusable base; its type alone lets SectionListView
 * tell headers from cells.
 */
package me.zensanex.activity.views.sectionlistview.view;

import android.content.Context;

import me.zensanex.activity.views.sectionlistview.model.IndexPath;

public class SectionListHeaderView extends SectionListReusableView {
    public SectionListHeaderView(Context context, IndexPath indexPath) {
        super(context, indexPath);
    }
}
