/*
 * Keeps two paged category results, the hub's full category list and the current search results,
 * and shows one of them through a CategoryAdapter. Requests go to ZensanexThreadCommunity with the
 * hub id, the result's last cursor and COUNT. On success the chosen result's items are copied into
 * the adapter's list, and notifyDataSetChanged is called behind an AppUtil.crashOnNotMainThread
 * check. The adapter calls back through requestMoreData as rows near the end are shown, and this
 * class decides whether to extend the pagination or the search. The two request handles double as
 * busy flags, so each kind of request runs one at a time.
 */
package me.zensanex.activity.communityold.datasource.category;

import android.content.Context;
import android.widget.BaseAdapter;

import com.loopj.android.http.RequestHandle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import me.zensanex.activity.community.datasource.DataSource;
import me.zensanex.activity.community.datasource.DataSourceMoreDataListener;
import me.zensanex.activity.communityold.datasource.DataSourceCallback;
import me.zensanex.api.community.ZensanexCommunityCategory;
import me.zensanex.api.pagination.CategoryResponse;
import me.zensanex.api.response.ZensanexErrors;
import me.zensanex.api.response.ZensanexResponseType;
import me.zensanex.core.ApplicationLoader;
import me.zensanex.core.thread.ZensanexThreadCommunity;
import me.zensanex.core.util.AppUtil;
import me.zensanex.core.utils.IThreadCallback;

public class CategoryDataSource extends DataSource implements DataSourceMoreDataListener {

    private static final String TAG = CategoryDataSource.class.getSimpleName();

    /**
     * Pagination and search results are kept apart, so ending a search can restore the full list
     * from memory without a new request.
     */
    private CategoryResponse paginationResponse;
    private CategoryResponse searchResponse;

    public CategoryAdapter adapter;
    /**
     * Non-null only while a request may be running; it is cleared in the request's onFinish and in
     * cancelAll.
     */
    private RequestHandle paginationRequestHandle;
    private RequestHandle searchRequestHandle;
    private String searchString;


    public CategoryDataSource(Context context) {
        this(context, null);
    }

    public CategoryDataSource(Context context, CategoryAdapter adapter) {
        super();
        this.paginationResponse = new CategoryResponse();
        this.searchResponse = new CategoryResponse();

        // Without an adapter passed in, a new one starts from the items of the just-created
        // pagination response. Either way, this source registers itself as the adapter's more-data
        // listener.
        if (adapter == null) {
            this.adapter = new CategoryAdapter(context, paginationResponse.items);
        } else {
            this.adapter = adapter;
        }

        this.adapter.setMoreDataListener(this);
    }

    /**
     * Reloads the list from the start; returns at once, without calling back, if a pagination
     * request is still running.
     */
    public void load(final DataSourceCallback callback) {
        if (isLoading()) return;
        // Because the result is cleared before the request, the cursor passed below is the one
        // left by clear, and the success branch appends to the cleared result.
        paginationResponse.clear();

        paginationRequestHandle = ZensanexThreadCommunity.getCategories(
                ApplicationLoader.getInstance().getHubId(),
                paginationResponse.last, COUNT,
                new IThreadCallback() {
                    @Override
                    public void onFinish(Object o, ZensanexResponseType zensanexResponseType) {
                        switch (zensanexResponseType) {
                            case FAIL:
                            case NO_CONNECTION:
                                if (callback != null) {
                                    // On failure the result object is the ZensanexErrors.
                                    ZensanexErrors errors = (ZensanexErrors) o;
                                    callback.onLoadFinish(errors);
                                }
                                break;
                            case SUCCESS:
                                // The whole adapter list is rebuilt from the pagination items
                                // rather than appended to, so it matches them element for element,
                                // which requestMoreData relies on.
                                paginationResponse.appendResponse((CategoryResponse) o);
                                adapter.categoryList.clear();
                                adapter.categoryList.addAll(paginationResponse.items);

                                AppUtil.crashOnNotMainThread();
                                adapter.notifyDataSetChanged();

                                if (callback != null) {
                                    callback.onLoadFinish(null);
                                }
                                break;
                        }
                        // Runs for every response type, so isLoading turns false and the next load
                        // or loadMore can start. Any response type other than the three handled
                        // leaves the callback uncalled.
                        paginationRequestHandle = null;
                    }
                });
    }

