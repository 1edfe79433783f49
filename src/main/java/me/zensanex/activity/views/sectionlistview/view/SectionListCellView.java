/*
 * Row cell view of a sectioned list; it carries its IndexPath and a protected TextView field that
 * this class leaves unset.
 */
package me.zensanex.activity.views.sectionlistview.view;

import android.content.Context;
import android.widget.TextView;

import me.zensanex.activity.views.sectionlistview.model.IndexPath;

public class SectionListCellView extends SectionListReusableView {
    protected TextView textView;

    public SectionListCellView(Context context, IndexPath indexPath) {
        super(context, indexPath);
    }
}
