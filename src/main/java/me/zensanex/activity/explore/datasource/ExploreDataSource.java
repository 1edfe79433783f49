/*
 * Loads hubs from the server or from the local database and keeps the last non-empty result in
 * allHubs. It pushes that result into a list adapter and, when one exists, a grid adapter. Both
 * load paths lead into onLoadFinish; on success it builds the list from the hubs the profile has
 * not subscribed to (outside search mode) and then reports to the caller's callback. searchByText
 * filters allHubs by name into the list only, and cancelSearch passes allHubs through onLoadFinish
 * again to rebuild the list. The isSearch flag, set at construction or by onExploreModeSwitched,
 * decides which rule onLoadFinish applies.
 */
package me.zensanex.activity.explore.datasource;

import android.content.Context;

import com.loopj.android.http.RequestHandle;

import java.util.ArrayList;
import java.util.List;

import me.zensanex.activity.explore.adapter.ExploreHubsGridAdapter;
import me.zensanex.activity.explore.adapter.ExploreHubsListAdapter;
import me.zensanex.activity.explore.view.HubGridLoginView;
import me.zensanex.activity.explore.view.HubListView;
import me.zensanex.api.hub.ZensanexHub;
import me.zensanex.api.response.ZensanexResponseType;
import me.zensanex.core.controller.ProfileController;
import me.zensanex.core.database.DBFetcher;
import me.zensanex.core.thread.ZensanexThreadManager;
import me.zensanex.core.utils.IThreadCallback;
import me.zensanex.core.utils.Utils;

public class ExploreDataSource implements ExploreModeSwitchedListener {
    protected ExploreHubsListAdapter listAdapter;
    protected ExploreHubsGridAdapter gridAdapter;
    protected Context context;
    protected boolean canLoadMore = true;
    protected RequestHandle requestHandle;

    private String searchQuery;
    private boolean isSearch;
    private List<ZensanexHub> allHubs = new ArrayList<ZensanexHub>();

    public ExploreDataSource(Context context, HubListView.SubscribeListener subscribeListener, HubGridLoginView.SubscribeListener subscribeLoginListener, boolean isSearch) {
        this.listAdapter = new ExploreHubsListAdapter(context, subscribeListener, null);
        this.gridAdapter = new ExploreHubsGridAdapter(context, subscribeLoginListener);
        this.context = context;
        this.isSearch = isSearch;
    }

    /**
     * This constructor leaves gridAdapter null, so getGridAdapter returns null and onLoadFinish
     * skips the grid.
     */
    public ExploreDataSource(Context context, HubListView.SubscribeListener subscribeListener, HubListView.UnSubscribeListener unSubscribeListListener, boolean isSearch) {
        this.listAdapter = new ExploreHubsListAdapter(context, subscribeListener, unSubscribeListListener);
        this.context = context;
        this.isSearch = isSearch;
    }

    public ExploreHubsListAdapter getListAdapter() {
        return listAdapter;
    }

    public ExploreHubsGridAdapter getGridAdapter() {
        return gridAdapter;
    }


    public void load(final IThreadCallback callback, boolean clearDb) {
        // A fetch starts when there is no request handle, or when the previous request has
        // finished and the last result was not empty.
        if (requestHandle == null || (requestHandle.isFinished() && canLoadMore)) {

            IThreadCallback dataFetcherCallback = new IThreadCallback() {
                @Override
                public void onFinish(Object result, ZensanexResponseType message) {
                    onLoadFinish(result, message, callback);
                }
            };

            ZensanexThreadManager.getServerHubList(dataFetcherCallback, context, clearDb);
        }
    }

    public void loadFromCache(final IThreadCallback callback) {
        IThreadCallback threadCallback = new IThreadCallback() {
            @Override
            public void onFinish(Object result, ZensanexResponseType message) {
                onLoadFinish(result, message, callback);
            }
        };

        DBFetcher.fetchAllAsync(ZensanexHub.class, threadCallback);
    }