    /**
     * Fetches the next page after the last cursor. It does nothing when all counted items are
     * loaded or a request is running, and failures pass without notice since there is no callback.
     */
    public void loadMore() {
        if (!canLoadMore()) return;
        if (isLoading()) return;

        paginationRequestHandle = ZensanexThreadCommunity.getCategories(
                ApplicationLoader.getInstance().getHubId(),
                paginationResponse.last, COUNT,
                new IThreadCallback() {
                    @Override
                    public void onFinish(Object o, ZensanexResponseType zensanexResponseType) {
                        if (zensanexResponseType == ZensanexResponseType.SUCCESS) {
                            paginationResponse.appendResponse((CategoryResponse) o);
                            adapter.categoryList.clear();
                            adapter.categoryList.addAll(paginationResponse.items);

                            AppUtil.crashOnNotMainThread();
                            adapter.notifyDataSetChanged();
                        }
                        paginationRequestHandle = null;
                    }
                });
    }

    /**
     * Deletes one category on the server by sending a one-element id list; the callback gets null
     * on success and the ZensanexErrors from the result otherwise.
     */
    public void deleteCategory(final ZensanexCommunityCategory category,
                               final DataSourceCallback callback) {
        List<String> ids = new ArrayList<>();
        ids.add(category.getId());

        ZensanexThreadCommunity.deleteCategories(ids, new IThreadCallback() {
            @Override
            public void onFinish(Object o, ZensanexResponseType zensanexResponseType) {
                ZensanexErrors error = null;

                if (zensanexResponseType == ZensanexResponseType.SUCCESS) {
                    // Removing the item and lowering count together keeps canLoadMore unchanged:
                    // with 20 of 21 loaded, deleting one leaves 19 of 20, still one more to fetch.
                    // The adapter is then refilled from the pagination items, even if it was
                    // showing search results.
                    paginationResponse.items.remove(category);
                    paginationResponse.count--;

                    adapter.categoryList.clear();
                    adapter.categoryList.addAll(paginationResponse.items);

                    AppUtil.crashOnNotMainThread();
                    adapter.notifyDataSetChanged();
                } else {
                    error = (ZensanexErrors) o;
                }

                if (callback != null) {
                    callback.onLoadFinish(error);
                }
            }
        });
    }

    /**
     * Adds a locally created category without a request; a null category is ignored. count rises
     * with the list so canLoadMore keeps its answer, and sort puts the new item in order before
     * the adapter is refilled.
     */
    public void insertCategory(ZensanexCommunityCategory category) {
        if (category == null) return;
        paginationResponse.items.add(category);
        paginationResponse.count++;
        sort();
        adapter.categoryList.clear();
        adapter.categoryList.addAll(paginationResponse.items);

        AppUtil.crashOnNotMainThread();
        adapter.notifyDataSetChanged();
    }

    /**
     * Runs a search, or with loadMore fetches the next search page. Returns at once if a search
     * request is still running, or if loadMore is set and every counted result is loaded.
     */
    public void search(final String searchString, final boolean loadMore, final DataSourceCallback callback) {
        if (isLoadingSearch()) return;

        // Kept so requestMoreData can continue the same search when the adapter asks for more.
        this.searchString = searchString;

        if (!loadMore) {
            searchResponse.clear();
        } else if (!canLoadMoreSearch()) {
            return;
        }

        searchRequestHandle = ZensanexThreadCommunity.searchCategories(
                ApplicationLoader.getInstance().getHubId(), searchString,
                searchResponse.last, COUNT,
                new IThreadCallback() {
                    @Override
                    public void onFinish(Object o, ZensanexResponseType zensanexResponseType) {
                        switch (zensanexResponseType) {
                            case SUCCESS:
                                // A follow-up page refreshes the adapter but never calls back;
                                // only the first page and failures reach the callback.
                                if (loadMore) {
                                    searchResponse.appendResponse((CategoryResponse) o);
                                    adapter.categoryList.clear();
                                    adapter.categoryList.addAll(searchResponse.items);

                                    AppUtil.crashOnNotMainThread();
                                    adapter.notifyDataSetChanged();
                                } else {
                                    searchResponse.appendResponse((CategoryResponse) o);
                                    adapter.categoryList.clear();
                                    adapter.categoryList.addAll(searchResponse.items);

                                    AppUtil.crashOnNotMainThread();
                                    adapter.notifyDataSetChanged();

                                    if (callback != null) {
                                        callback.onLoadFinish(null);
                                    }
                                }
                                break;
                            // On failure the result object is the ZensanexErrors.
                            case FAIL:
                            case NO_CONNECTION:
                                if (callback != null) {
                                    callback.onLoadFinish((ZensanexErrors) o);
                                }
                                break;
                        }
                    }
                });
    }

