/*
 * Shows one feed card in one of two modes: a suggested user (avatar, name, mutual-friend count and
 * a follow button) or friends' badge achievement (badge image, description, and congratulate and
 * get-it-too buttons). Both constructors go through commonInit, which inflates the layout, sizes
 * the card and styles the views. bindDataAsSuggestedUser and bindDataAsBadge each show their own
 * set of views and hide the other's. Each also stores the model that later clicks rely on. One
 * listener serves all three buttons and picks its action by view id: following works on the stored
 * user, congratulating sends the friend ids gathered from the badge, and get-it-too opens the
 * badge dialog built from the stored badge.
 */
package me.zensanex.activity.feed.view.update;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.support.v4.app.FragmentActivity;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

import me.zensanex.R;
import me.zensanex.activity.followers.handler.UserFollowing;
import me.zensanex.activity.fragment.listeners.UserNameClickListener;
import me.zensanex.activity.popup.AchieveAlertInfoView;
import me.zensanex.activity.views.urlimageview.ProgressWebImageView;
import me.zensanex.activity.views.urlimageview.RoundedProgressWebImageView;
import me.zensanex.api.post.ZensanexPostAuthor;
import me.zensanex.api.response.ZensanexResponseType;
import me.zensanex.api.stream.ZensanexPostBadge;
import me.zensanex.api.stream.ZensanexPostSuggestedUser;
import me.zensanex.core.Colors;
import me.zensanex.core.Fonts;
import me.zensanex.core.ScreenUtils;
import me.zensanex.core.thread.ZensanexThreadManager;
import me.zensanex.core.utils.IThreadCallback;

public class ZensanexUpdateReplyView extends RelativeLayout {
	private RoundedProgressWebImageView avaImage;
	private ProgressWebImageView badgeImage;
	private TextView description;
	private TextView userName;
	private TextView mutualFriends;
	private Button actionCongrats;
	private Button actionGetItToo;
	private Button actionaddFriend;
	private ProgressBar progressBar;
	private LinearLayout buttonLayouts;
	/**
	 * Set by bindDataAsSuggestedUser; the follow button's click handler updates and sends this
	 * object.
	 */
	private ZensanexPostSuggestedUser user;
	/**
	 * Set by bindDataAsBadge; openBadgeWindow converts it for the dialog.
	 */
	private ZensanexPostBadge badge;
	private String replyIdComment;
	private String challengeId;
	private int badgeLevel;
	private String suggestedUserId;
	/**
	 * Created once in commonInit and refilled on each bindDataAsBadge. It holds the badge's user
	 * ids sent by the congratulate button.
	 */
	private List<String> friendIds;

	public ZensanexUpdateReplyView(Context context) {
		super(context);
		commonInit(context);
	}

	public ZensanexUpdateReplyView(Context context, AttributeSet attrs) {
		super(context, attrs);
		commonInit(context);
	}

