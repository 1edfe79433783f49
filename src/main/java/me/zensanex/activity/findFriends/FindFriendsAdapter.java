/*
 * Shows suggested users as UserItemView rows under one sticky header whose color depends on the
 * first-launch flag. setList copies the input into both the shown list and a buffer, and
 * clearFilter copies the buffer back. This lets the last full list be restored after the shown
 * list has been narrowed.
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
import me.zensanex.activity.findFriends.list.UserItemActionListener;
import me.zensanex.activity.findFriends.list.UserItemView;
import me.zensanex.api.stream.ZensanexPostSuggestedUser;
import me.zensanex.core.Colors;
import me.zensanex.core.Fonts;
import me.zensanex.core.util.AppUtil;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

public class FindFriendsAdapter extends BaseAdapter implements StickyListHeadersAdapter {

    private Context context;
	private List<ZensanexPostSuggestedUser> list = new ArrayList<ZensanexPostSuggestedUser>();
	/**
	 * Holds the list last passed to setList; clearFilter rebuilds the shown rows from it.
	 */
	private List<ZensanexPostSuggestedUser> bufferList = new ArrayList<ZensanexPostSuggestedUser>();
    private UserItemActionListener onActioButtonClickListener;
	private boolean mFirstLaunch;
	
	public FindFriendsAdapter(Context context, List<ZensanexPostSuggestedUser> list, UserItemActionListener onActionButtonClickListener, boolean firstLaunch) {
        setList(list);
        this.context = context;
		mFirstLaunch = firstLaunch;
        onActioButtonClickListener = onActionButtonClickListener;
    }

    /**
     * A null argument is ignored and keeps the current rows. The elements are copied into both
     * lists, so later changes to the caller's list do not show up here.
     */
    public void setList(List<ZensanexPostSuggestedUser> _list) {
        if (_list != null) {
            list.clear();
            list.addAll(_list);

			bufferList.clear();
			bufferList.addAll(_list);
            AppUtil.crashOnNotMainThread();
            notifyDataSetChanged();
        }
    }

	public void clearFilter() {
		list.clear();
		list.addAll(bufferList);
		AppUtil.crashOnNotMainThread();
		notifyDataSetChanged();
	}

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public ZensanexPostSuggestedUser getItem(int position) {
        // Positions at or past the end return null instead of throwing IndexOutOfBoundsException.
        return (list == null || position >= list.size()) ? null : list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        UserItemView view = null;
        // Recycled rows are cast to UserItemView because this adapter creates only that type.
        // Data, listener and position are set again on every bind, so a reused row gets this
        // position's values.
        if(convertView == null){
            view = new UserItemView(parent.getContext(), null);
        } else {
            view = (UserItemView) convertView;
        }
        view.bindData(getItem(position));
        view.setOnActionButtonClickListener(onActioButtonClickListener);
		view.setPosition(position);
        return view;
    }

	@Override
	public View getHeaderView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.find_friends_header_list, parent, false);
			// The header color is picked only when the header view is created; a recycled header
			// keeps the color it got then.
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
		// Every row reports header id 0, so all rows share one sticky header.
		return 0;
	}
}
