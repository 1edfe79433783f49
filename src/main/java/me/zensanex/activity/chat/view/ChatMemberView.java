/*
 * Row view for one chat participant in the chat details. It inflates an avatar and a name, and
 * bindData loads the avatar from the participant's URL and shows "first last".
 */
package me.zensanex.activity.chat.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import me.zensanex.R;
import me.zensanex.activity.views.urlimageview.URLImageView;
import me.zensanex.api.chat.ZensanexParticipant;

/**
 * This class represents member item in the chat details view
 *
 */
public class ChatMemberView extends RelativeLayout {

	URLImageView userImageView;
	TextView userNameTextView;
	
	public ChatMemberView( Context context ) {
		super( context );
		final LayoutInflater inflater = LayoutInflater.from( context );

		if ( inflater != null ) {
			inflater.inflate( R.layout.chat_member_item_layout, this );
		}

		userImageView = ( URLImageView ) findViewById( R.id.chat_user_image_view );
		userNameTextView = ( TextView ) findViewById( R.id.chat_user_name_text_view );
	}

	public void bindData ( ZensanexParticipant participant ) {
		// A null participant leaves the row's previous content in place.
		if ( participant != null ) {

			// The placeholder covers the avatar until the URL finishes loading.
			userImageView.setImageResource( R.drawable.avatar_default_grey_small );
			userImageView.loadBitmapFromURL( participant.getProfileImgUrl() );
			userNameTextView.setText( participant.getFirstName() + " " + participant.getLastName() );

		}
	}
}
