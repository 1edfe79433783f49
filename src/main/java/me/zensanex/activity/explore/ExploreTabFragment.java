/*
 * Builds the explore screen: a list whose header holds a search box, a grid of tiles for the hubs
 * in the user's profile, and a list of other hubs supplied by ExploreDataSource, with
 * swipe-to-refresh. onCreateView inflates everything through init, creates the data source once,
 * then either loads fresh data or reuses existing rows. Subscribe and unsubscribe callbacks update
 * the profile's hub list, the grid tiles and the data source together. If the active hub is
 * unsubscribed, the alphabetically first remaining hub becomes active. The editable and isSearch
 * flags are shared by the click handlers. hubGridViews must stay in step with the children of
 * headerGrid.
 */
package me.zensanex.activity.explore;

import android.app.ActionBar;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import me.zensanex.R;
import me.zensanex.activity.explore.datasource.ExploreDataSource;
import me.zensanex.activity.explore.view.HubGridView;
import me.zensanex.activity.explore.view.HubListView;
import me.zensanex.activity.fragment.BaseFragment;
import me.zensanex.activity.home.HomeActivity;
import me.zensanex.activity.views.SearchViewLayout;
import me.zensanex.api.hub.ZensanexHub;
import me.zensanex.api.response.ZensanexErrors;
import me.zensanex.api.response.ZensanexResponseType;
import me.zensanex.core.ApplicationLoader;
import me.zensanex.core.Colors;
import me.zensanex.core.Fonts;
import me.zensanex.core.ScreenUtils;
import me.zensanex.core.Utils;
import me.zensanex.core.controller.ContentController;
import me.zensanex.core.controller.ProfileController;
import me.zensanex.core.thread.ZensanexThreadHub;
import me.zensanex.core.thread.ZensanexThreadManager;
import me.zensanex.core.util.AppUtil;
import me.zensanex.core.utils.IThreadCallback;

public class ExploreTabFragment extends BaseFragment implements SearchViewLayout.SearchViewListener {

	protected RelativeLayout topPanelLayout;
	protected ListView listView;
	protected SearchViewLayout searchView;

	protected GridLayout headerGrid;
	protected TextView editButton;

	protected RelativeLayout listHeaderContainer;
	protected RelativeLayout firstHeader;
	protected RelativeLayout secondHeader;

	protected ExploreDataSource dataSource;

	protected SwipeRefreshLayout refreshView;

	/**
	 * True while the search box is open or being typed in; change it through setIsSearch so the
	 * data source is told as well.
	 */
	protected boolean isSearch;
	/**
	 * Toggled by the edit button and passed to every grid tile; while true, tapping a tile does
	 * not open its hub.
	 */
	protected boolean editable = false;
	/**
	 * Mirrors the tiles in headerGrid so edit-mode toggles reach each tile and list callbacks can
	 * find a tile by hub id.
	 */
	protected List<HubGridView> hubGridViews = new ArrayList<HubGridView>();

	public static ExploreTabFragment newInstance() {
		final ExploreTabFragment fragment = new ExploreTabFragment();
		return fragment;
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, @Nullable final ViewGroup container,
							 @Nullable final Bundle savedInstanceState) {

		// The tab host stays hidden while this screen is shown; onStop shows it again.
		if (getActivity() instanceof HomeActivity)
			((HomeActivity) getActivity()).hideTabHost();

		trackOpenPage();

		// On first creation dataSource is still null, so this only sets the flag that init passes
		// into the ExploreDataSource constructor.
		setIsSearch(false);

		this.init(inflater, container);

		// Looked up after init because init is what inflates fragmentView.
		refreshView = (SwipeRefreshLayout) fragmentView.findViewById(R.id.refreshView);
		refreshView.setColorSchemeResources(android.R.color.holo_red_light,
				android.R.color.holo_green_light, android.R.color.holo_blue_light, android.R.color.holo_orange_light);

		searchView.setOnSearchViewListener(this);
		searchView.setSearchHint(this.getString(R.string.search_for_someone_or_a_keyword));

		// Must follow init, since it reads the data source's adapter.
		this.checkAndReload();

		refreshView.setOnRefreshListener(refreshListener);

		return fragmentView;
	}

