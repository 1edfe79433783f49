/*
 * RelativeLayout base for sectioned-list views that remembers which IndexPath it shows.
 * SectionListView's adapter overwrites that path when it reuses a view for another position,
 * before passing the view to the client's factory.
 */
package me.zensanex.activity.views.sectionlistview.view;

import android.content.Context;
import android.widget.RelativeLayout;

import me.zensanex.activity.views.sectionlistview.model.IndexPath;

public class SectionListReusableView extends RelativeLayout {
    protected IndexPath indexPath;

    public SectionListReusableView(Context context, IndexPath indexPath) {
        super(context);
        this.indexPath = indexPath;
    }

    public IndexPath getIndexPath() {
        return indexPath;
    }

    public void setIndexPath(IndexPath indexPath) {
        this.indexPath = indexPath;
    }
}
