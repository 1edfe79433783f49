/*
 * Builds the row for a normal chat in the messages list. The constructor inflates the layout,
 * keeps its child views and hides every avatar. bindData then shows up to three small avatars or
 * one full avatar, depending on the participant count, plus the unread marker, the last message
 * text and time, and the chat name.
 */
package me.zensanex.activity.chat.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

import me.zensanex.R;
import me.zensanex.activity.views.urlimageview.URLImageView;
import me.zensanex.api.chat.ZensanexChat;
import me.zensanex.api.chat.ZensanexChatMessage;
import me.zensanex.api.chat.ZensanexParticipant;
import me.zensanex.core.Fonts;
import me.zensanex.core.Utils;

/**
 * This class represents group item in the messages list
 *
 */
public class ChatGroupView extends RelativeLayout {

	private RelativeLayout front;

	private URLImageView[] profileImage;
	private URLImageView profileImageFull;
	private ImageView isNew;
	private TextView description;
	private TextView time;
    private TextView userName;

	/**
	 * Matches the three small avatar slots filled in the constructor.
	 */
	private static final int MAX_USERS = 3;

	public ChatGroupView( Context c ) {
		super( c );
		final LayoutInflater inflater = LayoutInflater.from( c );
		profileImage = new URLImageView[MAX_USERS];

		// The child lookups and font setup run only when the inflater is non-null.
		if ( inflater != null ) {
			inflater.inflate( R.layout.messages_list_item, this );
			front = ( RelativeLayout ) findViewById( R.id.front );
			profileImage[0] = ( URLImageView ) findViewById( R.id.messages_image1 );
			profileImage[1] = ( URLImageView ) findViewById( R.id.messages_image2 );
			profileImage[2] = ( URLImageView ) findViewById( R.id.messages_image3 );
			profileImageFull = ( URLImageView ) findViewById( R.id.messages_full_image );
			hideImages();
			isNew = ( ImageView ) findViewById( R.id.isNew );
			description = ( TextView ) findViewById( R.id.textDescription );
			time = ( TextView ) findViewById( R.id.timeNew );
            userName = (TextView)findViewById(R.id.userName);

			description.setTypeface( Fonts.helveticaNeue );
			time.setTypeface( Fonts.helveticaNeueLight );
			isNew.setVisibility( View.GONE );
		}
	}
	
	/**
	 * Shows the participants' images, the last message and the chat name
	 * 
	 * @param chat the chat to show
	 */
	public void bindData ( ZensanexChat chat ) {
		
		// The row may be recycled, so avatars left visible by the previous chat are hidden first.
		hideImages();
		
        List<ZensanexParticipant> participantList = chat.getParticipants();

        // Two or more participants fill the small slots in order. With five participants, only the
        // first three appear; one participant gets the full image, and none leaves all hidden.
        if (participantList.size() > 1) {
        	
            for ( int i = 0; i < participantList.size(); i++ ) {
                if ( i < MAX_USERS ) {
                    profileImage[i].setVisibility( View.VISIBLE);
                    // The placeholder is set before loading, so a recycled slot does not show the
                    // previous user's picture while the URL loads.
                    profileImage[i].setImageResource( R.drawable.avatar_default_grey_small );
                    profileImage[i].loadBitmapFromURL( participantList.get( i ).getProfileImgUrl() );
                }
            }
        } else if ( participantList.size() == 1 ) {
        	profileImageFull.setVisibility( View.VISIBLE );
        	profileImageFull.loadBitmapFromURL( participantList.get( 0 ).getProfileImgUrl() );
        }
        
        isNew.setVisibility( chat.getNewMsgCount() > 0 ? View.VISIBLE : View.GONE );
        
        ZensanexChatMessage message = chat.getLastMessage();
        
        if ( message != null ) {
        	time.setText( Utils.getPromoDate( message.getDate() ) );
	        description.setText( message.getText() );
        } else {
        	// Without a last message, the text and time are blanked so a recycled row keeps
        	// nothing from its previous chat.
        	time.setText( "" );
        	description.setText( "" );
        }
        
        userName.setText( chat.getChatName() );
	}

	private void hideImages () {
		for ( URLImageView profImage : profileImage ) {
			profImage.setVisibility( View.GONE );
		}
		profileImageFull.setVisibility( View.GONE );
	}
}
