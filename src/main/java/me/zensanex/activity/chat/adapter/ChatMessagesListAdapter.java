/*
 * Backs a chat message list. It holds one history list that every mutator edits in place, then
 * calls AppUtil.crashOnNotMainThread before notifyDataSetChanged. getView reuses or creates a
 * ChatMessageView and binds the inner message of each history entry to it.
 */
package me.zensanex.activity.chat.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

import me.zensanex.activity.chat.view.ChatMessageView;
import me.zensanex.api.chat.ZensanexChat;
import me.zensanex.api.chat.ZensanexChatHistoryMessage;
import me.zensanex.api.chat.ZensanexChatManager;
import me.zensanex.core.util.AppUtil;

public class ChatMessagesListAdapter extends BaseAdapter {
	
	private Context context;
	private List<ZensanexChatHistoryMessage> list;

	public ChatMessagesListAdapter( Context context, List<ZensanexChatHistoryMessage> list ) {
		this.context = context;
		// The caller's list is kept by reference, so addList, setList and addItem also change that
		// list.
		this.list = list;
	}
	
	public ChatMessagesListAdapter( Context context ) {
		this.context = context;
		list = new ArrayList<ZensanexChatHistoryMessage>();
	}
	
	public boolean isEmpty()
	{
		return list.isEmpty();
	}
	
	public void addList( List<ZensanexChatHistoryMessage> list ) {
		// The batch goes in at index 0 and keeps its order: adding [a, b] to [c] gives [a, b, c].
		this.list.addAll( 0, list );
		AppUtil.crashOnNotMainThread();
		notifyDataSetChanged();
	}
	
	public void setList( List<ZensanexChatHistoryMessage> list ) {
		// The list is cleared and refilled rather than replaced, so a list passed to the first
		// constructor is emptied too.
		this.list.clear();
		this.list.addAll( list );
		AppUtil.crashOnNotMainThread();
		notifyDataSetChanged();
	}
	
	public void addItem( ZensanexChatHistoryMessage message ) {
		list.add( message );
		AppUtil.crashOnNotMainThread();
		notifyDataSetChanged();
	}
	
	public void addItem( ZensanexChatHistoryMessage message, ZensanexChat chat, String userId ) {
		list.add( message );
		// updateMessageList receives the whole list after the append, together with the chat and
		// user id.
		ZensanexChatManager.updateMessageList( list, chat, userId );
		AppUtil.crashOnNotMainThread();
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public ZensanexChatHistoryMessage getItem( int position ) {
		return list.get( position );
	}

	@Override
	public long getItemId( int position ) {
		// The position doubles as the id, so ids shift when items are prepended.
		return position;
	}

	@Override
	public View getView( int position, View convertView, ViewGroup parent ) {

		ZensanexChatHistoryMessage message = getItem( position );
		
		ChatMessageView view = null;
		
		if ( convertView == null ) {
			view = new ChatMessageView( context );
		} else {
			// The cast assumes every recycled row came from this adapter as a ChatMessageView.
			view = ( ChatMessageView ) convertView;
		}
		
		// The view gets the wrapped message from getMessage, not the history entry itself.
		view.bindData( message.getMessage() );
		
		return view;
	}

}
