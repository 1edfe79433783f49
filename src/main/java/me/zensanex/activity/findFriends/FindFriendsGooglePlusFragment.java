/*
 * Builds a two-section friends list once a login activity returns. newInstance stores the Zensanex
 * suggested users, and onCreate starts GooglePlusLoginActivity through the host activity.
 * onActivityResult for request code 6 calls initUsers, which reads the friend list in
 * Shared.twitterUsers and hands both sections to a FindFriendsListAdapter on the section list
 * view. Until that result arrives, the list has no adapter.
 */
package me.zensanex.activity.findFriends;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import me.zensanex.R;
import me.zensanex.activity.findFriends.list.FindFriendsListAdapter;
import me.zensanex.activity.findFriends.list.SocialUser;
import me.zensanex.activity.findFriends.list.UserItemActionListener;
import me.zensanex.activity.fragment.BaseFragment;
import me.zensanex.activity.socials.GooglePlusLoginActivity;
import me.zensanex.activity.socials.Shared;
import me.zensanex.activity.views.sectionlistview.view.SectionListView;
import me.zensanex.api.stream.ZensanexPostSuggestedUser;
import me.zensanex.core.Colors;
import me.zensanex.core.Fonts;
import me.zensanex.core.util.AppUtil;
import me.zensanex.core.utils.Logger;

import twitter4j.User;

/**
 * Splits Twitter friends into those matched to a Zensanex user and the rest. A login activity starts
 * on creation, and the list is built when the result for request code 6 arrives.
 */
public class FindFriendsGooglePlusFragment extends BaseFragment {

	public static final String TAG = "find_friends_google_plus_tag";

	private SectionListView listView;

	/**
	 * Kept only in this field, not in the arguments bundle. initUsers builds nothing while it is
	 * null.
	 */
	private List<ZensanexPostSuggestedUser> users;

	private FindFriendsListAdapter adapter;

	/**
	 * Sets the users at creation, before onCreate starts the login activity whose result initUsers
	 * depends on.
	 */
	public static FindFriendsGooglePlusFragment newInstance(List<ZensanexPostSuggestedUser> users) {
		FindFriendsGooglePlusFragment findFragment = new FindFriendsGooglePlusFragment();
		findFragment.setUsers(users);

		return findFragment;
	}

	private UserItemActionListener userItemActionListener = new UserItemActionListener() {

		@Override
		public void onClick(View friendView, View view) {
		}

	};

	/**
	 * Runs only when both Shared.twitterUsers and users are non-null; otherwise no adapter is set.
	 * k counts the Zensanex users checked before a match. With 3 users and a match at index 1, the
	 * loop breaks with k = 1. With no match, k reaches 3, which equals size.
	 */
	private void initUsers() {
		// With an empty users list the inner loop never runs, so k stays 0 and equals the size,
		// and every friend lands in the Twitter section.
		if(Shared.twitterUsers != null & this.users != null){
			List<SocialUser> zensanexUsers = new ArrayList<SocialUser>();
			List<SocialUser> socialUsers = new ArrayList<SocialUser>();

			Logger.e("twitter friend size", " " + Shared.twitterUsers.size());
			for(User user : Shared.twitterUsers){
				Logger.e("twitter friend", user.getName() + " url:" + user.getMiniProfileImageURL());
				int k = 0;
				String twId = String.valueOf(user.getId());

				for(ZensanexPostSuggestedUser zensanexUser : this.users){
					if(twId.equals(zensanexUser.getTwitterId())){
						// A matched row takes the Zensanex profile's picture, first name and id,
						// so that friend appears only in the Zensanex section.
						zensanexUsers.add(new SocialUser(zensanexUser.getUrl(), zensanexUser.getFirstName(), zensanexUser.getId(), SocialUser.ZENSANEX));
						break;
					}

					k++;
				}

				// no Zensanex user matched this Twitter friend
				if(k == this.users.size()){
					// An unmatched friend keeps its Twitter picture, name and id, tagged TWITTER.
					socialUsers.add(new SocialUser(user.getMiniProfileImageURL(), user.getName(), twId, SocialUser.TWITTER));
				}
			}

			// A new adapter is built on each call, so a repeated result replaces the list instead
			// of adding to it.
			this.adapter = new FindFriendsListAdapter(this.getActivity(), zensanexUsers, socialUsers, this.userItemActionListener);
			this.listView.setDataSource(this.adapter);
		}
	}

	public void setUsers(List<ZensanexPostSuggestedUser> users){
		this.users = users;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (container == null) {
			return null;
		} else {
			this.prepareActionBar(inflater);
			this.fragmentView = this.initView(inflater, container, savedInstanceState);
			return this.fragmentView;
		}
	}

	/**
	 * Only looks up the list view; the list stays empty until initUsers sets its adapter.
	 */
	private View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View fragmentView = inflater.inflate(R.layout.find_friends_section_list, container, false);

		this.listView	= (SectionListView) fragmentView.findViewById(R.id.listView);

		return fragmentView;
	}

	/**
	 * Unlike the main find-friends screen, this action bar always uses the gradient background and
	 * takes its title from getTitle.
	 */
	public void prepareActionBar(LayoutInflater inflater) {
		final FragmentActivity fragmentActivity = this.getActivity();

		fragmentActivity.invalidateOptionsMenu();

		final ActionBar actionBar = fragmentActivity.getActionBar();
		if (actionBar != null) {
			actionBar.setDisplayShowHomeEnabled(false);
			actionBar.setDisplayShowCustomEnabled(true);

			View actionBarView = inflater.inflate(R.layout.find_friends_socials_action_bar_layout, null);

			if (!AppUtil.hasJellyBean()) {
				actionBarView.setBackgroundDrawable(Colors.getDiagonalGradient(Colors.RGB_to_ARGB(Colors.getColor(), 229), Colors.RGB_to_ARGB(Colors.getEndGradientColor(), 229), 0));
			} else {
				actionBarView.setBackgroundDrawable(Colors.getDiagonalGradient(Colors.RGB_to_ARGB(Colors.getColor(), 229), Colors.RGB_to_ARGB(Colors.getEndGradientColor(), 229), 0));
			}

			/**
			 * Tasto che torna al fragment padre
			 */
			final ImageButton back = (ImageButton) actionBarView.findViewById(R.id.backButton);
			back.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View paramView) {
					FindFriendsGooglePlusFragment.this.popFragment();
				}

			});

			TextView title = (TextView) actionBarView.findViewById(R.id.textTitle);
			title.setText(this.getTitle());
			title.setTypeface(Fonts.helveticaNeueLight);

			// Set without the explicit height that the main find-friends screen passes.
			actionBar.setCustomView(actionBarView);
		}
	}

	/**
	 * The login activity is started from the hosting activity with request code 6, the code that
	 * onActivityResult waits for.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent intent = new Intent(this.getActivity(), GooglePlusLoginActivity.class);
		intent.putExtra("action", 1);
		this.getActivity().startActivityForResult(intent, 6);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		Logger.e("result fragments","request = "+ requestCode +" result = "+resultCode);
		// The result code is not checked, so a cancelled login still calls initUsers. initUsers
		// builds the list only when the shared friend list and users are both non-null.
		switch (requestCode) {
			case 6:
		        this.initUsers();
				break;

			default:
				break;
		}
	}

	@Override
	public String getTitle() {
		return this.getTitle(R.string.find_friends_gmail_friends);
	}

}