	/**
	 * Starts the spinner and reloads the data source. In the callback the alert is shown only
	 * while attached, because getString needs an activity. The spinner is stopped, the second
	 * header updated and the grid rebuilt whatever the outcome.
	 */
	public void refreshAndLoad() {

		refreshView.setRefreshing(true);

		dataSource.load(new IThreadCallback() {
			@Override
			public void onFinish(Object result, ZensanexResponseType message) {
				if (message != ZensanexResponseType.SUCCESS) {
					if (getActivity() != null)
						showAlertDialog(getString(R.string.serverlFailed));
				}

				refreshView.setRefreshing(false);
				checkVisibilityOfSecondHeader();
				loadHubs();
			}
		}, false);
	}

	/**
	 * Inflates the layout and a separate header view, then wires fonts, colours and the edit
	 * toggle. The header is added to the ListView before setAdapter, which older Android versions
	 * require.
	 */
	protected void init(final LayoutInflater inflater, final ViewGroup container) {

		editable = false;

		fragmentView = inflater.inflate(R.layout.explore_tab_layout, container, false);

		listHeaderContainer = (RelativeLayout) inflater.inflate(R.layout.explore_tab_layout_header, null);

		firstHeader = (RelativeLayout) listHeaderContainer.findViewById(R.id.firstHeader);
		secondHeader = (RelativeLayout) listHeaderContainer.findViewById(R.id.secondHeader);

		this.prepareActionBar(this.getResources().getString(R.string.sidebar_explore));

		headerGrid = (GridLayout) listHeaderContainer.findViewById(R.id.hubsGrid);

		final TextView title1 = (TextView) listHeaderContainer.findViewById(R.id.firstTitle);
		final TextView title2 = (TextView) listHeaderContainer.findViewById(R.id.secondTitle);

		title1.setTypeface(Fonts.helveticaNeueLight);
		title2.setTypeface(Fonts.helveticaNeueLight);

		editButton = (TextView) listHeaderContainer.findViewById(R.id.editButton);
		editButton.setTypeface(Fonts.helveticaNeueLight);

		searchView = (SearchViewLayout) listHeaderContainer.findViewById(R.id.searchView);
		searchView.setBackgroundColor(Colors.getColor());

		editButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View view) {
				editable = !editable;

				for (HubGridView hubGridView : hubGridViews) {
					hubGridView.switchEditable(editable);
				}

				switchEditButton();
			}
		});

		this.switchEditButton();

		// Reused across view recreation, so already loaded rows survive; it receives the list
		// subscribe and unsubscribe listeners.
		if (dataSource == null)
			dataSource = new ExploreDataSource(this.getActivity(),
					subscribeListListener, unSubscribeListListener, isSearch);

		listView = (ListView) fragmentView.findViewById(R.id.listView);
		listView.addHeaderView(listHeaderContainer);

		// Safe before setAdapter because loadHubs reads the data source's own adapter, not the
		// ListView's.
		this.loadHubs();

		listView.setAdapter(dataSource.getListAdapter());

		this.checkVisibilityOfSecondHeader();
	}

	/**
	 * An empty adapter triggers a full load; otherwise existing rows are kept and any earlier
	 * search is cancelled.
	 */
	protected void checkAndReload() {

		if (dataSource.getListAdapter().getCount() == 0) {
			this.refreshAndLoad();
		} else {
			dataSource.cancelSearch();
		}
	}

	@Override
	public void onStart() {
		super.onStart();

		if (getActivity() instanceof HomeActivity)
			((HomeActivity) getActivity()).hideTabHost();
	}

	@Override
	public void onStop() {
		super.onStop();

		Utils.hideKeyboard(getActivity());

		if (getActivity() instanceof HomeActivity)
			((HomeActivity) getActivity()).showTabHost();
	}

	/**
	 * Sets a custom select-hub title view on the action bar and then hides the bar.
	 */
	protected void prepareActionBarForSelectHubFragment(final LayoutInflater inflater) {
		final ActionBar actionBar = getActivity().getActionBar();

		if (actionBar != null) {
			actionBar.setDisplayShowHomeEnabled(false);
			actionBar.setDisplayShowCustomEnabled(true);

			final View actionBarView = inflater.inflate(R.layout.select_hub_action_bar_layout, null);

			if (actionBarView != null) {
				final TextView actionBarLoginTitleView = (TextView) actionBarView.findViewById(R.id.title);
				actionBarLoginTitleView.setTypeface(Fonts.helveticaNeueLight);
			}

			actionBar.setCustomView(actionBarView);
			actionBar.hide();
		}
	}

	public void switchEditButton() {
		if (editable)
			editButton.setText(this.getResources().getString(R.string.explore_tabs_done));
		else
			editButton.setText(this.getResources().getString(R.string.explore_tabs_edit));

	}

	/**
	 * With zero rows the second header is hidden. With rows it is shown only outside search, so in
	 * search mode it keeps whatever onOpen set.
	 */
	public void checkVisibilityOfSecondHeader() {

		if (dataSource.getListAdapter().getCount() == 0) {
			secondHeader.setVisibility(View.GONE);
		} else if (!isSearch) {
			secondHeader.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * The tile is bound with the current editable flag, so tiles added during edit mode start
	 * editable. It is recorded in hubGridViews before being placed in the grid.
	 */
	public void addViewToHeaderGrid(final ZensanexHub hub) {
		final HubGridView view = new HubGridView(this.getActivity());
		view.bindData(hub, unSubscribeGridListener, editable);
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View view) {
				// Outside edit mode a tap makes this hub active and asks HomeActivity to switch to
				// it.
				if (editable == false) {
					ContentController.sharedInstance().setActiveHub(hub);

					final HomeActivity homeActivity = (HomeActivity) getActivity();

					if (homeActivity != null) {
						homeActivity.switchHub();

						trackExploreOpen(view);
					}
				}
			}
		});
		this.hubGridViews.add(view);

		headerGrid.addView(view);

		this.checkVisibilityOfSecondHeader();
	}

	/**
	 * Rebuilds every tile from the profile's hub list in its current order, adding tiles only
	 * while attached. If the list is still empty, cached data is loaded and the spinner stopped
	 * when that finishes.
	 */
	public void loadHubs() {

		if (hubGridViews != null) {
			// The list and the grid are cleared together so they stay in step.
			hubGridViews.clear();

			headerGrid.removeAllViews();
		}

		if (ProfileController.sharedInstance() != null &&
				ProfileController.sharedInstance().getProfile() != null) {

			for (final ZensanexHub hub : ProfileController.sharedInstance().getProfile().getHubList()) {

				if (this.getActivity() != null) {
					this.addViewToHeaderGrid(hub);
				}
			}
		}

		if (dataSource.getListAdapter().isEmpty()) {
			dataSource.loadFromCache(new IThreadCallback() {
				@Override
				public void onFinish(Object result, ZensanexResponseType message) {
					refreshView.setRefreshing(false);
					checkVisibilityOfSecondHeader();
				}
			});
		}
	}

	/**
	 * Handles the remove action on a grid tile, only when online. On success the hub leaves the
	 * profile and the grid and is handed back to the data source so it appears in the list again.
	 * A new active hub is chosen if needed.
	 */
	protected HubGridView.UnSubscribeListener unSubscribeGridListener = new HubGridView.UnSubscribeListener() {
		@Override
		public void onClick(final HubGridView view) {
			if (Utils.isConnected(getActivity())) {
				showProgressDialog();

				ZensanexThreadManager.unsubscribeHub(view.getHub().getId(), new IThreadCallback() {
					@Override
					public void onFinish(final Object result, final ZensanexResponseType message) {
						hideProgressDialog();

						if (message == ZensanexResponseType.SUCCESS) {
							ProfileController.sharedInstance().getProfile()
									.removeHubFromList(view.getHub());

							trackUnSubscribe(view.getHub().getName());

							headerGrid.removeView(view);
							hubGridViews.remove(view);
							dataSource.addHub(view.getHub());
							checkVisibilityOfSecondHeader();
							checkUnsubscribeCurrentHub(view.getHub().getId());

							// Edit mode is left once one or fewer hubs remain; for example, with
							// two hubs and one removed, the size becomes 1 and every tile and the
							// button switch back.
							if (editable && ProfileController.sharedInstance().getProfile().getHubList().size() <= 1) {
								editable = !editable;
								for (HubGridView hubGridView : hubGridViews) {
									hubGridView.switchEditable(editable);
								}
								switchEditButton();
							}
						} else {
							showAlertDialog((ZensanexErrors) result);
						}
					}
				});
			} else {
				showNoInternetConnectionPopup();
			}
		}
	};

	/**
	 * Handles unsubscribe from a list row. The row is marked unsubscribed and the matching grid
	 * tile is found by hub id, because rows and tiles are different view objects.
	 */
	protected HubListView.UnSubscribeListener unSubscribeListListener = new HubListView.UnSubscribeListener() {
		@Override
		public void onClick(final HubListView view) {

			showProgressDialog();

			ZensanexThreadManager.unsubscribeHub(view.getHub().getId(), new IThreadCallback() {
				@Override
				public void onFinish(final Object result, final ZensanexResponseType message) {
					hideProgressDialog();

					if (message == ZensanexResponseType.SUCCESS) {

						ProfileController.sharedInstance().getProfile()
								.removeHubFromList(view.getHub());

						trackUnSubscribe(view.getHub().getName());

						view.setSubscribed(false);

						for (int i = 0; i < hubGridViews.size(); i++) {
							if (hubGridViews.get(i).getHub().getId().equals(view.getHub().getId())) {
								headerGrid.removeView(hubGridViews.get(i));
								hubGridViews.remove(i);
								// Stops after the first match; removing by index shifts later
								// entries.
								break;
							}
						}

						checkVisibilityOfSecondHeader();
						checkUnsubscribeCurrentHub(view.getHub().getId());

					} else {
						showAlertDialog((ZensanexErrors) result);
					}
				}
			});
		}
	};

	/**
	 * Runs the same steps as refreshAndLoad when the user pulls to refresh.
	 */
	protected SwipeRefreshLayout.OnRefreshListener refreshListener = new SwipeRefreshLayout.OnRefreshListener() {
		@Override
		public void onRefresh() {

			refreshView.setRefreshing(true);

			dataSource.load(new IThreadCallback() {
				@Override
				public void onFinish(Object result, ZensanexResponseType message) {
					if (message != ZensanexResponseType.SUCCESS) {
						if (getActivity() != null)
							showAlertDialog(getString(R.string.serverlFailed));
					}

					refreshView.setRefreshing(false);
					checkVisibilityOfSecondHeader();
					loadHubs();
				}
			}, false);
		}
	};

	/**
	 * Handles join on a list row. Offline, the join button is reset and a popup shown. On success
	 * the hub is added to the profile and to the grid. Outside search the row is removed from the
	 * list; during search it stays and shows as subscribed.
	 */
	protected HubListView.SubscribeListener subscribeListListener = new HubListView.SubscribeListener() {
		@Override
		public void onClick(final HubListView view) {

			if (Utils.isConnected(getActivity())) {

				showProgressDialog();
				ZensanexThreadHub.subscribeHub(view.getHub().getId(), new IThreadCallback() {
					@Override
					public void onFinish(final Object result, final ZensanexResponseType message) {
						hideProgressDialog();

						if (message == ZensanexResponseType.SUCCESS) {

							ProfileController.sharedInstance().getProfile().addHubToList(view.getHub());

							trackSubscribe(view.getHub().getName());

							view.setSubscribed(true);

							if (!isSearch) {
								dataSource.removeHub(view.getHub()); // Remove from list
							}

							addViewToHeaderGrid(view.getHub());
							checkVisibilityOfSecondHeader();
						} else {
							showAlertDialog((ZensanexErrors) result);
						}
					}
				});
			} else {

				view.initJoinButton();
				showNoInternetConnectionPopup();
			}
		}
	};

	/**
	 * Acts only when the unsubscribed hub is the active one. It sorts the list returned by
	 * getHubList in place by name, ignoring case, and activates the first entry. For example,
	 * remaining "beta" and "Alpha" give "Alpha". With no hubs left, the active hub is left
	 * unchanged.
	 */
	private void checkUnsubscribeCurrentHub(String hubId) {
		final ZensanexHub currentHub = ApplicationLoader.getInstance().getHub();

		if (currentHub != null && hubId.equals(currentHub.getId())) {
			List<ZensanexHub> subscribedHublist = ProfileController.sharedInstance().getProfile().getHubList();

			Collections.sort(subscribedHublist, new Comparator<ZensanexHub>() {
				@Override
				public int compare(ZensanexHub lhs, ZensanexHub rhs) {
					return lhs.getName().compareToIgnoreCase(rhs.getName());
				}
			});

			final ZensanexHub hubToSubscribe = subscribedHublist.isEmpty() ? null : subscribedHublist.get(0);

			if (hubToSubscribe != null) {

				ContentController.sharedInstance().setActiveHub(hubToSubscribe);

				HomeActivity homeActivity = (HomeActivity) getActivity();

				if (homeActivity != null)
					homeActivity.switchHub();
			}
		}
	}

	public void trackExploreOpen(View view) {

		if (view instanceof HubGridView) {
			if (((HubGridView) view).getHub().getUnreadPostsBadgeCount() > 0) {
			}
		}
	}

	public void trackUnSubscribe(String hubName) {
	}

	@Override
	public void trackSubscribe(String hubName) {
	}

	public void trackOpenPage() {
	}

	/**
	 * Replaces the action bar with the explore layout, sized to the screen width and the bar's
	 * current height. It has a diagonal gradient background and a back button that pops this
	 * fragment.
	 */
	protected void prepareActionBar(final String title) {

		final LayoutInflater inflater = LayoutInflater.from(getActivity());

		final ActionBar actionBar = parentActivity.getActionBar();
		if (actionBar != null) {
			actionBar.setDisplayShowHomeEnabled(false);
			actionBar.setDisplayShowCustomEnabled(true);
			actionBar.setBackgroundDrawable(null);

			final View actionBarView = inflater.inflate(R.layout.explore_action_bar, null);

			final ViewGroup.LayoutParams actionBarParams = new ViewGroup.LayoutParams(ScreenUtils.getScreenWidth(), actionBar.getHeight());
			actionBarView.setLayoutParams(actionBarParams);
			actionBarParams.width = ScreenUtils.getScreenWidth();

			// setBackground exists only from Jelly Bean on, so older versions use
			// setBackgroundDrawable.
			if (!AppUtil.hasJellyBean()) {
				actionBarView.setBackgroundDrawable(Colors.getDiagonalGradient(Colors.RGB_to_ARGB(Colors.getColor(), 229),
						Colors.RGB_to_ARGB(Colors.getEndGradientColor(), 229), 0));
			} else {
				actionBarView.setBackground(Colors.getDiagonalGradient(Colors.RGB_to_ARGB(Colors.getColor(), 229),
						Colors.RGB_to_ARGB(Colors.getEndGradientColor(), 229), 0));
			}

			final TextView titleView = (TextView) actionBarView.findViewById(R.id.expore_title);
			final ImageView backButton = (ImageView) actionBarView.findViewById(R.id.explore_back_button);

			if (backButton != null) {
				backButton.setVisibility(View.VISIBLE);
				backButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(final View view) {
						popFragment();
					}
				});
			}

			titleView.setTypeface(Fonts.helveticaNeueLight);

			// An empty title leaves the layout's own text in place.
			if (!Utils.isEmpty(title))
				titleView.setText(title);

			actionBar.setCustomView(actionBarView);
		}
	}

	@Override
	public void onSearch(String query) {
		setIsSearch(true);
	}

	/**
	 * Opening search hides both headers and the grid before the data source switches to search
	 * mode.
	 */
	@Override
	public void onOpen() {
		firstHeader.setVisibility(View.GONE);
		secondHeader.setVisibility(View.GONE);

		headerGrid.setVisibility(View.GONE);

		setIsSearch(true);

		dataSource.startSearch();
	}

	/**
	 * The first header and grid return directly; the second header goes through the check so it
	 * stays hidden when the list is empty.
	 */
	@Override
	public void onCancel() {
		setIsSearch(false);

		firstHeader.setVisibility(View.VISIBLE);
		headerGrid.setVisibility(View.VISIBLE);

		this.checkVisibilityOfSecondHeader();

		dataSource.cancelSearch();
	}

	@Override
	public void onTextChange(String query) {
		// Each text change is forwarded to the data source, and search mode is kept on.
		setIsSearch(true);
		dataSource.searchByText(query);
	}

	/**
	 * Stores the flag and tells the data source whenever one exists.
	 */
	public void setIsSearch(boolean isSearch) {
		this.isSearch = isSearch;

		if (dataSource != null)
			dataSource.onExploreModeSwitched(isSearch);
	}
}
