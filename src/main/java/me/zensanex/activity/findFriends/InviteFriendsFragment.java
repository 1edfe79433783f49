/*
 * Shows a menu with two invite options and pushes the email or text invite fragment depending on
 * which button is tapped. initView binds both buttons and the root view to one shared click
 * listener, which routes by view id. prepareActionBar installs a custom action bar whose back
 * button pops this fragment.
 */
package me.zensanex.activity.findFriends;

import android.app.ActionBar;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import me.zensanex.R;
import me.zensanex.activity.fragment.BaseFragment;
import me.zensanex.activity.home.HomeActivity;
import me.zensanex.core.Colors;
import me.zensanex.core.Fonts;
import me.zensanex.core.util.AppUtil;

/**
 * This fragment shows the user the Email and Text invitation options.
 */
public class InviteFriendsFragment extends BaseFragment {

	public static final String TAG = "invite friends tag";

	public static InviteFriendsFragment newInstance() {
		InviteFriendsFragment findFragment = new InviteFriendsFragment();
		return findFragment;
	}

	private TextView inviteText;
	private TextView inviteEmail;

	private RelativeLayout inviteTextButton;
	private RelativeLayout inviteEmailButton;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// With no container there is nothing to attach to, so neither the view nor the action bar
		// is set up.
		if (container == null) {
			return null;
		}

		setActionBarOverlay(false);
		prepareActionBar(inflater);
		fragmentView = initView(inflater, container, savedInstanceState);

		final HomeActivity activity = (HomeActivity) getActivity();

		return fragmentView;
	}

	private View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View fragmentView = inflater.inflate(R.layout.find_friends_invite_layout, container, false);
		// The root view shares the listener; a click whose view id matches neither button case
		// does nothing.
		fragmentView.setOnClickListener(onClickListener);

		inviteTextButton = (RelativeLayout)fragmentView.findViewById(R.id.inviteTextButton);
		inviteEmailButton = (RelativeLayout)fragmentView.findViewById(R.id.inviteEmailButton);

		inviteText = (TextView)fragmentView.findViewById(R.id.inviteText);
		inviteText.setTypeface(Fonts.helveticaNeue);
		inviteTextButton.setOnClickListener(onClickListener);

		inviteEmail = (TextView)fragmentView.findViewById(R.id.inviteEmail);
		inviteEmail.setTypeface(Fonts.helveticaNeue);
		inviteEmailButton.setOnClickListener(onClickListener);

		return fragmentView;
	}

	private View.OnClickListener onClickListener = new View.OnClickListener() {

		public void onClick(View v) {
			// The view id decides which fragment is pushed, so any new option needs its own case
			// and its own setOnClickListener call in initView.
			switch (v.getId()) {
				case R.id.inviteEmailButton :
					pushFragment(InviteFriendsByEmailFragment.newInstance());
					break;
				case R.id.inviteTextButton :
					pushFragment(InviteFriendsByTextFragment.newInstance());
					break;
			}
		}
	};

	/**
	 * Uses the same action bar layout and colors as the text invite screen. Here the back button
	 * only pops the fragment, because this screen has no keyboard to hide.
	 */
	public void prepareActionBar(LayoutInflater inflater) {

		FragmentActivity fragmentActivity = getActivity();
		fragmentActivity.invalidateOptionsMenu();
		ActionBar actionBar = fragmentActivity.getActionBar();
		if (actionBar != null) {
			actionBar.setDisplayShowHomeEnabled(false);
			actionBar.setDisplayShowCustomEnabled(true);
			View actionBarView = inflater.inflate(R.layout.find_friends_socials_action_bar_layout, null);
			if (!AppUtil.hasJellyBean()) {
				actionBarView.setBackgroundDrawable(Colors.getDiagonalGradient(Colors.RGB_to_ARGB(Colors.getColor(), 229), Colors.RGB_to_ARGB(Colors.getEndGradientColor(), 229), 0));
			}
			else {
				actionBarView.setBackgroundDrawable(Colors.getDiagonalGradient(Colors.RGB_to_ARGB(Colors.getColor(), 229), Colors.RGB_to_ARGB(Colors.getEndGradientColor(), 229), 0));
			}
			ImageButton back = (ImageButton) actionBarView.findViewById(R.id.backButton);
			back.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					popFragment();
				}
			});
			TextView title = (TextView) actionBarView.findViewById(R.id.textTitle);
			title.setText(getTitle());
			title.setTypeface(Fonts.helveticaNeueLight);
			actionBar.setCustomView(actionBarView);
		}
	}

	@Override
	public String getTitle() {
		// The title string is also placed in the custom action bar by prepareActionBar.
		return getTitle(R.string.find_friends_invite_friend);
	}

}
