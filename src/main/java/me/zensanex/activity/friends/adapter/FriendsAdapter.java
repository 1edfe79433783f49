/*
 * Holds a list of users for a list view, drawing each as a FollowerView and asking a listener for
 * more data as the rows shown near the end. Each mutator that changes the list checks that it is
 * on the main thread before telling the view the data changed. Rows are built once with the stored
 * delegate and only rebound when reused, so the delegate should be set before the first rows are
 * made.
 */
package me.zensanex.activity.friends.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

import me.zensanex.activity.community.datasource.DataSourceMoreDataListener;
import me.zensanex.activity.followers.view.FollowerView;
import me.zensanex.api.UserInterface;
import me.zensanex.core.util.AppUtil;

public class FriendsAdapter extends BaseAdapter {

    /**
     * The adapter's own list: incoming lists are added into it with addAll, so later changes to
     * the caller's list do not show here.
     */
    private List<UserInterface> mList = new ArrayList<>();
    private FollowerView.FollowerViewDelegate mViewDelegate;

    private DataSourceMoreDataListener moreDataListener;

    /**
     * A null list leaves the adapter empty, and getCount then reports 0.
     */
    public FriendsAdapter(List<UserInterface> list) {
        if (list != null) {
            mList.addAll(list);
        }
        AppUtil.crashOnNotMainThread();
        notifyDataSetChanged();
    }

    public void updateList(List<UserInterface> list) {
        mList.clear();
        if (list != null) {
            mList.addAll(list);
        }
        AppUtil.crashOnNotMainThread();
        notifyDataSetChanged();
    }

    public void appendList(List<UserInterface> list) {
        if (list != null) {
            mList.addAll(list);
        }
        AppUtil.crashOnNotMainThread();
        notifyDataSetChanged();
    }

    /**
     * Removal goes by equals and drops only the first match; when nothing matched, no refresh is
     * sent.
     */
    public void removeFriend(UserInterface obj) {
        if (mList.remove(obj)) {
            AppUtil.crashOnNotMainThread();
            notifyDataSetChanged();
        }
    }

    public void clear() {
        mList.clear();
        AppUtil.crashOnNotMainThread();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public UserInterface getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids shift whenever the list is replaced or trimmed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        UserInterface item = getItem(position);

        // The load-more check runs before binding, on every row the view asks for, not only the
        // last one.
        loadMoreIfNeed(position);

        // Recycled views are cast straight to FollowerView, which holds as long as this adapter is
        // the only one making rows for the list view.
        FollowerView view = (FollowerView) convertView;
        if (view == null) {
            view = new FollowerView(parent.getContext());
            // The delegate reaches only newly created rows; reused rows keep the one they were
            // built with.
            view.setDelegate(mViewDelegate);
        }

        view.bindData(item);

        return view;
    }

    private void loadMoreIfNeed(final int position) {
        // Fires for the last ten positions: with 25 users, positions 15 to 24 trigger it; with 10
        // or fewer, every row does, so the listener can be called many times for one page.
        if (position >= mList.size() - 10) {
            if (moreDataListener != null) {
                moreDataListener.requestMoreData(this);
            }
        }
    }

    public void setMoreDataListener(DataSourceMoreDataListener moreDataListener) {
        this.moreDataListener = moreDataListener;
    }

    public void setViewDelegate(FollowerView.FollowerViewDelegate viewDelegate) {
        mViewDelegate = viewDelegate;
    }
}