    /**
     * True while fewer items are held than the server's total count, for example 40 loaded of 57.
     */
    public boolean canLoadMore() {
        return (paginationResponse.items.size() < paginationResponse.count);
    }

    private boolean canLoadMoreSearch() {
        return (searchResponse.items.size() < searchResponse.count);
    }

    /**
     * A request counts as running only while its handle exists and is neither finished nor
     * cancelled.
     */
    public boolean isLoading() {
        return (paginationRequestHandle != null && !paginationRequestHandle.isFinished() && !paginationRequestHandle.isCancelled());
    }

    private boolean isLoadingSearch() {
        return (searchRequestHandle != null && !searchRequestHandle.isFinished() && !searchRequestHandle.isCancelled());
    }

    /**
     * Each handle is cleared before its cancel is started, so isLoading and the search check
     * report idle at once and a new request may begin. cancel(true) runs on a separate new thread
     * rather than on the caller's thread.
     */
    public void cancelAll() {
        if (paginationRequestHandle != null) {
            final RequestHandle handle = paginationRequestHandle;
            paginationRequestHandle = null;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    handle.cancel(true);
                }
            }).start();
        }
        if (searchRequestHandle != null) {
            final RequestHandle handle = searchRequestHandle;
            searchRequestHandle = null;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    handle.cancel(true);
                }
            }).start();
        }
    }

    /**
     * Swaps in another adapter and fills it with the pagination items; requestMoreData then
     * answers only calls from this new adapter.
     */
    public void setAdapter(CategoryAdapter adapter) {
        this.adapter = adapter;
        this.adapter.categoryList.clear();
        this.adapter.categoryList.addAll(paginationResponse.items);
        AppUtil.crashOnNotMainThread();
        this.adapter.notifyDataSetChanged();
    }

    public CategoryResponse getPaginationResponse() {
        return paginationResponse;
    }

    private void sort() {
        if (!paginationResponse.items.isEmpty()) {
            // Categories of the same kind compare by title, ignoring case. Non-media categories
            // come before media categories.
            Collections.sort(paginationResponse.items, new Comparator<ZensanexCommunityCategory>() {
                @Override
                public int compare(ZensanexCommunityCategory lhs, ZensanexCommunityCategory rhs) {
                    if (lhs.isMediaCategory() && rhs.isMediaCategory()) {
                        return lhs.getTitle().compareToIgnoreCase(rhs.getTitle());
                    } else if (!lhs.isMediaCategory() && !rhs.isMediaCategory()) {
                        return lhs.getTitle().compareToIgnoreCase(rhs.getTitle());
                    } else {
                        return lhs.isMediaCategory() ? 1 : -1;
                    }
                }
            });
        }
    }

    @Override
    public void requestMoreData(BaseAdapter adapter) {
        // Requests from any other adapter are ignored. The mode is chosen by list contents,
        // since the adapter holds a copy.
        if (this.adapter == adapter) {
            // List.equals compares element by element, so when both results hold the same items,
            // pagination wins; when neither matches, nothing is requested.
            if (this.adapter.categoryList.equals(paginationResponse.items)) {
                loadMore();
            } else if (this.adapter.categoryList.equals(searchResponse.items)) {
                search(searchString, true, null);
            }
        }
    }

    /**
     * Load all the data of pagination again
     * if <b>searchModeDisable</b> is true
     *
     * @param searchModeDisable {@code True} if you want to switch back to
     *                          pagination mode.
     */
    public void setSearchModeDisabled(boolean searchModeDisable) {
        // Passing false changes nothing, and whatever list is shown stays shown.
        if (searchModeDisable) {
            // Switch back to pagination mode
            adapter.categoryList.clear();
            adapter.categoryList.addAll(paginationResponse.items);

            AppUtil.crashOnNotMainThread();
            adapter.notifyDataSetChanged();
        }
    }


}
