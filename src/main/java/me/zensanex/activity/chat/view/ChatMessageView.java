/*
 * Renders one chat message as either the user's own bubble or another user's bubble. The
 * constructor inflates both layouts, caps each at three quarters of the screen width and rounds
 * the image corners. bindData shows one side, chooses image or text inside it, and optionally
 * shows the sender name and the date. loadImage fetches a bitmap through ZensanexThreadManager and
 * puts it into one side's image view.
 */
package me.zensanex.activity.chat.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rockerhieu.emojicon.EmojiconTextView;

import me.zensanex.R;
import me.zensanex.activity.views.urlimageview.URLImageView;
import me.zensanex.api.chat.ZensanexChatMessage;
import me.zensanex.api.response.ZensanexResponseType;
import me.zensanex.core.Fonts;
import me.zensanex.core.ScreenUtils;
import me.zensanex.core.Utils;
import me.zensanex.core.thread.ZensanexThreadManager;
import me.zensanex.core.utils.IThreadCallback;

/**
 * This class represents chat message item in the list
 *
 */
public class ChatMessageView extends RelativeLayout {

	private TextView time;
	private RelativeLayout userLayout;
	private URLImageView userImg;
	private TextView userName;
	private EmojiconTextView userMessage;
	private EmojiconTextView myMessage;
	private RelativeLayout myLayout;
	private URLImageView userMessageImg;
	private URLImageView myMessageImg;

	public ChatMessageView( Context c ) {
		super( c );
		final LayoutInflater inflater = LayoutInflater.from( c );

		if ( inflater != null ) {
			inflater.inflate( R.layout.messages_chat_message, this );
			time = ( TextView ) findViewById( R.id.timeLastMessage );
			time.setTypeface( Fonts.helveticaNeueMedium );
			userLayout = ( RelativeLayout ) findViewById( R.id.userLayout );
			RelativeLayout.LayoutParams lp = ( RelativeLayout.LayoutParams ) userLayout.getLayoutParams();
			// Limits the bubble to 75% of the screen: a 1080-pixel-wide screen gives 810.
			lp.width = (int)( ScreenUtils.getScreenWidth() * 0.75);

			userImg = ( URLImageView ) findViewById( R.id.userImg );
			userName = ( TextView ) findViewById( R.id.userName );
			userName.setTypeface( Fonts.helveticaNeueMedium );
			userMessage = ( EmojiconTextView ) findViewById( R.id.userMessage );
			userMessage.setTypeface( Fonts.helveticaNeue );

			myMessage = ( EmojiconTextView ) findViewById( R.id.myMessage );
			myMessage.setTypeface( Fonts.helveticaNeue );

			myLayout = ( RelativeLayout ) findViewById( R.id.myLayout );

			lp = ( RelativeLayout.LayoutParams ) myLayout.getLayoutParams();
			lp.width = (int)( ScreenUtils.getScreenWidth() * 0.75);

			userMessageImg = (URLImageView) findViewById(R.id.userMessageImg);
			// Both message images get the same corner radius of 10.
			userMessageImg.setCornerRadius( 10 );
			myMessageImg = (URLImageView) findViewById(R.id.myMessageImg);
			myMessageImg.setCornerRadius( 10 );
		}
	}

	public void bindData ( ZensanexChatMessage message ) {
		// A null message leaves the view as it was.
		if ( message != null ) {
			// The date is hidden by default and shown again only when isShowDate is true.
			time.setVisibility( View.GONE );

			if ( message.isMy() ) {
				userLayout.setVisibility( View.GONE );
				myLayout.setVisibility( View.VISIBLE );

                if (!Utils.isEmpty(message.getImgUrl())) {
                    myMessage.setVisibility(View.GONE);
                    myMessageImg.setVisibility(View.VISIBLE);
                    // The image view is sized to the width and height the message reports, in
                    // layout-parameter units, before loading.
                    myMessageImg.getLayoutParams().width = message.getImgWidth();
                    myMessageImg.getLayoutParams().height = message.getImgHeight();
                    myMessageImg.loadBitmapFromURL( message.getImgUrl() );
                } else {
                    myMessageImg.setVisibility(View.GONE);
                    myMessage.setVisibility( View.VISIBLE );
                    myMessage.setText( message.getText() );
                }
			} else {
				userLayout.setVisibility( View.VISIBLE );
				myLayout.setVisibility( View.GONE );

				// The sender name is shown only when the message asks for it.
				if ( message.isShowUserName() ) {
					userName.setText( message.getUserFirstName() + " " + message.getUserLastName() );
					userName.setVisibility( View.VISIBLE );
				} else {
					userName.setVisibility( View.GONE );
				}

                if (!Utils.isEmpty(message.getImgUrl())) {
                    userMessage.setVisibility( View.GONE );
                    userMessageImg.setVisibility( View.VISIBLE );
                    userMessageImg.getLayoutParams().width = message.getImgWidth();
                    userMessageImg.getLayoutParams().height = message.getImgHeight();
                    userMessageImg.loadBitmapFromURL( message.getImgUrl() );
                } else {
                    userMessageImg.setVisibility( View.GONE );
                    userMessage.setVisibility( View.VISIBLE );
                    userMessage.setText(message.getText());
                }
                
				// The sender avatar loads without a placeholder, so a recycled row can show the
				// earlier avatar until this load completes.
				userImg.loadBitmapFromURL( message.getUserImgUrl() );
			}

			if ( message.isShowDate() ) {
				time.setVisibility( View.VISIBLE );
				// The date is formatted with the shared Utils.CHAT_DATE_FORMAT.
				time.setText( Utils.CHAT_DATE_FORMAT.format( message.getDate() ) );
			}
		}
	}
	
	/**
	 * isMy picks which image view receives the bitmap, and only a SUCCESS response changes
	 * anything.
	 */
	private void loadImage( String url, final boolean isMy ) {
		
		ZensanexThreadManager.getBitmapImage( url, new IThreadCallback() {
			
			@Override
			public void onFinish( Object result, ZensanexResponseType message ) {
				
				if ( message == ZensanexResponseType.SUCCESS ) {
					
					if ( isMy ) {
						myMessageImg.setImageBitmap( ( Bitmap ) result  );
					} else {
						userMessageImg.setImageBitmap( ( Bitmap ) result );
					}
				}
			}
		});
	}
}
