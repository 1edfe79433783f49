/*
 * A fragment base whose view is a subclass-chosen layout containing a SwipeRefreshLayout with id
 * refreshLayout. The fragment registers itself as the refresh listener and leaves prepareActionBar
 * and onRefresh empty for subclasses to fill in. endRefresing stops the spinner once a subclass
 * has finished.
 */
package me.zensanex.activity.views;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import me.zensanex.R;
import me.zensanex.activity.fragment.BaseFragment;

public class SwipeRefreshFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {

    protected SwipeRefreshLayout refreshLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is built first, so fragmentView is already set when the action bar hook runs.
        final View view = initView(inflater, container);
        prepareActionBar(inflater);
        return view;
    }

    protected View initView(LayoutInflater inflater, ViewGroup container) {
        // The layout must contain a SwipeRefreshLayout with id refreshLayout, or the cast or
        // setOnRefreshListener below throws.
        fragmentView = inflater.inflate(inflateLayoutResourceId(), container, false);
        refreshLayout = (SwipeRefreshLayout) fragmentView.findViewById(R.id.refreshLayout);
        refreshLayout.setOnRefreshListener(this);
        // The four color resources used by the refresh progress indicator.
        refreshLayout.setColorScheme(android.R.color.holo_red_light, android.R.color.holo_green_light, android.R.color.holo_blue_light, android.R.color.holo_orange_light);

        return fragmentView;
    }

    protected void prepareActionBar(LayoutInflater inflater) {

    }

    @Override
    public void onRefresh() {

    }

    public void endRefresing() {
        // refreshLayout is only set in initView, so this works only after the view has been
        // created.
        refreshLayout.setRefreshing(false);
    }

    @Override
    public String getTitle() {
        return "Swipe refresh";
    }

}
