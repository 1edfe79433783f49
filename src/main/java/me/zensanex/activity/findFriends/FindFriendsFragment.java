/*
 * Shows the find-friends screen: a custom action bar, a header with invite sources and search, and
 * a sticky-header list of suggested users loaded through FindFriendsDataSource. onCreateView
 * builds the action bar before the list, so the back and menu buttons exist when onResume later
 * calls initLoad. initLoad sizes those buttons from the navigation stack and, once loading
 * succeeds, gives the data source's adapter to both the list and the header. The first-launch
 * flag, read from the arguments in onCreate, switches the screen to an onboarding mode: a solid
 * background, a visible subtitle and next button, no back button, and the home tab bar hidden
 * while the fragment is resumed.
 */
package me.zensanex.activity.findFriends;

import android.app.ActionBar;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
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
import me.zensanex.activity.home.HomeActivity;
import me.zensanex.activity.profile.settings.PreferenceManager;
import me.zensanex.api.response.ZensanexErrors;
import me.zensanex.api.response.ZensanexResponseType;
import me.zensanex.core.ApplicationLoader;
import me.zensanex.core.Colors;
import me.zensanex.core.Fonts;
import me.zensanex.core.NotificationCenter;
import me.zensanex.core.ScreenUtils;
import me.zensanex.core.TabTimeUtil;
import me.zensanex.core.Utils;
import me.zensanex.core.thread.ZensanexThreadManager;
import me.zensanex.core.util.AppUtil;
import me.zensanex.core.utils.IThreadCallback;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class FindFriendsFragment extends BaseFragment {

	static public final String TAG = FindFriendsFragment.class.getSimpleName();

	private StickyListHeadersListView listView;

	private ImageButton menuButton;
	private ImageView backButton;

	private FindFriendsHeader header;
	private FindFriendsDataSource dataSource;

	/**
	 * Set only from the "first_launch" argument in onCreate. It is false when no arguments were
	 * given, as with the no-argument newInstance.
	 */
	private boolean mFirstLaunch;

	public static FindFriendsFragment newInstance() {
		return new FindFriendsFragment();
	}

	/**
	 * Puts the flag in the arguments bundle rather than a field, so onCreate can read it back
	 * whenever the fragment is built from those arguments.
	 */
	public static FindFriendsFragment newInstance( boolean firstLaunch) {
		final FindFriendsFragment fragment = FindFriendsFragment.newInstance();

		final Bundle args = new Bundle();
		args.putBoolean("first_launch", firstLaunch);

		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setActionBarOverlay(false);

		final Bundle args = this.getArguments();
		if (args != null) {
			this.mFirstLaunch = args.getBoolean("first_launch", false);
		}
	}

	/**
	 * Must run after onCreate has read mFirstLaunch, because both the data source and the subtitle
	 * styling depend on it. Returns the inflated layout without attaching it to the container.
	 */
	private View initView(LayoutInflater inflater, ViewGroup container) {
		final View fragmentView = inflater.inflate(
				R.layout.find_friends_layout, container, false);

		this.header = new FindFriendsHeader(this.getActivity());
		this.listView = (StickyListHeadersListView) fragmentView
				.findViewById(R.id.listView);
		this.dataSource = new FindFriendsDataSource(
				this.getActivity(), this.onActionButtonClickListener, this.mFirstLaunch);
		this.dataSource.getAdapter().setViewDelegate(
				new FollowerView.FollowerViewDelegate() {

					@Override
					public void onAddClick(final FollowerView view) {
						// The animation stops in the callback; the button changes only when no
						// error came back.
						view.startAnimating();
						UserFollowing.switchFollowingState(view.getUser(),
								new DataSourceCallback() {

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

		// The header becomes list position 0, so the header's click listener subtracts one from
		// each position before it indexes its user list.
		this.listView.addHeaderView(this.header);
		this.listView.setOnItemClickListener(this.header.itemClickListener);

		final TextView subTitle = (TextView) fragmentView.findViewById(R.id.findFrindsSubTitle);
		subTitle.setTypeface(Fonts.helveticaNeue);

		if (this.mFirstLaunch) {
			subTitle.setBackgroundColor(this.getResources().getColor(R.color.zensanex_default_color));
		} else {
			// setBackground exists only from Jelly Bean on, so older versions use
			// setBackgroundDrawable with the same gradient.
			if (!AppUtil.hasJellyBean()) {
				subTitle.setBackgroundDrawable(Colors.getDiagonalGradient(Colors.RGB_to_ARGB(Colors.getColor(), 229), Colors.RGB_to_ARGB(Colors.getEndGradientColor(), 229), 0));
			} else {
				subTitle.setBackground(Colors.getDiagonalGradient(Colors.RGB_to_ARGB(Colors.getColor(), 229), Colors.RGB_to_ARGB(Colors.getEndGradientColor(), 229), 0));
			}
		}

		// Outside the first launch the subtitle gets its gradient but stays GONE.
		if (this.mFirstLaunch) {
			subTitle.setVisibility(View.VISIBLE);
		} else {
			subTitle.setVisibility(View.GONE);
		}

		return fragmentView;
	}

	/**
	 * Expects prepareActionBar to have already found both buttons. The menu button is hidden in
	 * every case. A stack size of 2 shows the back button, 0 or 1 hides both, and a first launch
	 * hides both whatever the size.
	 */
	private void updateActionBarButton(int stackCount) {
		if (this.mFirstLaunch) {
			this.backButton.setVisibility(View.INVISIBLE);
			this.menuButton.setVisibility(View.INVISIBLE);
			return;
		}

		// The back button is shown only when there is a fragment to go back to
		if (stackCount == 0 || stackCount == 1) {
			this.backButton.setVisibility(View.INVISIBLE);
			this.menuButton.setVisibility(View.INVISIBLE);
		} else {
			this.menuButton.setVisibility(View.INVISIBLE);
			this.backButton.setVisibility(View.VISIBLE);
		}
	}

	public void prepareActionBar(LayoutInflater inflater) {
		final FragmentActivity fragmentActivity = this.getActivity();

		// Clears the previous screen's options menu before the custom view replaces the action bar
		// contents.
		fragmentActivity.invalidateOptionsMenu();

		final ActionBar actionBar = fragmentActivity.getActionBar();
		if (actionBar != null) {
			actionBar.setDisplayShowHomeEnabled(false);
			actionBar.setDisplayShowCustomEnabled(true);

			View actionBarView = inflater.inflate(R.layout.find_friends_action_bar_layout, null);

			if (this.mFirstLaunch) {
				actionBarView.setBackgroundColor(this.getResources().getColor(R.color.zensanex_default_color));
			} else {
				if (!AppUtil.hasJellyBean()) {
					actionBarView.setBackgroundDrawable(Colors.getDiagonalGradient(Colors.RGB_to_ARGB(Colors.getColor(), 229), Colors.RGB_to_ARGB(Colors.getEndGradientColor(), 229), 0));
				} else {
					actionBarView.setBackgroundDrawable(Colors.getDiagonalGradient(Colors.RGB_to_ARGB(Colors.getColor(), 229), Colors.RGB_to_ARGB(Colors.getEndGradientColor(), 229), 0));
				}
			}

			TextView actionBarTitleView = (TextView) actionBarView.findViewById(R.id.findFrindsTitle);

			this.menuButton = (ImageButton) actionBarView.findViewById(R.id.menuButton);
			this.backButton = (ImageView) actionBarView.findViewById(R.id.backButton);
			this.backButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View paramView) {
					Utils.hideKeyboard(FindFriendsFragment.this.getActivity());
					FindFriendsFragment.this.popFragment();
				}

			});

			final Button nextButton = (Button) actionBarView.findViewById(R.id.nextButton);
			nextButton.setTypeface(Fonts.helveticaNeueLight);
			nextButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					// Records that the find-friends step was shown, then leaves the screen. Only
					// the next button, which is made visible on a first launch, writes this
					// preference.
					PreferenceManager.savePreference("did_show_ff", true);
					FindFriendsFragment.this.popFragment();
				}
			});

			// On a first launch the next button replaces back navigation. Otherwise its visibility
			// stays as the layout defines it.
			if (this.mFirstLaunch) {
				nextButton.setVisibility(View.VISIBLE);
				this.backButton.setVisibility(View.INVISIBLE);
				this.menuButton.setVisibility(View.INVISIBLE);
			}

			actionBarTitleView.setTypeface(Fonts.helveticaNeueLight);

			// show the custom action bar view
			final ActionBar.LayoutParams params = new ActionBar.LayoutParams(
					ActionBar.LayoutParams.MATCH_PARENT,
					ScreenUtils.dp(150));
			// The custom view gets full width and a fixed height of 150 dp.
			actionBar.setCustomView(actionBarView, params);
		}
	}

	/**
	 * Handed to FindFriendsDataSource in initView. This works because field initialisers run at
	 * construction, before initView.
	 */
	private UserItemActionListener onActionButtonClickListener = new UserItemActionListener() {

		@Override
		public void onClick(final View parent, View view) {
			final UserItemView user = (UserItemView) parent;

			// Send invite request
			List<String> id = new ArrayList<String>();
			id.add(user.getUserId());
			// Invites one user at a time: the id list holds only the tapped row's id, sent
			// together with the current hub id.
			ZensanexThreadManager.inviteServerFriend(id, ApplicationLoader.getInstance().getHubId(), new IThreadCallback() {

				@Override
				public void onFinish(Object inviteObject, ZensanexResponseType message) {
					// Success only switches the row's button to the pending state; the list is not
					// reloaded.
					if (message == ZensanexResponseType.SUCCESS) {
						user.setActionButtonPending();
					} else {
						// On failure the callback object is taken to be a ZensanexErrors. Any other
						// type throws ClassCastException.
						FindFriendsFragment.this.showAlertDialog((ZensanexErrors) inviteObject);
					}
				}
			});
		}

	};

	/**
	 * Returns null when there is no container, so in that case no view, action bar or list is set
	 * up.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (container == null) {
			return null;
		}

		// Runs before initView, so the back and menu buttons exist by the time onResume calls
		// initLoad.
		this.prepareActionBar(inflater);

		this.fragmentView = this.initView(inflater, container);

		return this.fragmentView;
	}

	@Override
	public void onPause() {
		NotificationCenter.defaultCenter.removeObserver(2, this.userClickObserver);

		// Restores the tab bar that onResume hid, so the home tabs reappear when a first-launch
		// screen is left.
		if (this.mFirstLaunch) {
			HomeActivity homeActivity = (HomeActivity) getActivity();
			if (homeActivity != null) {
				homeActivity.getTabHost().getTabWidget().setVisibility(View.VISIBLE);
			}
		}

		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Paired with the removal in onPause, so the observer is registered only while the
		// fragment is resumed.
		NotificationCenter.defaultCenter.addObserver(2, this.userClickObserver);

		if (this.mFirstLaunch) {
			HomeActivity homeActivity = (HomeActivity) getActivity();
			if (homeActivity != null) {
				homeActivity.getTabHost().getTabWidget().setVisibility(View.GONE);
			}
		}

		// Loading waits for a parent activity. Each resume that has one reloads the list and opens
		// the progress dialog again.
		if (this.parentActivity != null) {
			this.initLoad();
		}
	}

	public void initLoad() {
		this.showProgressDialog();

		// The navigation stack size decides whether the back button shows.
		this.updateActionBarButton(this.getNavigationFragment().getStackSize());

		// The adapter is attached to the list and handed to the header only when loading ends
		// without an error. The header's search and source buttons therefore work on that same
		// adapter.
		boolean loadFirstTime = this.dataSource
			.loadFirstTime(new DataSourceCallback() {

				@Override
				public void onLoadFinish(ZensanexErrors error) {
					FindFriendsFragment.this.hideProgressDialog();

					if (error == null) {
						FindFriendsFragment.this.listView
							.setAdapter(FindFriendsFragment.this.dataSource.getAdapter());
						FindFriendsFragment.this.header
							.setListAdapter(FindFriendsFragment.this.dataSource.getAdapter());
					} else {
						FindFriendsFragment.this.showAlertDialog(error);
					}
				}

			});

		// When loadFirstTime returns false, the dialog is closed here instead of in the callback.
		if (!loadFirstTime) {
			this.hideProgressDialog();
		}
	}
	
	@Override
	public String getTitle() {
		return getTitle(R.string.follow);
	}
	
	/**
	 * Before popping, an analytics tab still named "Startup" is renamed "Feed" and its start time
	 * is reset to now, so time after the pop counts toward the feed tab.
	 */
	@Override
	public void popFragment() {
		/** ANALYTICS DUMMY **/
		if (TabTimeUtil.getInstance().getTabName() != null && TabTimeUtil.getInstance().getTabName().equals("Startup")) {
			TabTimeUtil.getInstance().setTabName("Feed");
			TabTimeUtil.getInstance().setTimeStart(System.currentTimeMillis());
		}
		/** Fine ANALYTICS DUMMY **/
		super.popFragment();
	}

}
