/*
 * Renders one row of a reaction list: avatar, name, a friend button, a message button and a
 * progress spinner. The constructor inflates the layout, wires the clicks and prepares the name
 * colours for normal and celebrity users. Tapping the name or avatar posts notification 2 with the
 * user's profile id and role. Button taps go to the delegate only while the spinner is hidden.
 * bind fills in the user and then runs updateButtons and applyScheme. setProgressVisibility
 * switches between the spinner and the buttons.
 */
package me.zensanex.activity.feed.detail.reaction.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import me.zensanex.R;
import me.zensanex.activity.views.urlimageview.RoundedProgressWebImageView;
import me.zensanex.api.stream.ZensanexPostUser;
import me.zensanex.core.Colors;
import me.zensanex.core.Fonts;
import me.zensanex.core.NotificationCenter;
import me.zensanex.core.ScreenUtils;
import me.zensanex.core.controller.ProfileController;

@Deprecated
public class ReactionListItemView extends RelativeLayout {
	private ZensanexPostUser user;

	private RoundedProgressWebImageView userView;
	private TextView textView;
	private Button friendButton;
	private Button messageButton;
	private ProgressBar progressBar;

	private ReactionListItemViewDelegate delegate;

	private ColorStateList defaultColorStateList;
	private ColorStateList celebrityColorStateList;