    private void onLoadFinish(Object result, ZensanexResponseType message, IThreadCallback callback) {

        switch (message) {
            case SUCCESS:
                List<ZensanexHub> hubList = (List<ZensanexHub>) result;
                // An empty result sets canLoadMore false and returns without touching the adapters
                // or calling the callback, so allHubs keeps its previous contents.
                if (hubList.size() == 0) {
                    canLoadMore = false;
                } else {
                    allHubs = hubList;
                    if (!isSearch && ProfileController.sharedInstance().getProfile() != null) {
                        List<ZensanexHub> subscribedHubs = ProfileController.sharedInstance().getProfile().getHubList();
                        List<ZensanexHub> unSubscribedHubs = new ArrayList<ZensanexHub>();
                        Boolean subscribed;
                        // Each fetched hub is matched by id against the profile's hubs. A match
                        // copies the fetched unread badge count onto the profile's hub object and
                        // marks the hub as subscribed. For example, fetched A, B, C with a profile
                        // holding B gives a list of A, C, while the grid still gets all three.
                        for (ZensanexHub hub2 : allHubs) {
                            subscribed = false;
                            for (ZensanexHub hub1 : subscribedHubs) {
                                if (hub2.getId().equals(hub1.getId())) {
                                    hub1.setUnreadPostsBadgeCount(hub2.getUnreadPostsBadgeCount());
                                    subscribed = true;
                                    break;
                                }
                            }
                            if (!subscribed) {
                                unSubscribedHubs.add(hub2);
                            }
                        }

                        listAdapter.addList(unSubscribedHubs, true);
                        if (gridAdapter != null) {
                            gridAdapter.addList(allHubs, true);
                        }
                    } else {
                        listAdapter.addList(allHubs, true);
                        if (gridAdapter != null) {
                            gridAdapter.addList(allHubs, true);
                        }
                        // Reapplies a stored query after a reload in search mode, so the list
                        // stays filtered instead of showing every hub.
                        if (isSearch && !Utils.isEmpty(searchQuery)) {
                            searchByText(searchQuery);
                        }
                    }
                    if (callback != null) {
                        callback.onFinish(true, ZensanexResponseType.SUCCESS);
                    }
                }
                break;
            // No connection is ignored: the callback is not called.
            case NO_CONNECTION:
                break;
            // Any other response type reports false with FAIL.
            default:
                if (callback != null) {
                    callback.onFinish(false, ZensanexResponseType.FAIL);
                }
                break;
        }

    }

    /**
     * Only the list adapter changes. allHubs and the grid keep their contents, so a later search,
     * startSearch or cancelSearch rebuilds the list without this change.
     */
    public void removeHub(ZensanexHub hub) {
        listAdapter.removeHub(hub);
    }

    public void addHub(ZensanexHub hub) {
        listAdapter.addHub(hub);
    }

    public void searchByText(String text) {
        searchQuery = text;
        List<ZensanexHub> hubs = new ArrayList<ZensanexHub>();
        for (ZensanexHub hub : allHubs) {
            // The match is a case-insensitive substring test on the name, so "sport" matches
            // "Motorsports", and empty text matches every hub. The grid is not filtered.
            if (hub.getName().toLowerCase().contains(text.toLowerCase())) {
                hubs.add(hub);
            }
        }
        listAdapter.addList(hubs, true);
    }

    public void cancelSearch() {
        // Passes allHubs through as a SUCCESS result. searchQuery is still set during that call,
        // so if isSearch is true the old filter is applied again; the query is cleared only
        // afterwards.
        onLoadFinish(allHubs, ZensanexResponseType.SUCCESS, null);
        searchQuery = null;
    }

    public void startSearch() {
        // Shows every loaded hub, subscribed or not, without a filter.
        listAdapter.addList(allHubs, true);
    }

    @Override
    public void onExploreModeSwitched(boolean isSearch) {
        // Takes effect at the next onLoadFinish; the current adapter contents are not rebuilt.
        this.isSearch = isSearch;
    }
}
