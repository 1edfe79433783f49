/*
 * Builds a two-group friend list from the Facebook friends held in Shared.facebookUsers and the
 * Zensanex users passed to newInstance, and handles the invite action on each row. onCreate starts
 * the login activity. When onActivityResult sees request code OK, initUsers matches the two lists
 * and installs a FindFriendsListAdapter whose rows report clicks to userItemActionListener. A
 * Zensanex row is invited on the server at once. A Facebook row first goes back through the login
 * activity, and its server invite is sent only when the result code PUBLISH_MY_FRIEND arrives. The
 * field user links a click to that later result.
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

import com.facebook.model.GraphUser;

import java.util.ArrayList;
import java.util.List;

import me.zensanex.R;
import me.zensanex.activity.findFriends.list.FindFriendsListAdapter;
import me.zensanex.activity.findFriends.list.SocialUser;
import me.zensanex.activity.findFriends.list.UserItemActionListener;
import me.zensanex.activity.findFriends.list.UserItemView;
import me.zensanex.activity.fragment.BaseFragment;
import me.zensanex.activity.socials.FacebookLoginActivity;
import me.zensanex.activity.socials.Shared;
import me.zensanex.activity.views.SearchViewLayout;
import me.zensanex.activity.views.sectionlistview.view.SectionListView;
import me.zensanex.api.UserInterface;
import me.zensanex.api.response.ZensanexErrors;
import me.zensanex.api.response.ZensanexResponseType;
import me.zensanex.api.social.ZensanexSocialInviteType;
import me.zensanex.core.ApplicationLoader;
import me.zensanex.core.Colors;
import me.zensanex.core.Fonts;
import me.zensanex.core.controller.ContentController;
import me.zensanex.core.thread.ZensanexThreadManager;
import me.zensanex.core.util.AppUtil;
import me.zensanex.core.utils.IThreadCallback;
import me.zensanex.core.utils.Logger;

/**
 * Lists Facebook friends in two groups: those matched to a Zensanex account (type 0, invited on the
 * server) and those only on Facebook (type 1, sent a Facebook request). The list is built only
 * after the login activity returns with request code 5.
 */
public class FindFriendsFacebookFragment extends BaseFragment {

	public static final String FIND_FRIENDS_FACEBOOK_TAG = "find_friends_facebook_tag";
	/**
	 * Picture address template; initUsers swaps the %@ marker for a friend's Facebook id to get
	 * that friend's picture.
	 */
	private static final String URL_PIC = "https://graph.facebook.com/%@/picture?";
	private FindFriendsListAdapter adapter;
	private SectionListView listView;
	/**
	 * Zensanex users to match against; set by newInstance through setUsers and read only in
	 * initUsers, which does nothing while it is null.
	 */
	private List<UserInterface> users;
	private SearchViewLayout searchView;
	/**
	 * Every callback is empty, so the search header here sits as the first list row and reacts to
	 * no input.
	 */
	private SearchViewLayout.SearchViewListener searchViewListener = new SearchViewLayout.SearchViewListener() {

		@Override
		public void onOpen() {
		}

		@Override
		public void onTextChange(String newText) {
		}

		@Override
		public void onSearch(String query) {
		}

		@Override
		public void onCancel() {
		}

	};
	/**
	 * Holds the last clicked row, read by onActivityResult. Server callbacks use the row captured
	 * when their request was sent.
	 */
	private UserItemView user;
	/**
	 * Shared by every row through the adapter; parent is the row view, cast to UserItemView, and
	 * its type picks the action.
	 */
	private UserItemActionListener userItemActionListener = new UserItemActionListener() {

		@Override
		public void onClick(View parent, View current) {

			user = (UserItemView) parent;

			switch (user.getType()) {

			// user already on Zensanex: invite on the server
			case SocialUser.ZENSANEX:

				// Copied to a final local so the callback updates the row that was clicked even if
				// another click replaces the field before the server answers.
				final UserItemView clickedUser = user;
				List<String> id = new ArrayList<String>();
				id.add(clickedUser.getUserId());

				// Sends a one-element id list for the current hub; when message is not SUCCESS the
				// result object is the error shown in the dialog.
				ZensanexThreadManager.inviteServerFriend(id,
						ApplicationLoader.getInstance().getHubId(),
						new IThreadCallback() {

							@Override
							public void onFinish(Object result,
									ZensanexResponseType message) {

								if (message == ZensanexResponseType.SUCCESS) {
									// Updates the visible row at once; the invited flag set below
									// is kept in the adapter's data.
									clickedUser.setActionButtonPending();

									// The row position indexes the Zensanex-user group, so it must
									// match the order passed to the adapter.
									SocialUser socialUser = adapter.getZensanexFriend(clickedUser.getPosition());

									socialUser.setInvited(true);
								} else {
									showAlertDialog((ZensanexErrors) result);
								}

							}

						});

				break;
			// user only on Facebook: send a Facebook request
			case SocialUser.FACEBOOK:
				// No server call is made here; the invite is finished in onActivityResult when the
				// login activity returns PUBLISH_MY_FRIEND, using the row saved in user.
				Intent intent = new Intent(getActivity(),
						FacebookLoginActivity.class);

				intent.putExtra("action", FacebookLoginActivity.PUBLISH_MY_FRIEND);

				intent.putExtra("friend_id", user.getUserId());

				// Uses the same request code as the friend-list load, so onActivityResult tells
				// the two apart only by the result code.
				startActivityForResult(intent, FacebookLoginActivity.OK);

				break;

			}

		}

	};

