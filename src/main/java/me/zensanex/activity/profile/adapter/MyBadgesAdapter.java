/*
 * Shows badge images in a list, each row loading its picture from a URL. setData replaces the
 * badges and the locked flag together and redraws. getView then uses every badge's locked image
 * URL when the flag is set and its normal URL otherwise.
 */
package me.zensanex.activity.profile.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

import me.zensanex.R;
import me.zensanex.activity.views.urlimageview.URLImageView;
import me.zensanex.api.userProfile.ZensanexUserProfileBadge;
import me.zensanex.core.util.AppUtil;

public class MyBadgesAdapter extends BaseAdapter {
    private List<ZensanexUserProfileBadge> badgeList = new ArrayList<ZensanexUserProfileBadge>();
    private boolean isLocked;

    @Override
    public int getCount() {
        return (badgeList != null) ? badgeList.size() : 0;
    }

    @Override
    public ZensanexUserProfileBadge getItem(int i) {
        return (badgeList != null) ? badgeList.get(i) : null;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    /**
     * Copies the given badges into the adapter's own list; a null list makes addAll throw.
     */
    public void setData(List<ZensanexUserProfileBadge> badgeList, boolean isLocked) {
        this.badgeList.clear();
        this.badgeList.addAll(badgeList);
        this.isLocked = isLocked;

        AppUtil.crashOnNotMainThread();
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        MyBadgeHolder holder;

        // Inflates the row once and keeps its image view in a holder in the tag for reuse.
        if (view == null) {
            view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.profile_badges_item, null);

            holder = new MyBadgeHolder();
            holder.badgeImage = (URLImageView) view.findViewById(R.id.badgesImage);

            view.setTag(holder);
        } else
            holder = (MyBadgeHolder) view.getTag();

        ZensanexUserProfileBadge badge = getItem(position);

        // Each bind points the image at the current badge's URL, so a recycled row is not left
        // with the previous badge's address.
        holder.badgeImage.loadBitmapFromURL(isLocked ? badge.getLockedUrl() : badge.getUrl());
        return view;
    }

    private class MyBadgeHolder {
        private URLImageView badgeImage;
    }
}