	private void commonInit(Context context) {
		// Card width is the screen width minus whatever ScreenUtils.dp(50) returns. The card fills
		// its parent's height.
		int width = ScreenUtils.getScreenWidth() - ScreenUtils.dp(50);

		LayoutInflater inflater = LayoutInflater.from(context);
		if (inflater != null) {
			inflater.inflate(R.layout.feed_post_zensanex_update_layout, this, true);
			ViewGroup.LayoutParams p = new ViewGroup.LayoutParams(width,
					ViewGroup.LayoutParams.MATCH_PARENT);
			setLayoutParams(p);

			badgeImage = (ProgressWebImageView) findViewById(R.id.badgeImage);

			avaImage = (RoundedProgressWebImageView) findViewById(R.id.avaImage);
			// A 110dp corner radius on the avatar view.
			avaImage.setCornerRadius(ScreenUtils.getDP(getContext(), 110));

			description = (TextView) findViewById(R.id.description);
			description.setTypeface(Fonts.helveticaNeue);
			userName = (TextView) findViewById(R.id.userName);
			userName.setTypeface(Fonts.helveticaNeueLight, Typeface.BOLD);
			mutualFriends = (TextView) findViewById(R.id.mutualFriends);
			mutualFriends.setTypeface(Fonts.helveticaNeueLight);
			progressBar = (ProgressBar) findViewById(R.id.avaImageLoader);

			// The state drawable is built once, and the same object becomes the background of all
			// three buttons.
			Drawable btnDrw1 = Colors.getStateDrawable(
					Colors.getRounRect(ScreenUtils.getDP(getContext(), 4),
							Colors.getColor(), Colors.getColor(), 0),
					Colors.getRounRect(ScreenUtils.getDP(getContext(), 4),
							Colors.darkening(Colors.getColor()),
							Colors.getColor(), 0));

			actionCongrats = (Button) findViewById(R.id.buttonCongrats);
			actionCongrats.setTypeface(Fonts.helveticaNeue);
			actionCongrats.setBackgroundDrawable(btnDrw1);
			actionCongrats.setOnClickListener(onButtonClickListener);

			actionGetItToo = (Button) findViewById(R.id.buttonGetItToo);
			actionGetItToo.setTypeface(Fonts.helveticaNeue);
			actionGetItToo.setBackgroundDrawable(btnDrw1);
			actionGetItToo.setOnClickListener(onButtonClickListener);

			actionaddFriend = (Button) findViewById(R.id.buttonAddFriend);
			actionaddFriend.setTypeface(Fonts.helveticaNeue);
			actionaddFriend.setBackgroundDrawable(btnDrw1);
			actionaddFriend.setOnClickListener(onButtonClickListener);

			buttonLayouts = (LinearLayout) findViewById(R.id.buttonsLayout);
		}
		// Created outside the inflater check, so the list exists after construction even when
		// inflation is skipped.
		friendIds = new ArrayList<String>();
	}

