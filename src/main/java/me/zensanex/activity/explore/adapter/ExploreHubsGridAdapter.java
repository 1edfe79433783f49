/*
 * Backs a grid of hubs. It keeps its own list of hubs, reuses HubGridLoginView cells and binds
 * each hub to the single subscribe listener passed at construction. Callers change the list only
 * through addList, addHub and removeHub, and each of these calls notifyDataSetChanged so the grid
 * redraws.
 */
package me.zensanex.activity.explore.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

import me.zensanex.activity.explore.view.HubGridLoginView;
import me.zensanex.api.hub.ZensanexHub;

public class ExploreHubsGridAdapter extends BaseAdapter {
    protected List<ZensanexHub> hubs = new ArrayList<ZensanexHub>();
    protected Context context;
    private HubGridLoginView.SubscribeListener subscribeLoginListener;

    public ExploreHubsGridAdapter(Context context, HubGridLoginView.SubscribeListener subscribeLoginListener) {
        this.context = context;
        this.subscribeLoginListener = subscribeLoginListener;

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
        // The id is just the position, so after addHub prepends a hub, every existing hub's id
        // goes up by one.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // A null view means there is no recycled cell. Otherwise the view is cast to
        // HubGridLoginView, since this adapter creates no other kind of cell.
        if (view == null) {
            view = new HubGridLoginView(context);
        }
        ((HubGridLoginView) view).bindData(hubs.get(i), subscribeLoginListener);

        return view;
    }

    /**
     * With shouldClear true the list is replaced: 3 hubs followed by addList of 2 hubs leaves 2.
     * With false the new hubs are appended, giving 5.
     */
    public void addList(List<ZensanexHub> hubList, boolean shouldClear) {
        if (shouldClear) {
            hubs.clear();
        }

        hubs.addAll(hubList);
        notifyDataSetChanged();
    }

    /**
     * Matching uses ZensanexHub.equals. A hub that is not present leaves the list unchanged, but the
     * adapter is still refreshed.
     */
    public void removeHub(ZensanexHub hub) {
        hubs.remove(hub);
        notifyDataSetChanged();
    }

    public void addHub(ZensanexHub hub) {
        // Inserting at index 0 makes the new hub show first.
        hubs.add(0, hub);
        notifyDataSetChanged();
    }
}
