/*
 * Shows a list of chats that all belong to one hub. Each row is a ChatHubGroupView that is bound
 * with the chat and that single hub.
 */
package me.zensanex.activity.chat.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

import me.zensanex.activity.chat.view.ChatHubGroupView;
import me.zensanex.api.chat.ZensanexChat;
import me.zensanex.api.hub.ZensanexHub;

public class MessagesHubListAdapter extends BaseAdapter {

	private Context context;
	private List<ZensanexChat> list;
	private ZensanexHub hub;

	public MessagesHubListAdapter( Context context, List<ZensanexChat> list, ZensanexHub hub ) {
		this.context = context;
		// The list is kept by reference, and this class has no methods that change it.
		this.list = list;
		this.hub = hub;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public ZensanexChat getItem( int position ) {
		return list.get( position );
	}

	@Override
	public long getItemId( int position ) {
		return position;
	}

	@Override
	public View getView( int position, View convertView, ViewGroup parent ) {

		ZensanexChat chat = getItem( position );

		ChatHubGroupView view = null;

		if ( convertView == null ) {
			view = new ChatHubGroupView( parent.getContext() );
		} else {
			view = ( ChatHubGroupView ) convertView;
		}

		// The two-argument bindData takes the image, name and colour from the shared hub, with no
		// per-chat lookup.
		view.bindData( chat, hub );

		return view;

	}

}