	public ReactionListItemView(Context context) {
		super(context);

		LayoutInflater inflater = LayoutInflater.from(context);

		if (context != null) {
			inflater.inflate(layoutId(), this);

			userView = (RoundedProgressWebImageView) findViewById(R.id.userView);
			textView = (TextView) findViewById(R.id.textView);
			messageButton = (Button) findViewById(R.id.messageButton);
			friendButton = (Button) findViewById(R.id.friendButton);
			progressBar = (ProgressBar) findViewById(R.id.progressBar);

			View.OnClickListener onButtonClickListner = new OnClickListener() {
				@Override
				public void onClick(View view) {
					// While the spinner is showing, taps are ignored, so an action already in
					// progress is not started a second time.
					if (progressBar.getVisibility() != View.VISIBLE) {
						if (delegate != null && user != null) {
							// A user who is a friend with a pending request goes to the chat
							// callback, and one who is neither goes to the add callback; any other
							// combination does nothing.
							if (user.isMyFriend() && user.isPendingFriendRequest()) {
								delegate.onChatButtonClick(ReactionListItemView.this, user);
							} else if (!user.isMyFriend() && !user.isPendingFriendRequest()) {
								delegate.onAddButtonClick(ReactionListItemView.this, user);
							}
						}
					}
				}
			};

			messageButton.setText(getResources().getString(R.string.reaction_message));
			messageButton.setBackgroundDrawable(Colors.getDiagonalGradient(getResources().getColor(R.color.reaction_message_button_bg), getResources().getColor(R.color.reaction_message_button_bg), ScreenUtils.getDP(getContext(), 6)));
			messageButton.setTypeface(Fonts.helveticaNeue);
			messageButton.setOnClickListener(onButtonClickListner);

			friendButton.setText(getResources().getString(R.string.reaction_add));
			friendButton.setTypeface(Fonts.helveticaNeue);
			friendButton.setOnClickListener(onButtonClickListner);

			textView.setTypeface(Fonts.helveticaNeue);
			textView.setClickable(true);
			textView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					onUserClickHandler();
				}
			});

			userView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					onUserClickHandler();
				}
			});
		}

		// TextView states
		int textViewStates[][] = new int[][] {
				new int[] { android.R.attr.state_pressed },
				new int[] { android.R.attr.state_enabled }
		};

		// ColorStateList uses the first state set that matches, so pressed comes before enabled. A
		// pressed name shows light grey and an enabled one shows black, or the theme colour for
		// celebrities.
		int[] defaultColors = new int[] {
				Color.LTGRAY,
				Color.BLACK
		};

		defaultColorStateList = new ColorStateList(textViewStates, defaultColors);

		int[] celebrityColors = new int[] {
				Color.LTGRAY,
				Colors.getColor()
		};

		celebrityColorStateList = new ColorStateList(textViewStates, celebrityColors);

	}

	/**
	 * Nothing is posted until a user has been bound.
	 */
	private void onUserClickHandler() {
		if (this.user != null) {
			Bundle args = new Bundle();
			args.putString("profile_id", this.user.getId());
			args.putSerializable("profile_role", this.user.getUserRole());

			// Id 2 is the one ReactionFragment observes while it is resumed, and the bundle keys
			// are what its handler receives.
			NotificationCenter.defaultCenter.postNotification(2,
					args);
		}
	}

	public void bind(ZensanexPostUser user) {
		this.user = user;

		// Binding null leaves the views showing whatever they last held.
		if (user != null) {

			textView.setText(user.fullname());

			userView.setIsAvatar(true);
			userView.setDefaultResource(R.drawable.avatar_default_grey);
			userView.setUrl(user.getImageUrl());

			// Update buttons
			updateButtons();

			// Apply color scheme
			applyScheme();
		}
	}

	/**
	 * A pending request shows the friend button with the pending label. A user who is not a friend
	 * and is not the signed-in profile gets the add label. Every other case hides both buttons.
	 */
	private void updateButtons() {
		if (user == null) {
			return;
		}

		if (user.isPendingFriendRequest()) {
			friendButton.setText(getResources().getString(R.string.reaction_pending));
			friendButton.setBackgroundDrawable(Colors.getDiagonalGradient(Color.parseColor("#BDC6CC"), Color.parseColor("#BDC6CC"), ScreenUtils.getDP(getContext(), 6)));

			friendButton.setVisibility(View.VISIBLE);
			messageButton.setVisibility(View.INVISIBLE);

		} else if (!user.isMyFriend() && !ProfileController.sharedInstance().getProfile().getId().equals(user.getId())) {

			if (!user.isPendingFriendRequest() && !user.isMyFriend()) {
				friendButton.setText(getResources().getString(R.string.reaction_add));
				friendButton.setVisibility(View.VISIBLE);
				messageButton.setVisibility(View.INVISIBLE);

				friendButton.setBackgroundDrawable(Colors.getDiagonalGradient(Color.parseColor("#3DE285"), Color.parseColor("#3DE285"), ScreenUtils.getDP(getContext(), 6)));

			} else {
				friendButton.setVisibility(View.INVISIBLE);
				messageButton.setVisibility(View.INVISIBLE);
			}
		} else {
			friendButton.setVisibility(View.INVISIBLE);
			messageButton.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Only called from bind after the null check, so user is set here. Celebrities get a 2 dp
	 * border and the theme colour on the name; both branches keep a 21 dp corner radius.
	 */
	private void applyScheme() {
		ColorStateList textViewColorStateList = null;

		if (user.isCelebrity()) {
			// TextView states
			int[][] textViewStates = new int[][] {
					new int[] { android.R.attr.state_pressed },
					new int[] { android.R.attr.state_enabled }
			};

			int[] celebrityColors = new int[] {
					Color.LTGRAY,
					Colors.getColor()
			};

			celebrityColorStateList = new ColorStateList(textViewStates, celebrityColors);

			textViewColorStateList = celebrityColorStateList;

			userView.setBorderWidth(ScreenUtils.getDP(getContext(), 2));
			userView.setBorderColor(Colors.getColor());
			userView.setCornerRadius(ScreenUtils.getDP(getContext(), 21));

		} else {
			textViewColorStateList = defaultColorStateList;

			// The border width and colour are cleared so a recycled row does not keep a celebrity
			// border.
			userView.setBorderWidth(0f);
			userView.setBorderColor(0);
			userView.setCornerRadius(ScreenUtils.getDP(getContext(), 21));
		}

		textView.setTextColor(textViewColorStateList);
	}

	protected int layoutId() {
		return R.layout.reaction_list_item_view;
	}

	public void setDelegate(ReactionListItemViewDelegate delegate) {
		this.delegate = delegate;
	}

	/**
	 * INVISIBLE or GONE rebuilds the buttons from the user's state; any other value clears both
	 * labels so only the spinner stands out.
	 */
	public void setProgressVisibility(int visibility) {
		progressBar.setVisibility(visibility);
		if (visibility == View.INVISIBLE || visibility == View.GONE) {
			updateButtons();
		} else {
			messageButton.setText(null);
			friendButton.setText(null);
		}
	}
}
