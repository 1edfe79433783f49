/*
 * Pages through a profile's user list from the server into its own FriendsAdapter. load fetches
 * from offset 0 and replaces the adapter's list; loadMore fetches at the adapter's current count
 * and appends. At most one request runs at a time, tracked through paginationRequestHandle. An
 * empty page stops paging until the next fresh load, and a failed request clears the remembered
 * offset so the same page can be asked for again.
 */
package me.zensanex.activity.friends.adapter;

import com.loopj.android.http.RequestHandle;

import java.util.List;

import me.zensanex.activity.community.datasource.DataSource;
import me.zensanex.activity.communityold.datasource.DataSourceCallback;
import me.zensanex.api.UserInterface;
import me.zensanex.api.response.ZensanexErrors;
import me.zensanex.api.response.ZensanexResponseType;
import me.zensanex.core.thread.ZensanexThreadManager;
import me.zensanex.core.utils.IThreadCallback;

public class FriendsDataSource extends DataSource {

    /**
     * Sent with every request; setDataType changes only requests made after it.
     */
    private int dataType;
    private RequestHandle paginationRequestHandle;
    private FriendsAdapter mAdapter;
    private String mProfileId;

    /**
     * Set false by an empty page; only a fresh load sets it true again.
     */
    private boolean mCanLoadMore = true;

    /**
     * -1 means no request is remembered, so the offset guard below lets any offset through, 0
     * included.
     */
    private int lastRequestedOffset = -1;

    public FriendsDataSource(String profileId, int dataType) {
        mProfileId = profileId;
        this.dataType = dataType;
        mAdapter = new FriendsAdapter(null);
    }

    public void load(DataSourceCallback callback) {
        load(false, callback);
    }

    private void load(final boolean loadMore, final DataSourceCallback callback) {
        // Reset before the checks below so a fresh load still runs after paging had ended.
        if (!loadMore) {
            mCanLoadMore = true;
        }

        // While a request is running, or once paging has ended, the call returns without calling
        // the callback at all.
        if (isLoading()) {
            return;
        }

        if (!canLoadMore()) {
            return;
        }

        int offset = 0;

        if (loadMore) {
            // Example: with 20 users already in the adapter, the next page is requested at offset
            // 20.
            offset = mAdapter.getCount();
        }

        // A loadMore request goes out only for an offset larger than the last one sent, so the same
        // page is not fetched twice. Otherwise the callback is told the load finished with no error.
        // A fresh load at 0 always goes out and sets lastRequestedOffset back to 0.
        if (loadMore && offset <= lastRequestedOffset) {
            if (callback != null) {
                callback.onLoadFinish(null);
            }
            return;
        }

        lastRequestedOffset = offset;

        paginationRequestHandle = ZensanexThreadManager.getServerFollowers(mProfileId, offset, dataType, new IThreadCallback() {
            @Override
            public void onFinish(Object result, ZensanexResponseType message) {
                switch (message) {
                    case SUCCESS:
                        List<UserInterface> resultList = null;
                        try {
                            resultList = (List<UserInterface>) result;
                        } catch (ClassCastException e) {}

                        // An empty page marks the end of the data; it is still passed to the
                        // adapter below, where it adds nothing or empties the list on a fresh
                        // load.
                        if (resultList != null && resultList.isEmpty()) {
                            mCanLoadMore = false;
                        }

                        if(loadMore) {
                            mAdapter.appendList((List<UserInterface>) result);
                        } else {
                            mAdapter.updateList((List<UserInterface>) result);
                        }
                        if (callback != null) {
                            callback.onLoadFinish(null);
                        }
                        break;
                    case FAIL:
                    case NO_CONNECTION:
                        // Forgetting the offset lets a retry through the guard: if loadMore at 20
                        // fails, the value becomes -1, so the next loadMore at 20 is sent again.
                        lastRequestedOffset = -1;
                        if (callback != null) {
                            callback.onLoadFinish((ZensanexErrors) result);
                        }
                        break;
                }
            }
        });
    }

    public void loadMore(DataSourceCallback callback) {
        load(true, callback);
    }

    @Override
    public boolean canLoadMore() {
        return mCanLoadMore;
    }

    @Override
    public boolean isLoading() {
        // A handle that has finished or was cancelled counts as idle, so a new load can start.
        return paginationRequestHandle != null && !paginationRequestHandle.isFinished()
                && !paginationRequestHandle.isCancelled();
    }

    @Override
    public void cancelAll() {
        if (paginationRequestHandle != null) {
            // The cancel runs off the calling thread. isLoading already reports false once the
            // handle is cleared.
            final RequestHandle handle = paginationRequestHandle;
            paginationRequestHandle = null;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    handle.cancel(true);
                }
            }).start();
        }
    }

    public int getDataType() {
        return dataType;
    }

    public void setDataType(int dataType) {
        this.dataType = dataType;
    }

    public FriendsAdapter getAdapter() {
        return mAdapter;
    }
}