	public static FindFriendsFacebookFragment newInstance(List<UserInterface> users) {

		FindFriendsFacebookFragment findFragment = new FindFriendsFacebookFragment();

		// Logs whether the list is null (true means null), not its size.
		Logger.i(FindFriendsFacebookFragment.class.getSimpleName(),
				"Users(newInstance): " + (users == null));

		// Stored before the fragment is attached; initUsers needs it together with
		// Shared.facebookUsers.
		findFragment.setUsers(users);

		return findFragment;

	}

	/**
	 * Does nothing unless both Shared.facebookUsers and users are set. Each Facebook friend is
	 * matched against the Zensanex users by Facebook id, so the cost is friends × users comparisons.
	 */
	private void initUsers() {
		if (Shared.facebookUsers != null && users != null) {

			Logger.i(FindFriendsFacebookFragment.class.getSimpleName(),
					"FacebookUsers: " + Shared.facebookUsers.size());

			List<SocialUser> zensanexUsers = new ArrayList<SocialUser>();
			List<SocialUser> socialUsers = new ArrayList<SocialUser>();

			for (GraphUser user : Shared.facebookUsers) {

				// k counts the Zensanex users checked before a match and reaches users.size() only
				// when the inner loop ends without break. With three users and a match at the
				// second, k stops at 1; with no match, k is 3 and the friend goes to the Facebook
				// group.
				int k = 0;
				for (UserInterface zensanexUser : this.users) {

					// Compares by Facebook id; a friend matching two Zensanex users is added once,
					// for the first in list order.
					if (user.getId().equals(zensanexUser.getFacebookId())) {

						zensanexUsers.add(new SocialUser(zensanexUser
								.getProfileImage(), zensanexUser.getFirstName()
								+ " " + zensanexUser.getLastName(), zensanexUser
								.getId(), SocialUser.ZENSANEX));
						break;
					}
					k++;
				}

				// no matching Zensanex user found
				if (k == this.users.size()) {
					// Facebook-only rows use the Graph picture address and the Facebook id, while
					// matched rows above use the Zensanex profile image and Zensanex id.
					socialUsers.add(new SocialUser(URL_PIC.replace("%@",
							user.getId()), user.getName(), user.getId(),
							SocialUser.FACEBOOK));
				}

			}

			// Each call builds a new adapter, so a repeated OK result replaces the list rather
			// than appending to it.
			adapter = new FindFriendsListAdapter(getActivity(), zensanexUsers,
					socialUsers, userItemActionListener);

			listView.setDataSource(adapter);

			// Posted so the scroll runs on a later pass of the UI thread, after the new data
			// source is set. It moves to position 2 with the search header's default height as the
			// top offset and a zero duration.
			listView.post(new Runnable() {

				@Override
				public void run() {
					listView.smoothScrollToPositionFromTop(2,
							searchView.getDefaultHeight(), 0);
				}

			});

		}
	}

	public void setUsers(List<UserInterface> users) {
		this.users = users;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// With no container there is nothing to attach to, so neither the view nor the action bar
		// is set up.
		if (container == null) {
			return null;
		}

		setActionBarOverlay(false);
		prepareActionBar(inflater);

		fragmentView = initView(inflater, container, savedInstanceState);

		return fragmentView;
	}

