/*
 * Renders one row of the general notifications list: an avatar, a verified badge, HTML description
 * text, a time and a background tint. bindData picks the avatar and tint based on which of user
 * profile and hub the notification carries and whether it has been read. It then calls handleClick
 * to attach the click actions for the notification's type. Because the list adapter recycles rows,
 * bindData resets the badge, image and listeners on each call before setting them again.
 */
package me.zensanex.activity.notifications;

import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rockerhieu.emojicon.EmojiconTextView;

import java.util.EnumSet;

import me.zensanex.R;
import me.zensanex.activity.views.urlimageview.RoundedProgressWebImageView;
import me.zensanex.api.notifications.ZensanexNotification;
import me.zensanex.api.userProfile.UserRole;
import me.zensanex.core.Fonts;
import me.zensanex.core.ScreenUtils;
import me.zensanex.core.TimeUtil;

public class NotificationsView extends RelativeLayout
{
	public static String TAG = NotificationsListFragment.class.getSimpleName().intern();

	private RoundedProgressWebImageView profileImage;
	private ImageView verifiedUser;
	private EmojiconTextView description;
	private TextView time;
	private View background;

	public NotificationsView(Context context)
	{
		super(context);
		LayoutInflater inflater = LayoutInflater.from(context);
		if (inflater != null)
		{
			inflater.inflate(R.layout.notifications_list_item, this);

			profileImage = (RoundedProgressWebImageView) findViewById(R.id.notifications_image);
			verifiedUser = (ImageView) findViewById(R.id.verifiedUser);
			description = (EmojiconTextView) findViewById(R.id.notificationsDescription);
			time = (TextView) findViewById(R.id.timeNew);
			background = findViewById(R.id.background);

			profileImage.setOval(true);

			description.setTypeface(Fonts.helveticaNeue);
			// A multiplier of 1.5 spaces description lines at one and a half times their normal
			// height.
			description.setLineSpacing(0, 1.5f);
			time.setTypeface(Fonts.helveticaNeueMedium);
		}
	}

