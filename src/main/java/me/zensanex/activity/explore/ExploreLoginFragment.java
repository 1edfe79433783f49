/*
 * Hosts the hub-picking explore screen, with a two-column hub grid that can switch to a searchable
 * hub list. Both views take their adapters from one shared data source and float a search bar over
 * them, with a spacer header keeping the first row clear of it. `init` builds the views, and a
 * one-shot layout callback wires the grid once sizes are known. `onOpen` and `onCancel` swap the
 * grid and list by toggling visibility, scroll listeners and the `isSearch` flag. Tapping a hub
 * calls `subscribeAndGo`, which subscribes on the server, stores the hub locally and restarts into
 * the home screen.
 */
package me.zensanex.activity.explore;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import me.zensanex.R;
import me.zensanex.activity.explore.datasource.ExploreDataSource;
import me.zensanex.activity.explore.view.HubGridLoginView;
import me.zensanex.activity.explore.view.HubListView;
import me.zensanex.activity.home.HomeActivity;
import me.zensanex.activity.views.HeaderGridView;
import me.zensanex.activity.views.SearchViewLayout;
import me.zensanex.api.ZensanexProductionApi;
import me.zensanex.api.hub.ZensanexHub;
import me.zensanex.api.response.ZensanexResponseType;
import me.zensanex.core.ApplicationLoader;
import me.zensanex.core.ScreenUtils;
import me.zensanex.core.Utils;
import me.zensanex.core.controller.ProfileController;
import me.zensanex.core.database.Config;
import me.zensanex.core.gcm.GCMHelper;
import me.zensanex.core.thread.ZensanexThreadManager;
import me.zensanex.core.util.AppUtil;
import me.zensanex.core.utils.IThreadCallback;

public class ExploreLoginFragment extends ExploreTabFragment {
    /**
     * Pull-to-refresh wrapper around the grid; shown only in browse mode and hidden while
     * searching or during a full reload.
     */
    private SwipeRefreshLayout refreshGridLayout;
    private RelativeLayout gridListContainerLayout;
    /**
     * Grid cells forward their subscribe taps here; the data source receives this listener when it
     * is created in `init`.
     */
    private HubGridLoginView.SubscribeListener subscribeLoginListener = new HubGridLoginView.SubscribeListener() {
        @Override
        public void onClick(HubGridLoginView view) {
            subscribeAndGo(view.getHub());
        }
    };

    /**
     * Grid pull-to-refresh handler. When offline it stops the spinner at once instead of loading.
     * When online the spinner stops and the divider reappears whether or not the load succeeded.
     * The error alert is shown only while the fragment is still attached.
     */
    protected SwipeRefreshLayout.OnRefreshListener refreshGridListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            refreshGridLayout.setRefreshing(true);

