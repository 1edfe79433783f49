/*
 * Backs the explore list of hubs. It reuses HubListView rows and binds each one with the subscribe
 * and unsubscribe listeners given at construction; the unsubscribe listener may be null, and the
 * row allows for that. The list changes only through addList, addHub and removeHub, and each of
 * these calls notifyDataSetChanged.
 */
package me.zensanex.activity.explore.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

import me.zensanex.activity.explore.view.HubListView;
import me.zensanex.api.hub.ZensanexHub;

public class ExploreHubsListAdapter extends BaseAdapter {
    protected List<ZensanexHub> hubs = new ArrayList<ZensanexHub>();
    protected Context context;
    protected HubListView.SubscribeListener subscribeListener;
    private HubListView.UnSubscribeListener unSubscribeListListener;

    public ExploreHubsListAdapter(Context context, HubListView.SubscribeListener subscribeListener, HubListView.UnSubscribeListener unSubscribeListListener) {
        this.context = context;
        this.subscribeListener = subscribeListener;
        this.unSubscribeListListener = unSubscribeListListener;

    }

    @Override
    public int getCount() {
        return hubs.size();
    }
    @Override
    public Object getItem(int i) {
        return hubs.get(i);
    }
    @Override
    public long getItemId(int i) {
        // The id is the position, so prepending with addHub moves every existing hub's id up by
        // one.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // A null view means there is no recycled row; any recycled view is assumed to be a
        // HubListView because this adapter creates only those.
        if (view == null) {
            view = new HubListView(context);
        }
        ((HubListView) view).bindData(hubs.get(i), subscribeListener, unSubscribeListListener);

        return view;
    }

    /**
     * shouldClear true replaces the contents, and false appends: 3 hubs plus addList of 2 hubs
     * with false gives 5.
     */
    public void addList(List<ZensanexHub> hubList, boolean shouldClear) {
        if (shouldClear) {
            hubs.clear();
        }

        hubs.addAll(hubList);
        notifyDataSetChanged();
    }

    public void removeHub(ZensanexHub hub) {
        // Removal relies on ZensanexHub.equals. A hub that is not in the list still triggers a
        // refresh.
        hubs.remove(hub);
        notifyDataSetChanged();
    }

    public void addHub(ZensanexHub hub) {
        // Index 0 puts a newly added hub at the top of the list.
        hubs.add(0, hub);
        notifyDataSetChanged();
    }
}
