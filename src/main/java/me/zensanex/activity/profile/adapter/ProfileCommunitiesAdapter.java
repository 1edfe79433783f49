/*
 * Shows communities as ProfileCommunityView rows, each with an optional badge looked up by hub id.
 * updateHubList replaces both the hub list and the id-to-badge map and redraws, and getView
 * rebinds each row from the two.
 */
package me.zensanex.activity.profile.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.zensanex.activity.profile.view.ProfileCommunityView;
import me.zensanex.api.hub.ZensanexHub;
import me.zensanex.api.userProfile.ZensanexUserProfileBadge;

public class ProfileCommunitiesAdapter extends BaseAdapter {

    private final List<ZensanexHub> zensanexHubList = new ArrayList<>();
    /**
     * Maps hub id to that hub's badge; a hub with no entry is bound with null.
     */
    private final Map<String, ZensanexUserProfileBadge> statusMap = new HashMap<>();

    @Override
    public int getCount() {
        return zensanexHubList.size();
    }

    @Override
    public ZensanexHub getItem(int position) {
        return zensanexHubList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        ZensanexHub hub = getItem(position);
        ProfileCommunityView profileCommunityView;
        if (convertView == null) {
            profileCommunityView = new ProfileCommunityView(viewGroup.getContext());
        } else {
            profileCommunityView = (ProfileCommunityView) convertView;
        }

        profileCommunityView.bindData(hub, statusMap.get(hub.getId()));
        return profileCommunityView;
    }

    /**
     * Both collections are cleared before copying, so nothing survives from an earlier call; a map
     * entry for a hub not in the list is kept but not read by getView.
     */
    public void updateHubList(List<ZensanexHub> hubList, Map<String, ZensanexUserProfileBadge> statusMap) {
        zensanexHubList.clear();
        this.statusMap.clear();

        zensanexHubList.addAll(hubList);
        this.statusMap.putAll(statusMap);
        notifyDataSetChanged();
    }
}