            if (Utils.isConnected(getActivity())) {
                dataSource.load(new IThreadCallback() {
                    @Override
                    public void onFinish(Object result, ZensanexResponseType message) {
                        if (message != ZensanexResponseType.SUCCESS && getActivity() != null) {
                            showAlertDialog(getString(R.string.serverlFailed));
                        }
                        refreshGridLayout.setRefreshing(false);
                        fragmentView.findViewById(R.id.gridDividerView).setVisibility(View.VISIBLE);
                    }
                }, true);
            } else {
                showNoInternetConnectionWindow();
                refreshGridLayout.setRefreshing(false);
            }

        }
    };

    /**
     * List pull-to-refresh handler; it works like the grid one, but it shows the divider only
     * outside search mode, because `onOpen` hides it.
     */
    protected SwipeRefreshLayout.OnRefreshListener refreshListListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            refreshView.setRefreshing(true);

            if (Utils.isConnected(getActivity())) {
                dataSource.load(new IThreadCallback() {
                    @Override
                    public void onFinish(Object result, ZensanexResponseType message) {
                        if (message != ZensanexResponseType.SUCCESS && getActivity() != null) {
                            showAlertDialog(getString(R.string.serverlFailed));
                        }
                        refreshView.setRefreshing(false);
                        if (!isSearch) {
                            fragmentView.findViewById(R.id.gridDividerView).setVisibility(View.VISIBLE);
                        }
                    }
                }, true);
            } else {
                showNoInternetConnectionWindow();
                refreshView.setRefreshing(false);
            }

        }
    };

    /**
     * Subscribe listener for list rows, handed to the data source along with the grid one.
     */
    protected HubListView.SubscribeListener subscribeListListener = new HubListView.SubscribeListener() {
        @Override
        public void onClick(HubListView view) {
            // The progress dialog covers the request, so the row keeps its join button for a retry.
            view.endProgress();
            subscribeAndGo(view.getHub());
        }
    };

    private HeaderGridView gridView;
    /**
     * Height of both spacer headers. It keeps its last measured value, starting at 0, whenever the
     * search bar has not been measured yet.
     */
    private int fakeHeaderViewHeight;
    /**
     * Blank list header sized to the search bar, so the first real row starts below the floating
     * bar.
     */
    private View fakeHeaderList;
    private View fakeHeaderGrid;


    public static ExploreLoginFragment newInstance() {
        return new ExploreLoginFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // The list's refresh listener is attached only after the base view is created, because
        // `refreshView` is used here.
        View view = super.onCreateView(inflater, container, savedInstanceState);
        refreshView.setOnRefreshListener(refreshListListener);
        return view;
    }

    @Override
    protected void init(LayoutInflater inflater, ViewGroup container) {
        // Builds the view tree. The layout callback registered below uses `gridView`,
        // `fakeHeaderGrid` and `dataSource`, which are assigned later in this method. That works
        // only because the callback runs after this method returns and the first layout pass
        // completes.
        fragmentView = inflater.inflate(R.layout.explore_tab_layout_intro, container, false);
        prepareActionBarForSelectHubFragment(inflater);


        fragmentView.findViewById(R.id.topPanel).setVisibility(View.VISIBLE);

        RelativeLayout parentContainer = (RelativeLayout) fragmentView.findViewById(R.id.parentContainer);
        parentContainer.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));

        topPanelLayout = (RelativeLayout) fragmentView.findViewById(R.id.topPanel);
        gridListContainerLayout = (RelativeLayout) fragmentView.findViewById(R.id.gridListContainer);

        searchView = (SearchViewLayout) fragmentView.findViewById(R.id.searchView);
        searchView.setVisibility(View.VISIBLE);
        searchView.setBackgroundColor(Color.argb(255, 201, 201, 206));

        refreshGridLayout = (SwipeRefreshLayout) fragmentView.findViewById(R.id.refreshViewGrid);
        refreshGridLayout.setColorSchemeResources(android.R.color.holo_red_light, android.R.color.holo_green_light, android.R.color.holo_blue_light, android.R.color.holo_orange_light);
        refreshGridLayout.setOnRefreshListener(refreshGridListener);

        // Sizes depend on measured heights, so this wiring waits for the first layout. For
        // example, a 120px search bar gives spinner offsets of 120+dp(5) and 120+dp(15), which
        // places the refresh indicator just below the bar.
        fragmentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                searchView.setPadding(0, topPanelLayout.getHeight(), 0, 0);
                int startOffset = searchView.getHeight() + ScreenUtils.dp(5);
                int endOffset = searchView.getHeight() + ScreenUtils.dp(15);

                refreshView.setProgressViewOffset(false, startOffset, endOffset);
                refreshGridLayout.setProgressViewOffset(false, startOffset, endOffset);

                calculateHeaderHeight();
                // Adds the spacer header before attaching the adapter. The listener removes itself
                // below, because each extra layout pass would otherwise add another header.
                gridView.addHeaderView(fakeHeaderGrid);
                gridView.setAdapter(dataSource.getGridAdapter());
                gridView.setOnScrollListener(exploreScrollListener);

                // `removeOnGlobalLayoutListener` exists only from Jelly Bean, so older devices use
                // the deprecated `removeGlobalOnLayoutListener`.
                if (AppUtil.hasJellyBean()) {
                    fragmentView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    fragmentView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
            }
        });

        // The data source is created only once and reused if the view is rebuilt. The current
        // `isSearch` value is captured when it is made.
        if (dataSource == null) {
            dataSource = new ExploreDataSource(getActivity(), subscribeListListener, subscribeLoginListener, isSearch);
        }

        listView = (ListView) fragmentView.findViewById(R.id.listView);
        fakeHeaderList = new View(getActivity());
        fakeHeaderList.setBackgroundColor(Color.argb(255, 201, 201, 206));
        // The list header is added before `setAdapter`, in the same order as the grid.
        listView.addHeaderView(fakeHeaderList);
        listView.setAdapter(dataSource.getListAdapter());


        gridView = (HeaderGridView) findViewById(R.id.introHubGridView);

        // Two equal columns; on a 1080px-wide screen each column is 540px.
        gridView.setNumColumns(2);
        gridView.setColumnWidth(ScreenUtils.getScreenWidth() / 2);

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The spacer header is a plain View and fails this check, so tapping it does
                // nothing.
                if (view instanceof HubGridLoginView) {
                    subscribeAndGo(((HubGridLoginView) view).getHub());
                }

            }
        });

        fakeHeaderGrid = new View(getActivity());
        fakeHeaderGrid.setBackgroundColor(Color.argb(255, 201, 201, 206));

        if (!Utils.isConnected(getActivity())) {
            showNoInternetConnectionWindow();
        }
    }

    @Override
    protected void checkAndReload() {
        // A full reload runs if either adapter is empty; otherwise the grid and divider are simply
        // shown again unless search mode is active.
        if (dataSource.getGridAdapter().getCount() == 0 || dataSource.getListAdapter().getCount() == 0) {
            refreshAndLoad();
        } else {
            if (!isSearch) {
                refreshGridLayout.setVisibility(View.VISIBLE);
                fragmentView.findViewById(R.id.gridDividerView).setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void refreshAndLoad() {
        // The grid stays hidden until the load callback reveals it, so a stale or empty grid is
        // not visible behind the progress bar.
        refreshGridLayout.setVisibility(View.GONE);

        if (Utils.isConnected(getActivity())) {
            fragmentView.findViewById(R.id.progressBarExploreLogin).setVisibility(View.VISIBLE);

            dataSource.load(new IThreadCallback() {
                @Override
                public void onFinish(Object result, ZensanexResponseType message) {
                    if (message != ZensanexResponseType.SUCCESS && getActivity() != null) {
                        showAlertDialog(getString(R.string.serverlFailed));
                    }
                    fragmentView.findViewById(R.id.progressBarExploreLogin).setVisibility(View.GONE);

                    if (!isSearch) {
                        refreshGridLayout.setVisibility(View.VISIBLE);
                        fragmentView.findViewById(R.id.gridDividerView).setVisibility(View.VISIBLE);
                    }
                }
            }, true);

        } else {
            // When offline, cached data is loaded instead. The progress bar is hidden and the grid
            // shown right away, without waiting for the cache callback, which only reveals the
            // divider on success.
            showNoInternetConnectionWindow();

            dataSource.loadFromCache(new IThreadCallback() {
                @Override
                public void onFinish(Object result, ZensanexResponseType message) {
                    if (message == ZensanexResponseType.SUCCESS)
                        fragmentView.findViewById(R.id.gridDividerView).setVisibility(View.VISIBLE);
                }
            });
           fragmentView.findViewById(R.id.progressBarExploreLogin).setVisibility(View.GONE);
            refreshGridLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Copies the search bar's height onto both spacer headers. A zero height, before measurement,
     * keeps the previous value rather than collapsing the spacers.
     */
    private void calculateHeaderHeight() {
        if (searchView.getHeight() > 0) {
            fakeHeaderViewHeight = searchView.getHeight();
        }
        AbsListView.LayoutParams listHeaderParams = new AbsListView.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, fakeHeaderViewHeight);
        fakeHeaderList.setLayoutParams(listHeaderParams);

        FrameLayout.LayoutParams gridHeaderParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, fakeHeaderViewHeight);
        fakeHeaderGrid.setLayoutParams(gridHeaderParams);
    }

    @Override
    public void trackOpenPage() {
    }

    @Override
    public void onSearch(String query) {
        super.onSearch(query);
    }

    @Override
    public void onOpen() {
        // Switches to search mode. The container is hidden while the views are swapped and shown
        // again before the search starts.
        isSearch = true;
        fragmentView.findViewById(R.id.progressBarExploreLogin).setVisibility(View.GONE);

        gridListContainerLayout.setVisibility(View.INVISIBLE);

        // Stopping the grid spinner is posted to the view's queue rather than done inline.
        if (refreshGridLayout.isRefreshing()) {
            refreshGridLayout.post(new Runnable() {
                @Override
                public void run() {
                    refreshGridLayout.setRefreshing(false);
                }
            });
        }
        refreshGridLayout.setVisibility(View.GONE);
        fragmentView.findViewById(R.id.gridDividerView).setVisibility(View.GONE);

        // Only the visible view drives the search bar position and image-loader pausing, so the
        // scroll listener moves from the grid to the list.
        listView.setOnScrollListener(exploreScrollListener);
        gridView.setOnScrollListener(null);
        refreshView.setVisibility(View.VISIBLE);

        gridListContainerLayout.setVisibility(View.VISIBLE);

        dataSource.startSearch();
    }

    @Override
    public void onCancel() {
        // Leaves search mode in the reverse order of `onOpen`. `isSearch` is cleared first,
        // because `checkAndReload` reads it when deciding whether to show the grid.
        isSearch = false;
        gridListContainerLayout.setVisibility(View.INVISIBLE);

        if (refreshView.isRefreshing()) {
            refreshView.post(new Runnable() {
                @Override
                public void run() {
                    refreshView.setRefreshing(false);
                }
            });
        }

        refreshView.setVisibility(View.GONE);


        listView.setOnScrollListener(null);

        checkAndReload();

        gridView.setOnScrollListener(exploreScrollListener);

        gridListContainerLayout.setVisibility(View.VISIBLE);

        // The data source is told to cancel only after the grid has been restored or a reload has
        // started.
        dataSource.cancelSearch();
    }

    @Override
    public void onTextChange(String query) {
        // An empty query only clears the search flag, without passing the query to the base class;
        // any other query is delegated.
        if (query.isEmpty()) {
            isSearch = false;
        } else {
            super.onTextChange(query);
        }
    }

    /**
     * Subscribes to the hub on the server behind a progress dialog. On failure it hides the dialog
     * and alerts the user only while attached, then stops.
     */
    private void subscribeAndGo(final ZensanexHub zensanexHub) {
        showProgressDialog();
        ZensanexProductionApi.subscribeHub(zensanexHub.getId(), new IThreadCallback() {
            @Override
            public void onFinish(Object result, ZensanexResponseType message) {
                if (message != ZensanexResponseType.SUCCESS) {
                    if (getActivity() != null) {
                        hideProgressDialog();
                        showAlertDialog(getString(R.string.serverlFailed));
                    }
                    return;
                }
                // These local updates run on success even if the fragment has detached: refreshing
                // the app's hub, registering for push when the profile allows it, saving the hub
                // id to config and adding the hub to the profile.
                ApplicationLoader.getInstance().updateHub(zensanexHub);
                if (ProfileController.sharedInstance().getProfile().isPushNotificationsEnabled()) {
                    GCMHelper.getInstance().register();
                }
                Config.getInstance().setHubId(zensanexHub.getId());
                Config.getInstance().update();

                ProfileController.sharedInstance().getProfile().addHubToList(zensanexHub);

                // Navigation needs a live activity. It opens the home screen with CLEAR_TOP and
                // carries over any `targetPost` and `isCommunityTarget` extras from the current
                // intent. It then finishes this activity before starting the new one.
                if (getActivity() != null) {
                    Intent intent = new Intent(getActivity(), HomeActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    if (getActivity().getIntent().hasExtra("targetPost")) {
                        intent.putExtra("targetPost", getActivity().getIntent().getStringExtra("targetPost"));
                    }
                    if (getActivity().getIntent().hasExtra("isCommunityTarget")) {
                        intent.putExtra("isCommunityTarget", getActivity().getIntent().getBooleanExtra("isCommunityTarget", false));
                    }
                    hideProgressDialog();
                    getActivity().finish();
                    startActivity(intent);

                    ZensanexThreadManager.getServerCelebritiesList(null);
                }
            }
        });
    }

    /**
     * Shared by the grid and the list, but attached to only one at a time.
     */
    private AbsListView.OnScrollListener exploreScrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // The image loader pauses for both touch scrolling and flinging and resumes when
            // scrolling stops. This keeps image work from competing with scrolling.
            switch (scrollState) {
                case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                    ApplicationLoader.getInstance().getImageLoader().resume();
                    break;
                case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                    ApplicationLoader.getInstance().getImageLoader().pause();
                    break;
                case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                    ApplicationLoader.getInstance().getImageLoader().pause();
                    break;
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // While the spacer header, item 0, is on screen, the search bar is pinned to that
            // header's top edge, so it scrolls away with the content. For example, a header
            // scrolled to y = -40 puts the bar at -40, partly off screen. Once item 0 leaves the
            // screen, the bar is hidden. Nothing changes while the view has no children.
            if (view.getChildCount() > 0) {
                if (firstVisibleItem == 0) {
                    searchView.setVisibility(View.VISIBLE);
                    View firstVisibleItemView = view.getChildAt(firstVisibleItem);
                    if (firstVisibleItemView != null) {
                        int offset = (int) view.getChildAt(firstVisibleItem).getY();
                        searchView.setY(offset);
                    }
                } else {
                    searchView.setVisibility(View.GONE);
                }
            }
        }
    };
}
