/*
 * Feeds profile activity entries into ProfileActivityView rows. The constructor copies any initial
 * entries, and uploadActivity appends more at the end; a null or empty list changes nothing in
 * either case.
 */
package me.zensanex.activity.profile.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

import me.zensanex.activity.profile.view.ProfileActivityView;
import me.zensanex.api.userProfile.ZensanexUserProfileActivity;
import me.zensanex.core.util.AppUtil;

public class ProfileActivityAdapter extends BaseAdapter {

    private List<ZensanexUserProfileActivity> list;

    public ProfileActivityAdapter(List<ZensanexUserProfileActivity> list) {
        this.list = new ArrayList<ZensanexUserProfileActivity>();
        if (list != null && !list.isEmpty())
            this.list.addAll(list);
    }

    /**
     * Appends after the existing entries and redraws only when something was actually added.
     */
    public void uploadActivity(List<ZensanexUserProfileActivity> list) {
        if (list != null && !list.isEmpty()) {
            this.list.addAll(list);

            AppUtil.crashOnNotMainThread();
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public ZensanexUserProfileActivity getItem(int i) {
        return list.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        // A recycled row is cast back to ProfileActivityView, so only views made by this adapter
        // may come back here; new views use the parent's context, and every row is rebound.
        ProfileActivityView v = (ProfileActivityView) convertView;
        if (v == null) {
            v = new ProfileActivityView(viewGroup.getContext());
        }
        v.bind(getItem(i));
        return v;
    }
}
