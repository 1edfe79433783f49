/*
 * Lists categories as MoveTopicView rows for choosing where a topic goes, passing each row the
 * current category id and whether it is the checked row. Rows still trigger loading more through
 * loadMoreIfNeed.
 */
package me.zensanex.activity.communityold.datasource.category;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import me.zensanex.activity.communityold.topic.view.MoveTopicView;
import me.zensanex.api.community.ZensanexCommunityCategory;
import me.zensanex.core.util.AppUtil;

public class MoveTopicAdapter extends CategoryAdapter {
    private String categoryId;
    private int checkedPosition; // Last checked position
    /**
     * Stays false until checkedPosition is first called, so row 0 is not marked because of the
     * default position value.
     */
    private boolean isChecked;

    public MoveTopicAdapter(Context context, List<ZensanexCommunityCategory> categoryList, String categoryId) {
        super(context, categoryList);
        this.categoryId = categoryId;
    }

    public void checkedPosition(int position) {
        checkedPosition = position;
        isChecked = true;

        AppUtil.crashOnNotMainThread();
        notifyDataSetChanged();
    }

    @Override
    public int getViewTypeCount() {
        // Every row is a MoveTopicView, so one view type is enough for recycling.
        return 1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        loadMoreIfNeed(position);

        MoveTopicView view = (MoveTopicView) convertView;
        ZensanexCommunityCategory zensanexCategory = getItem(position);

        if (view == null) {
            // New rows take the parent's context rather than the adapter's.
            view = new MoveTopicView(parent.getContext());
        }

        view.bindData(
                zensanexCategory,
                categoryId,
                isChecked && position == checkedPosition
        );

        return view;
    }
}