	private View initView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View fragmentView = inflater.inflate(
				R.layout.find_friends_section_list, container, false);

		listView = (SectionListView) fragmentView.findViewById(R.id.listView);

		searchView = new SearchViewLayout(getActivity());

		// Header tint is the theme colour lightened by factor 0.85.
		searchView.setBackgroundColor(Colors.lightening(Colors.getColor(),
				0.85f));

		searchView.setOnSearchViewListener(searchViewListener);
		// The search header becomes position 0 of the list.
		listView.addHeaderView(searchView);

		return fragmentView;
	}

	/**
	 * Replaces the action bar contents with a custom layout that holds the page title and a back
	 * button that pops this fragment. Nothing happens if the activity has no action bar.
	 */
	public void prepareActionBar(LayoutInflater inflater) {

		FragmentActivity fragmentActivity = getActivity();

		fragmentActivity.invalidateOptionsMenu();

		ActionBar actionBar = fragmentActivity.getActionBar();

		if (actionBar != null) {

			actionBar.setDisplayShowHomeEnabled(false);
			actionBar.setDisplayShowCustomEnabled(true);
			View actionBarView = inflater.inflate(
					R.layout.find_friends_socials_action_bar_layout, null);

			// Background is a diagonal gradient between the theme's start and end colours, each
			// given alpha 229 of 255.
			if (!AppUtil.hasJellyBean()) {

				actionBarView.setBackgroundDrawable(Colors.getDiagonalGradient(
						Colors.RGB_to_ARGB(Colors.getColor(), 229),
						Colors.RGB_to_ARGB(Colors.getEndGradientColor(), 229),
						0));

			} else {

				actionBarView.setBackgroundDrawable(Colors.getDiagonalGradient(
						Colors.RGB_to_ARGB(Colors.getColor(), 229),
						Colors.RGB_to_ARGB(Colors.getEndGradientColor(), 229),
						0));
			}

			TextView title = (TextView) actionBarView
					.findViewById(R.id.textTitle);
			title.setText(getTitle());
			title.setTypeface(Fonts.helveticaNeueLight);

			ImageButton back = (ImageButton) actionBarView
					.findViewById(R.id.backButton);
			back.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					popFragment();

				}
			});

			actionBar.setCustomView(actionBarView);

		}

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Asks the login activity for the friend list. The request goes through the host activity
		// with request code OK, and initUsers runs when that code arrives in onActivityResult
		// below.
		Intent intent = new Intent(getActivity(), FacebookLoginActivity.class);
		intent.putExtra("action", FacebookLoginActivity.MY_FRIENDS);
		getActivity().startActivityForResult(intent, FacebookLoginActivity.OK);

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		Logger.e("result fragments", "request = " + requestCode + " result = "
				+ resultCode);

		// The result code is checked before the request code. PUBLISH_MY_FRIEND means the Facebook
		// request for the saved row went out, so the invite is now recorded on the server as a
		// Facebook social invite for the active hub.
		if (resultCode == FacebookLoginActivity.PUBLISH_MY_FRIEND) {

			// user is null when no row has been clicked, and then nothing is sent.
			if (user != null) {

				final UserItemView clickedUser = user;
				List<String> list = new ArrayList<String>();
				list.add(user.getUserId());

				ZensanexThreadManager.externalInviteFriend(list, ContentController
						.sharedInstance().getActiveHub().getId(),
						ZensanexSocialInviteType.SOCIAL_FB, new IThreadCallback() {

							@Override
							public void onFinish(Object result,
									ZensanexResponseType message) {

								if (message == ZensanexResponseType.SUCCESS) {

									clickedUser.setActionButtonInvited();

									// Here the row position indexes the Facebook-only group,
									// unlike the Zensanex branch of the click listener.
									SocialUser socialUser = adapter
											.getSocialFriend(clickedUser.getPosition());

									socialUser.setInvited(true);

								}

							}

						});
			}

		} else

			switch (requestCode) {

			// Any other result under request code OK rebuilds the list. That includes the initial
			// load and a Facebook request that came back with a different result code.
			case FacebookLoginActivity.OK:

				initUsers();

				break;
			}

	}

	@Override
	public String getTitle() {
		return getTitle(R.string.find_friends_facebook_friends);
	}
}
