/*
 * Shows only the first-level replies of a topic: each reply is a header section with zero rows, so
 * no child rows or load-more rows appear. Headers are built as in MessageAdapter. viewForCell
 * returns null because with zero rows there is never a cell to build.
 */
package me.zensanex.activity.communityold.datasource.message;

import android.content.Context;

import me.zensanex.activity.feed.detail.view.FirstLevelCommentView;
import me.zensanex.activity.fragment.BaseFragment;
import me.zensanex.activity.views.sectionlistview.model.IndexPath;
import me.zensanex.activity.views.sectionlistview.view.SectionListCellView;
import me.zensanex.activity.views.sectionlistview.view.SectionListHeaderView;

@Deprecated
public class PhotoMessageAdapter extends MessageAdapter {
    private static final String TAG = PhotoMessageAdapter.class.getSimpleName();

    public PhotoMessageAdapter(BaseFragment fragment, Context context) {
        super(fragment, context);
    }

    @Override
    public int numberOfSections() {
        return listDataHeader.size();
    }

    @Override
    public int numberOfRows(int section) {
        // Zero rows hides every child reply and the load-more row, whatever children are loaded.
        return 0;
    }

    @Override
    public SectionListHeaderView viewForHeader(Context context, SectionListHeaderView convertView, IndexPath indexPath) {
        FirstLevelCommentView itemView = (FirstLevelCommentView) convertView;

        if (itemView == null) {
            itemView = new FirstLevelCommentView(context, indexPath);
        }
        itemView.bind(listDataHeader.get(indexPath.getSection()), fragment);

        return itemView;
    }

    @Override
    public SectionListCellView viewForCell(Context context, SectionListCellView convertView, IndexPath indexPath) {
        return null;
    }
}
