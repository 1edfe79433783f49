/*
 * Backs a sticky-header list of users drawn as FollowerView rows. It holds the visible list and a
 * separate buffer list. Each getView asks the registered more-data listener for another page once
 * a row within the last ten is bound, and new pages arrive through appendList. clear() rebuilds
 * the visible list from the buffer, while clearList empties it outright.
 */
package me.zensanex.activity.findFriends;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import me.zensanex.R;
import me.zensanex.activity.community.datasource.DataSourceMoreDataListener;
import me.zensanex.activity.findFriends.list.UserItemActionListener;
import me.zensanex.activity.followers.view.FollowerView;
import me.zensanex.api.UserInterface;
import me.zensanex.core.Colors;
import me.zensanex.core.Fonts;
import me.zensanex.core.util.AppUtil;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

public class ZensanexFriendsAdapter extends BaseAdapter implements StickyListHeadersAdapter {

	private Context context;
	private UserItemActionListener userItemActionListener;
	/**
	 * Filled only through setBufferList; clear() copies it back into list.
	 */
	private List<UserInterface> bufferList = new ArrayList<UserInterface>();
	private List<UserInterface> list = new ArrayList<UserInterface>();
	private boolean mFirstLaunch;

	private DataSourceMoreDataListener moreDataListener;
	private FollowerView.FollowerViewDelegate clickDelegate;

	public ZensanexFriendsAdapter(Context context,
			UserItemActionListener userItemActionListener) {
		this.context = context;
		this.userItemActionListener = userItemActionListener;
	}
	
	public ZensanexFriendsAdapter(Context context,
			UserItemActionListener userItemActionListener, boolean firstLaunch) {
		this.context = context;
		this.userItemActionListener = userItemActionListener;
		this.mFirstLaunch = firstLaunch; // firstLaunch use for default color
	}

	public void setList(List<UserInterface> _list) {
		if (_list != null) {
			list.clear();
			list.addAll(_list);
			AppUtil.crashOnNotMainThread();
			notifyDataSetChanged();
		}
	}

	/**
	 * Replaces the buffer without notifying, because the visible rows do not change.
	 */
	public void setBufferList(List<UserInterface> _list) {
		if (_list != null) {
			bufferList.clear();
			bufferList.addAll(_list);
		}
	}

	/**
	 * Unlike setList there is no null check, and ArrayList.addAll(null) throws
	 * NullPointerException.
	 */
	public void appendList(List<UserInterface> _list) {
		list.addAll(_list);
		AppUtil.crashOnNotMainThread();
		notifyDataSetChanged();
	}

	/**
	 * Resets the rows to the buffer contents, such as a saved first page, rather than to empty;
	 * clearList is the call that leaves no rows.
	 */
	public void clear() {
		list.clear();
		list.addAll(bufferList);
		AppUtil.crashOnNotMainThread();
		notifyDataSetChanged();
	}

	public void clearList() {
		list.clear();
		AppUtil.crashOnNotMainThread();
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public UserInterface getItem(int position) {
		// Positions at or past the end return null, and that null is what FollowerView.bindData
		// receives.
		return position < list.size() ? list.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		FollowerView view = null;
		if (convertView == null) {
			view = new FollowerView(context);
		} else {
			view = (FollowerView) convertView;
		}
		// Delegate and data are set on every bind so recycled views take the current values.
		view.setDelegate(clickDelegate);
		view.bindData(getItem(position));
		// Runs on every bind, so scrolling near the end can call requestMoreData many times; the
		// listener has to filter out repeats.
		loadMoreIfNeed(position);
		return view;
	}

	@Override
	public View getHeaderView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.find_friends_header_list, parent, false);
			if (mFirstLaunch) {
				convertView.setBackgroundColor(context.getResources().getColor(R.color.zensanex_default_color));
			} else {
				convertView.setBackgroundColor(Colors.getColor());
			}
			TextView text  = (TextView) convertView.findViewById(R.id.findFriendsListHeader);
			text.setTypeface(Fonts.helveticaNeue);
			convertView.setTag(text);
		} else {
			TextView text = (TextView) convertView.getTag();
		}

		return convertView;
	}

	@Override
	public long getHeaderId(int i) {
		// A constant id puts every row under one shared header.
		return 0;
	}

	private void loadMoreIfNeed(int position) {
		// Triggers for positions within ten of the end. With 30 rows, positions 20 to 29 trigger;
		// with fewer than 10 rows the threshold is negative, so every position triggers.
		if (position >= list.size() - 10) {
			if(moreDataListener != null){
				moreDataListener.requestMoreData(this);
			}
		}
	}

	public void setViewDelegate(FollowerView.FollowerViewDelegate delegate) {
		clickDelegate = delegate;
	}
	
	public void setMoreDataListener(DataSourceMoreDataListener listener){
		moreDataListener = listener;
	}

	/**
	 * Returns the field itself, not a copy, so changes made by the caller alter what clear()
	 * restores.
	 */
	public List<UserInterface> getBufferList() {
		return bufferList;
	}
	
	/**
	 * Also the live list: edits made through it bypass notifyDataSetChanged, so the list view is
	 * not told about them.
	 */
	public List<UserInterface> getList() {
		return list;
	}

}
