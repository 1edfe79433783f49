/*
 * Lists user profiles with a parallel list of checked flags. Each row is a MessageFriendsView that
 * gets the profile and the flag at the same position. setList and update swap the flags and
 * refresh the list.
 */
package me.zensanex.activity.chat.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

import me.zensanex.activity.chat.view.MessageFriendsView;
import me.zensanex.api.userProfile.ZensanexUserProfile;
import me.zensanex.core.util.AppUtil;

public class MessageFriendsListAdapter extends BaseAdapter {

	private List<ZensanexUserProfile> list;
	/**
	 * The constructor always overwrites this initial empty list.
	 */
	private List<Boolean> listIsChecked = new ArrayList<Boolean>();

	public MessageFriendsListAdapter( Context context, List<ZensanexUserProfile> list, List<Boolean> listIsChecked ) {
		this.list = list;
		this.listIsChecked = listIsChecked;
	}
	
	public void setList( List<ZensanexUserProfile> list, List<Boolean> listIsChecked ) {
		this.list.clear();
		// Profiles are copied into the existing list, but the flag list is taken by reference.
		this.list.addAll( list );
		this.listIsChecked = listIsChecked;
		AppUtil.crashOnNotMainThread();
		notifyDataSetChanged();
	}

	public void update( List<Boolean> listIsCheck ) {
		this.listIsChecked = listIsCheck;
		AppUtil.crashOnNotMainThread();
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public ZensanexUserProfile getItem( int i ) {
		return list.get( i );
	}

	@Override
	public long getItemId( int i ) {
		return i;
	}

	@Override
	public View getView( int position, View convertView, ViewGroup viewGroup ) {

		ZensanexUserProfile userProfile = getItem( position );

		MessageFriendsView view = null;
		if ( convertView == null ) {
			view = new MessageFriendsView( viewGroup.getContext() );
		} else {
			view = ( MessageFriendsView ) convertView;
		}

		// An empty flag list means every row is unchecked. Otherwise it must have an entry at each
		// position, or get throws.
		view.bindData( listIsChecked.isEmpty() ? false : listIsChecked.get( position ), userProfile );

		return view;
	}

}
