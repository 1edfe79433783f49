/*
 * Lists suggested Zensanex users under a search header, and lets the user invite or follow them or
 * open a profile. FindFriendsDataSource, created in onCreate, owns the adapter. initView binds
 * that adapter to the list, initLoad (called from onResume) fills it the first time, and the
 * search runnable replaces its contents with results. Typing reschedules runnable on handler, so
 * only the text left after a 700 ms pause is searched. isSearchPrepeared is set when a search is
 * submitted, and it makes the next row tap clear the flag instead of opening a profile.
 */
package me.zensanex.activity.findFriends;

import android.app.ActionBar;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import me.zensanex.R;
import me.zensanex.activity.communityold.datasource.DataSourceCallback;
import me.zensanex.activity.findFriends.list.UserItemActionListener;
import me.zensanex.activity.findFriends.list.UserItemView;
import me.zensanex.activity.followers.handler.UserFollowing;
import me.zensanex.activity.followers.view.FollowerView;
import me.zensanex.activity.fragment.BaseFragment;
import me.zensanex.activity.profile.ProfileFragment;
import me.zensanex.activity.views.SearchViewLayout;
import me.zensanex.api.response.ZensanexErrors;
import me.zensanex.api.response.ZensanexResponseType;
import me.zensanex.core.ApplicationLoader;
import me.zensanex.core.Colors;
import me.zensanex.core.Fonts;
import me.zensanex.core.NotificationCenter;
import me.zensanex.core.thread.ZensanexThreadManager;
import me.zensanex.core.util.AppUtil;
import me.zensanex.core.utils.IThreadCallback;

/**
 * Shows suggested Zensanex users under a search header. Typing runs a delayed user search, and
 * tapping a row opens that user's profile.
 */
public class FindFriendsZensanexFragment extends BaseFragment {

	public static String TAG = FindFriendsZensanexFragment.class.getSimpleName();
	private SearchViewLayout searchView;
	private Handler handler;
	private ListView listView;
	/**
	 * Latest header text; read by runnable and put back into the header by initLoad.
	 */
	private String findText;
	private FindFriendsDataSource dataSource;
	/**
	 * True from a submitted search until the next row tap or a cancel; while it is true, a row tap
	 * is swallowed.
	 */
	private boolean isSearchPrepeared;
	private SearchViewLayout.SearchViewListener searchViewListener = new SearchViewLayout.SearchViewListener() {

		@Override
		public void onOpen() {

		}

		@Override
		public void onTextChange(String newText) {

			findText = newText;

			// restart the delayed search on every keystroke
			handler.removeCallbacks(runnable);

			// Example: typing a, n, n less than 700 ms apart leaves only one pending run, which
			// searches for ann.
			handler.postDelayed(runnable, 700);

		}

		@Override
		public void onSearch(String query) {

			isSearchPrepeared = true;

		}

		// Cancelling lets row taps open profiles again and empties the list.
		@Override
		public void onCancel() {
			isSearchPrepeared = false;

			dataSource.clear();
		}

	};

	private Runnable runnable = new Runnable() {

		@Override
		public void run() {

			// Empty text, for example after deleting every character, clears the data source
			// instead of searching. Otherwise old rows are removed from the adapter before the new
			// search starts.
			if (findText.length() > 0) {

				dataSource.getAdapter().clearList();

				dataSource.searchUser(findText);

			} else {
				dataSource.clear();
			}
		}

	};

	/**
	 * Invite action for a row: sends the row's user id to the server for the current hub. On
	 * success the row shows pending; otherwise the error returned as result is shown in a dialog.
	 */
	private UserItemActionListener userItemActionListener = new UserItemActionListener() {

		@Override
		public void onClick(View parent, View current) {

			final UserItemView user = (UserItemView) parent;

			List<String> id = new ArrayList<String>();
			id.add(user.getUserId());

			ZensanexThreadManager.inviteServerFriend(id, ApplicationLoader.getInstance().getHubId(),
					new IThreadCallback() {

						@Override
						public void onFinish(Object result, ZensanexResponseType message) {

							if (message == ZensanexResponseType.SUCCESS) {

								user.setActionButtonPending();

								dataSource.getAdapter().getItem(user.getPosition());

							} else {
								showAlertDialog((ZensanexErrors) result);
							}

						}

					});

		}

	};

	public static FindFriendsZensanexFragment newInstance() {

		FindFriendsZensanexFragment friendsZensanexFragment = new FindFriendsZensanexFragment();
		return friendsZensanexFragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		if (container == null) {
			return null;
		}

		setActionBarOverlay(false);
		prepareActionBar(inflater);

		// Created only after the container check, so handler stays null when no view is built;
		// onDestroy allows for that.
		handler = new Handler();
		fragmentView = initView(inflater, container, savedInstanceState);

		return fragmentView;
	}

