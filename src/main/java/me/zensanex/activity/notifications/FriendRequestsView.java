/*
 * Renders one row of the friend-requests list. The constructor inflates the row layout and caches
 * its avatar and text views, and bindData fills them from a notification each time the list
 * adapter reuses the row. The avatar shows the hub thumbnail if there is one, else the sender's
 * profile image, else a grey default. Only the two friendship notification types make the avatar
 * clickable, and a click forwards to the listener's profile callback.
 */
package me.zensanex.activity.notifications;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rockerhieu.emojicon.EmojiconTextView;

import me.zensanex.R;
import me.zensanex.activity.views.urlimageview.RoundedProgressWebImageView;
import me.zensanex.api.notifications.ZensanexNotification;
import me.zensanex.core.Fonts;

public class FriendRequestsView extends RelativeLayout
{
	private static final String TAG = FriendRequestsView.class.getSimpleName();

	private RoundedProgressWebImageView profileImage;
	private EmojiconTextView name;
	private ProgressBar progressBar;

	public FriendRequestsView(Context context)
	{
		super(context);
		LayoutInflater inflater = LayoutInflater.from(context);
		// The child views are only looked up when an inflater exists, and bindData relies on them
		// having been set here.
		if (inflater != null)
		{
			inflater.inflate(R.layout.notifications_list_friends, this);

			profileImage = (RoundedProgressWebImageView) findViewById(R.id.notifications_image);
			name = (EmojiconTextView) findViewById(R.id.notificationsDescription);
			progressBar = (ProgressBar) findViewById(R.id.progressBar);

			profileImage.setOval(true);

			name.setTypeface(Fonts.helveticaNeue);
		}
	}

	public void bindData(final OnNotificationsListener listener, final ZensanexNotification notification)
	{
		// This is reset on every bind because the row may be recycled from another notification.
		profileImage.setDefaultResource(R.drawable.avatar_default_grey);
		if (notification.getHub() != null)
		{
			profileImage.setUrl(notification.getHub().getThumbnailUrl());
		}
		else if (notification.getUserProfile() != null)
		{
			profileImage.setUrl(notification.getUserProfile().getProfileImage());
		}
		else
		{
			profileImage.setImageResource(R.drawable.avatar_default_grey);
		}

		handleClick(listener, notification);
		name.setText(Html.fromHtml(notification.getText()), TextView.BufferType.SPANNABLE);
	}

	private void handleClick(OnNotificationsListener listener, ZensanexNotification notification)
	{
		final String type = notification.getType();

		switch (type)
		{
			case "friendship_request":
			case "someone_confirmed_my_friends_request":
				viewProfile(listener, notification);
				break;
			default:
				// Clearing the listener matters because rows are recycled: without it, a row
				// reused for another type would still open the previous notification's profile.
				profileImage.setOnClickListener(null);
				profileImage.setClickable(false);
				break;
		}
	}

	private void viewProfile(final OnNotificationsListener listener, final ZensanexNotification notification)
	{
		profileImage.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				listener.onViewProfile(notification.getId(), notification.getUserProfile());
			}
		});
	}
}