	public void bindData(final OnNotificationsListener listener, final ZensanexNotification notification)
	{
		// The badge and avatar are reset first because a recycled row still shows the previous
		// notification's state.
		verifiedUser.setVisibility(View.GONE);
		profileImage.setImageResource(R.drawable.avatar_default_grey);

		if (notification.getUserProfile() != null)
		{
			if (notification.getHub() != null)
			{
				// A hub avatar, even when a user is also present, gets a 3 dp white ring and the
				// hub thumbnail; a user-only avatar has its border set to 0 below.
				profileImage.setBorderWidth(ScreenUtils.dp(3));
				profileImage.setBorderColor(0xFFFFFFFF);
				profileImage.setUrl(notification.getHub().getThumbnailUrl());

				if (!notification.isRead())
				{
					if (notification.getType().equals("new_hub_was_created") ||
							notification.getType().equals("my_friend_starting_following_new_hub"))
					{
						// An alpha of 25 out of 255 keeps about a tenth of the hub colour; for
						// example, a hub colour of #FF0000 gives a faint red wash. This applies
						// only to unread hub-creation and hub-following notifications.
						background.setBackgroundColor(Color.parseColor(notification.getHub().getColor()));
						background.getBackground().setAlpha(25);
					}
					else
					{
						background.setBackgroundDrawable(getResources().getDrawable(R.drawable.listview_selector));
					}
				}
				else
				{
					// Read rows are plain white whatever their type.
					background.setBackgroundColor(Color.WHITE);
				}
			}
			else
			{
				profileImage.setBorderWidth(0);
				profileImage.setUrl(notification.getUserProfile().getProfileImage());

				EnumSet<UserRole.ERoleType> roles = notification.getUserProfile().getRoles();

				if (!notification.isRead())
				{
					// The verified badge appears only for unread notifications from celebrity or
					// manager users; read ones keep it hidden from the reset above.
					if (roles != null && (roles.contains(UserRole.ERoleType.CELEBRITY) || roles.contains(UserRole.ERoleType.MANAGER)))
					{
						verifiedUser.setVisibility(View.VISIBLE);

						// Only a celebrity with a non-empty colour gets the tint; a manager, or a
						// celebrity without a colour, falls back to the list selector.
						if (roles.contains(UserRole.ERoleType.CELEBRITY) && notification.getUserProfile().getCelebrityColor() != null && !notification.getUserProfile().getCelebrityColor().isEmpty())
						{
							background.setBackgroundColor(Color.parseColor(notification.getUserProfile().getCelebrityColor()));
							background.getBackground().setAlpha(25);
						}
						else
						{
							background.setBackgroundDrawable(getResources().getDrawable(R.drawable.listview_selector));
						}
					}
					else
					{
						background.setBackgroundDrawable(getResources().getDrawable(R.drawable.listview_selector));
					}
				}
				else
				{
					background.setBackgroundColor(Color.WHITE);
				}
			}
		}
		else if (notification.getHub() != null)
		{
			profileImage.setBorderWidth(ScreenUtils.dp(3));
			profileImage.setBorderColor(0xFFFFFFFF);
			profileImage.setUrl(notification.getHub().getThumbnailUrl());

			if (!notification.isRead())
			{
				if (notification.getType().equals("new_hub_was_created") ||
						notification.getType().equals("my_friend_starting_following_new_hub"))
				{
					background.setBackgroundColor(Color.parseColor(notification.getHub().getColor()));
					background.getBackground().setAlpha(25);
				}
				else
				{
					background.setBackgroundDrawable(getResources().getDrawable(R.drawable.listview_selector));
				}
			}
			else
			{
				background.setBackgroundColor(Color.WHITE);
			}
		}
		else
		{
			// With neither a user nor a hub, the row keeps the grey avatar and the selector
			// background whether it has been read or not.
			profileImage.setBorderWidth(0);
			profileImage.setDefaultResource(R.drawable.avatar_default_grey);
			background.setBackgroundDrawable(getResources().getDrawable(R.drawable.listview_selector));
		}

		handleClick(listener, notification);
		description.setText(Html.fromHtml(notification.getText()), TextView.BufferType.SPANNABLE);
		time.setText(TimeUtil.getNotificationTime(notification.getDate()));
	}

	private void handleClick(final OnNotificationsListener listener, final ZensanexNotification notification)
	{
		final String type = notification.getType();

		// Both views are cleared first so a recycled row never keeps a click action from its
		// previous notification type; types not listed below stay unclickable.
		profileImage.setOnClickListener(null);
		description.setOnClickListener(null);
		profileImage.setClickable(false);
		description.setClickable(false);

		switch (type)
		{
			case "new_hub_was_created":
			{
				profileImage.setOnClickListener(new OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						listener.onOpenHub(notification);
					}
				});
				break;
			}

			case "answer_on_msg":
			{
				profileImage.setOnClickListener(new OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						listener.onOpenTopic(notification);
					}
				});
				break;
			}

			// user sent to me friend request
			case "friendship_request":
			// friend request was confirmed
			case "someone_confirmed_my_friends_request":
				viewProfile(listener, notification);
				break;
			// For comment notifications, tapping the text opens the post or comment, while tapping
			// the avatar still opens the sender's profile.
			case "new_post_comment":
			{
				// someone commented my post
				description.setOnClickListener(new OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						listener.onOpenPost(notification);
					}
				});
				viewProfile(listener, notification);
				break;
			}

			case "my_friend_commented_my_comment":
			{
				// my friend comment my comment
				description.setOnClickListener(new OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						listener.onOpenComment(notification);
					}
				});
				viewProfile(listener, notification);
				break;
			}

			case "community_post_reply":
			{
				viewProfile(listener, notification);
				break;
			}

			case "community_comment_reply":
			{
				viewProfile(listener, notification);
				break;
			}

			case "user_following":
				viewProfile(listener, notification);
				break;
			default:
				break;
		}
	}

	/**
	 * This passes the notification id, not a user id, together with the attached profile, which
	 * may be null for hub-only notifications.
	 */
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
