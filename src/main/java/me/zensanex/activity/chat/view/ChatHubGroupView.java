/*
 * Builds the row for a hub chat. bindData either takes a hub directly or fetches it by the chat's
 * hub id on a callback, then shows the hub image, name and background colour, the unread marker
 * and the last message time. boundChat ties each async result to the chat the view was last bound
 * to.
 */
package me.zensanex.activity.chat.view;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import me.zensanex.R;
import me.zensanex.activity.views.urlimageview.URLImageView;
import me.zensanex.api.chat.ZensanexChat;
import me.zensanex.api.chat.ZensanexChatMessage;
import me.zensanex.api.hub.ZensanexHub;
import me.zensanex.api.response.ZensanexResponseType;
import me.zensanex.core.Fonts;
import me.zensanex.core.Utils;
import me.zensanex.core.thread.ZensanexThreadManager;
import me.zensanex.core.utils.IThreadCallback;

public class ChatHubGroupView extends RelativeLayout {
	
	private RelativeLayout front;
	

	private URLImageView profileImageFull;
	private ImageView isNew;
	private TextView description;
	private TextView time;
    private TextView userName;
    private RelativeLayout root;
    /**
     * Updated by both bindData variants, so a callback from an older bind can see that the view
     * now shows another chat.
     */
    private ZensanexChat boundChat;
    
	public ChatHubGroupView( Context c ) {
		super( c );
		final LayoutInflater inflater = LayoutInflater.from(c);
		
		if ( inflater != null ) {
			inflater.inflate( R.layout.messages_hub_item, this );
			front = ( RelativeLayout ) findViewById( R.id.front );
			profileImageFull = ( URLImageView ) findViewById( R.id.messages_full_image );
			isNew = ( ImageView ) findViewById( R.id.isNew );
			description = ( TextView ) findViewById( R.id.textDescription );
			time = ( TextView ) findViewById( R.id.timeNew );
            userName = (TextView)findViewById(R.id.userName);
			
			description.setTypeface( Fonts.helveticaNeue );
			time.setTypeface( Fonts.helveticaNeueLight );
			
			root = (RelativeLayout)findViewById(R.id.root);
			
		}
		
	}
	
	/**
	 * With a null hub, the image, name and colour keep whatever the view showed before.
	 */
	public void bindData ( ZensanexChat chat, ZensanexHub hub ) {
		boundChat = chat;
		
		if ( hub != null ) {
			profileImageFull.setVisibility( View.VISIBLE );
			profileImageFull.loadBitmapFromURL( hub.getThumbnailUrl() );
			userName.setText( hub.getName() );
            // Color.parseColor throws IllegalArgumentException if the hub colour string is
            // malformed.
            root.setBackgroundColor( Color.parseColor( hub.getColor() ) );
		}
		isNew.setVisibility( chat.getNewMsgCount() > 0 ? View.VISIBLE : View.GONE );
		
		ZensanexChatMessage message = chat.getLastMessage();
		
		if ( message != null ) {
			description.setText( message.getText() );
			time.setText( Utils.getPromoDate( message.getDate() ) );
		} else {
			description.setText( "" );
			time.setText( "" );
		}
	}
	
	public void bindData ( ZensanexChat chat ) {
		boundChat = chat;
		// Captures the chat of this particular bind for comparison inside the callback.
		final ZensanexChat boundTo = chat;
		
		ZensanexThreadManager.getZensanexHub( chat.getHubId(), new IThreadCallback() {
			
			@Override
			public void onFinish( Object result, ZensanexResponseType message ) {
				// The result is applied only if the view still shows the same chat, because a
				// recycled row may be rebound before the fetch finishes.
				if ( message == ZensanexResponseType.SUCCESS && boundChat == boundTo ) {
					ZensanexHub userHub = ( ZensanexHub ) result;

					if (userHub != null) {
						profileImageFull.setVisibility(View.VISIBLE);
                        // The placeholder is shown before the thumbnail loads.
                        profileImageFull.setImageResource(R.drawable.avatar_default_grey_small);
						profileImageFull.loadBitmapFromURL(userHub.getThumbnailUrl());
                        root.setBackgroundColor( Color.parseColor( userHub.getColor() ) );
						userName.setText(userHub.getName());
						
					}
				}
			}
		});
		
		
		
		isNew.setVisibility( chat.getNewMsgCount() > 0 ? View.VISIBLE : View.GONE );
		
		// A count of 3 shows "3 conversations"; a count of 1 or less shows the welcome message
		// instead.
		if ( chat.getConversationCount() > 1 ) {
			description.setText( chat.getConversationCount() + " conversations" );
		} else {
			description.setText( chat.getWelcomeMessage() );
		}
		
		ZensanexChatMessage message = chat.getLastMessage();
		
		// Here the last message sets only the time, because the description already holds the
		// conversation count or the welcome message.
		if ( message != null ) {
			time.setText( Utils.getPromoDate( message.getDate() ) );
		} else {
			time.setText( "" );
		}
	}

}