	private View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View fragmentView = inflater.inflate(R.layout.find_friends_zensanex_friends, container, false);

		searchView = new SearchViewLayout(getActivity());

		searchView.setBackgroundColor(Colors.lightening(Colors.getColor(), 0.85f));

		searchView.setOnSearchViewListener(searchViewListener);

		listView = (ListView) fragmentView.findViewById(R.id.listView);

		listView.addHeaderView(searchView);

		// Hidden until initLoad has data to show, so the header does not appear during the first
		// load.
		searchView.setVisibility(View.INVISIBLE);

		listView.setHeaderDividersEnabled(false);

		// dataSource already exists here because onCreate runs before onCreateView.
		listView.setAdapter(dataSource.getAdapter());

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				// After a submitted search, the first tap only clears the guard, so it does not
				// open a profile.
				if (!isSearchPrepeared) {

					hideKeyboard();
					// position is shifted by the search header
					pushFragment(ProfileFragment.newInstance(dataSource
							.getZensanexSuggestedUser(position - 1).getId()));

				} else {
					isSearchPrepeared = false;
				}

			}
		});

		// Follow button: the view animates while switchFollowingState runs. On error the button is
		// left as it was and a dialog shows; on success changeButton flips it.
		dataSource.getAdapter().setViewDelegate(new FollowerView.FollowerViewDelegate() {

			@Override
			public void onAddClick(final FollowerView view) {

				view.startAnimating();
				UserFollowing.switchFollowingState(view.getUser(), new DataSourceCallback() {

					@Override
					public void onLoadFinish(ZensanexErrors error) {

						view.stopAnimating();
						if (error != null) {
							showAlertDialog(error);
							return;
						}
						view.changeButton();

					}
				});

			}
		});

		return fragmentView;
	}

	/**
	 * Loads only when the adapter is empty, so returning to the fragment with rows already present
	 * just shows the header. When the callback reports no error, the header is shown and the list
	 * is scrolled to position 2, offset by the header's default height.
	 */
	public void initLoad() {
		if (dataSource.getAdapter().isEmpty()) {
			showProgressDialog();

			boolean loadfFirstTime = dataSource.loadFirstTime(new DataSourceCallback() {

				@Override
				public void onLoadFinish(ZensanexErrors error) {

					hideProgressDialog();

					if (error != null) {
						showAlertDialog(error);
					} else {

						listView.post(new Runnable() {

							@Override
							public void run() {
								searchView.setVisibility(View.VISIBLE);

								listView.smoothScrollToPositionFromTop(2,
										searchView.getDefaultHeight(), 0);
							}

						});

					}

				}
			});
			// A false return hides the progress dialog here and shows the header with the last
			// search text put back.
			if (!loadfFirstTime) {

				hideProgressDialog();
				listView.post(new Runnable() {

					@Override
					public void run() {
						searchView.setVisibility(View.VISIBLE);

						searchView.setSearchText(findText);

						listView.smoothScrollToPositionFromTop(2,
								searchView.getDefaultHeight(), 0);
					}
				});
			}
		} else {
			searchView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Observer key 2 is added on resume and removed with the same key on pause, so it receives
		// notifications only while the fragment is resumed.
		NotificationCenter.defaultCenter.addObserver(2,
				userClickObserver);

		// Runs on every resume; the empty-adapter check in initLoad keeps it from reloading rows
		// it already has.
		initLoad();
	}

	@Override
	public void onPause() {
		super.onPause();

		NotificationCenter.defaultCenter.removeObserver(2,
				userClickObserver);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Created before the view and handed the invite listener, which the rows use for their
		// action button.
		dataSource = new FindFriendsDataSource(getActivity(), userItemActionListener);

	}

	@Override
	public void onDestroy() {
		// Drops a pending search so it cannot run against the data source after destruction.
		if (handler != null) handler.removeCallbacks(runnable);
		super.onDestroy();
	}

	/**
	 * Installs the custom action bar layout with the page title and a back button that pops this
	 * fragment; nothing happens without an action bar.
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

			// Diagonal gradient between the theme's start and end colours, each at alpha 229 of
			// 255.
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

			ImageButton back = (ImageButton) actionBarView
					.findViewById(R.id.backButton);
			back.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					popFragment();

				}
			});

			TextView title = (TextView) actionBarView
					.findViewById(R.id.textTitle);
			title.setText(getTitle());
			title.setTypeface(Fonts.helveticaNeueLight);

			actionBar.setCustomView(actionBarView);

		}

	}

	@Override
	public String getTitle() {
		return getTitle(R.string.find_friends_invite_zensanex_friends);
	}
}