	private View.OnClickListener onButtonClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// All three buttons share this listener, so the view id decides the action; any other
			// id does nothing.
			switch (v.getId()) {
			case R.id.buttonAddFriend:
				// Updates the model and the button before calling UserFollowing. Disabling the
				// button at once blocks a second tap from sending another follow.
				user.setSubscribed(true);
				actionaddFriend.setText(getResources().getString(
						R.string.following_uppercase));
				actionaddFriend.setEnabled(false);
				UserFollowing.switchFollowingState(user, null);
				break;
			case R.id.buttonCongrats:
				// Sends the ids gathered in bindDataAsBadge. The callback ignores the result, so
				// the UI does not change after congratulating.
				ZensanexThreadManager.congratulateFriend(friendIds,
						new IThreadCallback() {

							@Override
							public void onFinish(Object result,
									ZensanexResponseType message) {

							}
						});
				break;
			case R.id.buttonGetItToo:
				openBadgeWindow();
				break;
			default:
				break;
			}
		}
	};

	public void bindDataAsSuggestedUser(ZensanexPostSuggestedUser user) {
		this.user = user;

		// INVISIBLE rather than GONE, so the badge-mode views still take up space and the card
		// layout keeps its size in both modes.
		description.setVisibility(View.INVISIBLE);
		badgeImage.setVisibility(View.INVISIBLE);

		avaImage.setDefaultResource(R.drawable.avatar_default_grey_small);
		avaImage.setIsAvatar(true);
		avaImage.setUrl(user.getUrl());

		userName.setVisibility(View.VISIBLE);
		// A null first or last name becomes an empty string, so a user with both missing shows a
		// single space.
		userName.setText((user.getFirstName() == null ? "" : user.getFirstName()) + " "
				+ (user.getLastName() == null ? "" : user.getLastName()));

		if (user.getMutualFriendsCnt() > 0) {
			mutualFriends.setVisibility(View.VISIBLE);
			// Chooses singular or plural text by count: 1 gives "1 " plus mutual_friend, 3 gives
			// "3 " plus mutual_friends, and 0 hides the line.
			int mutualFriendsStringId = user.getMutualFriendsCnt() == 1 ? R.string.mutual_friend
					: R.string.mutual_friends;
			mutualFriends.setText(user.getMutualFriendsCnt() + " "
					+ getResources().getString(mutualFriendsStringId));

		} else {
			mutualFriends.setVisibility(View.GONE);
		}

		actionaddFriend.setVisibility(View.VISIBLE);
		// The user's stored follow state sets the button's label and whether it is enabled.
		if (user.isFollow()) {
			actionaddFriend.setText(getResources().getString(
					R.string.following_uppercase));
			actionaddFriend.setEnabled(false);
		} else {
			actionaddFriend.setText(getContext().getString(R.string.follow));
			actionaddFriend.setEnabled(true);
		}

		// The congratulate and get-it-too buttons are hidden in suggested-user mode; only the
		// follow button shows.
		buttonLayouts.setVisibility(View.GONE);

		suggestedUserId = String.valueOf(user.getId());
		{
			// One listener, built from the user's id and roles, is shared by the name and the
			// avatar, so tapping either does the same thing.
			UserNameClickListener clickListener = new UserNameClickListener(
					user.getId(), user.getRoles());
			userName.setClickable(true);
			userName.setOnClickListener(clickListener);
			avaImage.setOnClickListener(clickListener);
		}
	}

	public void bindDataAsBadge(final ZensanexPostBadge badge) {
		this.badge = badge;

		description.setVisibility(View.VISIBLE);
		badgeImage.setVisibility(View.VISIBLE);

		// The suggested-user views are made INVISIBLE and the follow button GONE, the reverse of
		// bindDataAsSuggestedUser.
		userName.setVisibility(View.INVISIBLE);
		mutualFriends.setVisibility(View.INVISIBLE);

		buttonLayouts.setVisibility(View.VISIBLE);
		actionaddFriend.setVisibility(View.GONE);

		// set header
		description.setText(badge.getTitleSpannebleForBadgeFriends());

		// The default badge drawable shows until setUrl loads the remote image.
		badgeImage.setImageResource(R.drawable.default_badge);
		badgeImage.setDefaultResource(R.drawable.avatar_default_grey_small);
		badgeImage.setUrl(badge.getUrl());

		List<ZensanexPostAuthor> users = badge.getUserList();
		// Clearing first keeps ids from an earlier bind out of the list. The badge's user list
		// must not be null for the loop below.
		friendIds.clear();
		for (ZensanexPostAuthor user : users) {
			friendIds.add(user.getId());
		}

		badgeImage.setOnClickListener(listenerBadge);
		// The challenge id and level are copied from the badge on each bind.
		challengeId = badge.getChallengeId();
		badgeLevel = badge.getLevel();
	}

	View.OnClickListener listenerBadge = new OnClickListener() {
		@Override
		public void onClick(View v) {
			openBadgeWindow();
		}
	};

	/**
	 * Needs the view's context to be a FragmentActivity, since the cast supplies the fragment
	 * manager. It also needs a badge stored by an earlier bindDataAsBadge.
	 */
	private void openBadgeWindow() {
		AchieveAlertInfoView alertView = AchieveAlertInfoView.newInstance(
				badge.toUserProfileBadge(), this,
				me.zensanex.core.Colors.getColor());
		alertView.show(((FragmentActivity) this.getContext())
				.getSupportFragmentManager(), AchieveAlertInfoView.TAG);
	}

	public void setOnGetItTooClickListener(
			OnClickListener onGetItTooClickListener) {

	}

	/**
	 * Drives the avatar spinner: it is shown when loading starts and hidden on failure or
	 * completion. A cancelled load leaves the spinner as it was.
	 */
	ImageLoadingListener imageLoaderListener = new ImageLoadingListener() {
		@Override
		public void onLoadingStarted(String imageUri, View view) {
			progressBar.setVisibility(View.VISIBLE);
		}

		@Override
		public void onLoadingFailed(String imageUri, View view,
				FailReason failReason) {
			progressBar.setVisibility(View.GONE);
		}

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			progressBar.setVisibility(View.GONE);
		}

		@Override
		public void onLoadingCancelled(String imageUri, View view) {

		}
	};
}
