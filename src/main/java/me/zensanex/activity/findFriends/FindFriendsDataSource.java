/*
 * Fetches pages through ZensanexThreadManager and appends each result to the adapter.
 * loadFirstTime resets state and asks for offset 0. After that, the adapter calls requestMoreData
 * as rows near the end are bound. That call fetches the next suggested page at adapter.getCount(),
 * or the next search page from the last cursor when searchText is non-empty. A single
 * paginationRequestHandle tracks the current request and drives isLoading, and canLoadMore turns
 * false once a page comes back empty.
 */
package me.zensanex.activity.findFriends;

import android.content.Context;
import android.widget.BaseAdapter;

import com.loopj.android.http.RequestHandle;

import java.util.List;

import me.zensanex.activity.community.datasource.DataSource;
import me.zensanex.activity.community.datasource.DataSourceMoreDataListener;
import me.zensanex.activity.communityold.datasource.DataSourceCallback;
import me.zensanex.activity.findFriends.list.UserItemActionListener;
import me.zensanex.api.UserInterface;
import me.zensanex.api.response.ZensanexErrors;
import me.zensanex.api.response.ZensanexResponseType;
import me.zensanex.api.stream.ZensanexSuggestedUsers;
import me.zensanex.core.thread.ZensanexThreadManager;
import me.zensanex.core.utils.IThreadCallback;

/**
 * Pages suggested friends, or search results when searchText is non-empty, into a
 * ZensanexFriendsAdapter. It registers itself as that adapter's more-data listener.
 */
public class FindFriendsDataSource extends DataSource implements DataSourceMoreDataListener {

    private static final String TAG = FindFriendsDataSource.class.getSimpleName();

    /**
     * Offset of the last suggested-friends request; load skips a repeat of the same offset. For
     * example, with 20 rows shown, two calls both compute offset 20 and only the first starts a
     * request. A failed load resets this to -1 so the offset can be retried.
     */
    private int LAST_OFFSET = -1;

    private ZensanexFriendsAdapter adapter;
    /**
     * Paging cursor taken from each search response and sent with the next searchUser call; null
     * starts from the first page.
     */
    private String last;
    private String searchText;
	private boolean canLoadMore;

    private RequestHandle paginationRequestHandle;

    public FindFriendsDataSource(Context context, UserItemActionListener userItemActionListener) {
        adapter = new ZensanexFriendsAdapter(context, userItemActionListener);
        adapter.setMoreDataListener(this);
        canLoadMore = true;
    }
	
	public FindFriendsDataSource(Context context, UserItemActionListener userItemActionListener, boolean firstLaunch) {
		adapter = new ZensanexFriendsAdapter(context, userItemActionListener,firstLaunch);
		adapter.setMoreDataListener(this);
		canLoadMore = true;
    }

    public ZensanexFriendsAdapter getAdapter() {
        return adapter;
    }

    @Override
    public boolean canLoadMore() {
        return canLoadMore;
    }

    @Override
    public boolean isLoading() {
        // A request counts as loading only while its handle exists and is neither cancelled nor
        // finished.
        return (paginationRequestHandle != null && !paginationRequestHandle.isCancelled() && !paginationRequestHandle.isFinished());
    }

	@Override
	public void cancelAll() {
		if (paginationRequestHandle != null) {
			paginationRequestHandle.cancel(true);
			// Nulling the handle right after cancel makes isLoading false at once.
			paginationRequestHandle = null;
		}
	}

    @Override
    public void requestMoreData(BaseAdapter adapter) {
        if (canLoadMore() && !isLoading()) {
            // Expects searchText to be non-null; clear(), reached through loadFirstTime, sets it,
            // and so does searchUser.
            if (searchText.isEmpty()) {
                load(false, null);
            } else {
                searchUser(searchText);
            }
        }
    }

    public boolean loadFirstTime(final DataSourceCallback callback) {
        return load(true, callback);
    }

    private boolean load(boolean isBlank, final DataSourceCallback callback) {
        boolean started = false;
        // Goes ahead when more pages are allowed or nothing is in flight, so a list that reached
        // its end can still reload from offset 0.
        if (canLoadMore() || isLoading() == false) {
            int offset = 0;

            if (isBlank) {
                // A first load resets cursor, search text and canLoadMore and calls
                // adapter.clear() before asking for offset 0.
                clear();
                offset = 0;
            } else {
                // Otherwise the next page starts after the rows already present; for example, 40
                // rows give offset 40.
                offset = adapter.getCount();
            } if (offset != LAST_OFFSET) {
                // Any earlier request is cancelled before the new one replaces the handle.
                cancelAll();
                LAST_OFFSET = offset;
                paginationRequestHandle = ZensanexThreadManager.suggestedFriends(COUNT, offset, new IThreadCallback() {
                    @Override
                    public void onFinish(Object result, ZensanexResponseType zensanexResponseType) {
                        onLoadFinish(result, zensanexResponseType, callback);
                    }
                });
                started = true;
            }
        }
        return started;
    }

    private void onLoadFinish(Object result, ZensanexResponseType zensanexResponseType, DataSourceCallback callback) {
        switch (zensanexResponseType) {
            case SUCCESS: {
                // An empty page marks the end of the data; it is still appended, which adds no
                // rows.
                if(((List)result).size() == 0) {
                    canLoadMore = false;
                }
                adapter.appendList((List) result);
                break;
            }
            default: {
                // Resetting to -1 lets the same offset pass the duplicate check on the next
                // attempt; the result is then handed to the callback as ZensanexErrors.
                LAST_OFFSET = -1;
                if(callback != null) {
                    callback.onLoadFinish((ZensanexErrors) result);
                }
                break;
            }
        }
        // Only loadFirstTime passes a callback, so the buffer saved here is the first page, which
        // adapter.clear() later restores. The callback is then called with null.
        if(callback != null) {
            if(result instanceof List) {
                adapter.setBufferList((List<UserInterface>) result);
            }
            callback.onLoadFinish(null);
        }
    }

    public void searchUser(final String findText) {
        if(findText != null) {
            // A different query drops the cursor so paging restarts, while the same query
            // continues from the stored cursor. Results are always appended to the rows already in
            // the adapter.
            if(!findText.equals(searchText)) {
                last = null;
            }
            searchText = findText;
            // Stored in the same handle as suggested-friends loads, so isLoading and cancelAll
            // also cover searches.
            paginationRequestHandle = ZensanexThreadManager.searchUsers(findText, last, new IThreadCallback() {
                @Override
                public void onFinish(Object result, ZensanexResponseType zensanexResponseType) {
                    // Any other result type is ignored, leaving canLoadMore, the cursor and the
                    // rows unchanged.
                    if(result != null && result instanceof ZensanexSuggestedUsers) {
                        List<UserInterface> list = (List<UserInterface>)((ZensanexSuggestedUsers) result).getData();
                        last = ((ZensanexSuggestedUsers) result).getLast();
                        if (list.size() == 0) {
                            canLoadMore = false;
                        } else {
							canLoadMore = true;
						}
                        adapter.appendList(list);
                    }
                }
            });
        }
    }

    public UserInterface getZensanexSuggestedUser(int index) {
        return adapter.getItem(index);
    }

    public void clear() {
        last = null;
        // Set to empty rather than null, so requestMoreData's isEmpty check takes the
        // suggested-friends branch.
        searchText = "";
		canLoadMore = true;
        adapter.clear();
    }

}
