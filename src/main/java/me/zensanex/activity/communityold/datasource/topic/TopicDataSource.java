/*
 * Loads community topics into a BaseTopicAdapter and keeps the adapter's list, header counts and
 * the category's topic count in step with local edits. It keeps two TopicResponse buffers, one for
 * paged browsing and one for search. Each successful request appends to its buffer and then
 * replaces the adapter's whole list with that buffer's items. Requests go through
 * ZensanexThreadCommunity with an IThreadCallback, and each callback that touches the adapter
 * calls AppUtil.crashOnNotMainThread before notifying, so results must arrive on the main thread.
 * The adapter calls back into requestMoreData while scrolling, which drives loadMore for every
 * type except POPULAR.
 */
package me.zensanex.activity.communityold.datasource.topic;

import android.content.Context;
import android.widget.BaseAdapter;

import com.loopj.android.http.RequestHandle;

import java.util.Collections;
import java.util.Comparator;

import me.zensanex.activity.community.datasource.DataSource;
import me.zensanex.activity.community.datasource.DataSourceMoreDataListener;
import me.zensanex.activity.communityold.datasource.DataSourceCallback;
import me.zensanex.api.community.ZensanexCommunityCategory;
import me.zensanex.api.community.ZensanexCommunityTopic;
import me.zensanex.api.pagination.TopicResponse;
import me.zensanex.api.response.ZensanexErrors;
import me.zensanex.api.response.ZensanexResponseType;
import me.zensanex.core.ApplicationLoader;
import me.zensanex.core.thread.ZensanexThreadCommunity;
import me.zensanex.core.util.AppUtil;
import me.zensanex.core.utils.IThreadCallback;

public class TopicDataSource extends DataSource implements DataSourceMoreDataListener {

    private static final String TAG = TopicDataSource.class.getSimpleName();

    /**
     * This default applies only at field init, since both constructors overwrite it. Its
     * lower-cased name is sent as the list kind in every topics and search request.
     */
    private TopicDataSourceType type = TopicDataSourceType.POPULAR;

    /**
     * Non-null while a pagination request may be running. The load and loadMore callbacks and
     * cancelAll set it back to null, and isLoading reads it.
     */
    private RequestHandle paginationRequestHandle;

    /**
     * Never reset to null here, so isLoadingSearch relies only on the handle's finished and
     * cancelled flags.
     */
    private RequestHandle searchRequestHandle;

    /**
     * Number of pinned topics. It is set by full recounts after loads and changed one step at a
     * time in removeTopic and pinTopic. setCountsInAdapter copies it to the adapter header.
     */
    public int stickiesCount = 0;

    private String searchString;

    /**
     * Holds every page fetched so far in browse mode. Its items and count drive canLoadMore and
     * the header total, and its items are restored into the adapter when search mode is turned
     * off.
     */
    private TopicResponse paginationResponse;
    /**
     * Plays the same role for search results: it is cleared on a fresh search and appended to on
     * search paging.
     */
    private TopicResponse searchResponse;

    /**
     * May be null, in which case requests carry a null category id. insertTopic and removeTopic
     * dereference it directly, so they need a category.
     */
    private ZensanexCommunityCategory category;

    private Context context;

    /**
     * Page size for search; pagination requests pass COUNT.
     */
    public static int TOPICS_COUNT = 20;

    /**
     * Built by the constructor; its list is replaced wholesale after each successful load or
     * search.
     */
    public BaseTopicAdapter adapter;

    public enum TopicDataSourceType {
        POPULAR,
        FAVORITE,
        CATEGORY
    }



    /**
     * Wires up a list-style TopicAdapter whose scroll callbacks come back to this source through
     * setMoreDataListener.
     */
    public TopicDataSource(Context context, TopicDataSourceType type, ZensanexCommunityCategory category) {
        this.context = context;
        this.adapter = new TopicAdapter(context);
        searchResponse = new TopicResponse();
        adapter.setMoreDataListener(this);
        paginationResponse = new TopicResponse();
        this.category = category;
        this.type = type;
    }
    /**
     * Choosing this overload gives a TopicPhotoAdapter for a grid instead. The boolean only
     * selects the overload.
     */
    public TopicDataSource(Context context, TopicDataSourceType type, ZensanexCommunityCategory category, boolean isPhoto) {
        this.context = context;
        this.adapter = new TopicPhotoAdapter();
        searchResponse = new TopicResponse();
        adapter.setMoreDataListener(this);
        paginationResponse = new TopicResponse();
        this.category = category;
        this.type = type;
    }


    public void load(final DataSourceCallback callback) {
        // A second call while a page request is in flight is dropped without calling the callback.
        if (isLoading()) {
            return;
        }

        // Emptying the buffer first means the cursor sent as paginationResponse.last is whatever
        // the cleared buffer holds, not the last page already seen.
        paginationResponse.clear();

        paginationRequestHandle = ZensanexThreadCommunity.getTopics(ApplicationLoader.getInstance().getHubId(),
                categoryId(),
                type.name().toLowerCase(),
                paginationResponse.last,
                COUNT, new IThreadCallback() {
                    @Override
                    public void onFinish(Object result, ZensanexResponseType message) {
                        switch (message) {
                            case SUCCESS:
                                paginationResponse.appendResponse((TopicResponse) result);
                                // The adapter list is rebuilt from the buffer rather than appended
                                // to, so after this step it mirrors every page fetched so far.
                                adapter.getList().clear();
                                adapter.getList().addAll(paginationResponse.items);
                                recounCounts();
                                AppUtil.crashOnNotMainThread();
                                adapter.notifyDataSetChanged();

                                if (callback != null) {
                                    callback.onLoadFinish(null);
                                }
                                break;

                            // Any message other than SUCCESS is treated as an error, and its
                            // result is cast to ZensanexErrors.
                            default:
                                if (callback != null) {
                                    callback.onLoadFinish((ZensanexErrors) result);
                                }
                                break;
                        }

                        // Cleared on every outcome, so isLoading turns false and the next load or
                        // loadMore can run.
                        paginationRequestHandle = null;
                    }
                });
    }

    public void loadMore() {
        // Runs only while fewer items are held than the server's count. With 20 of 45 loaded a
        // request goes out; with 45 of 45 nothing happens.
        if (canLoadMore()) {
            if (isLoading()) {
                return;
            }
            // Continues from the buffer's last cursor. No callback is taken, so a failure only
            // clears the handle.
            paginationRequestHandle = ZensanexThreadCommunity.getTopics(ApplicationLoader.getInstance().getHubId(),
                    categoryId(),
                    type.name().toLowerCase(), paginationResponse.last,
                    COUNT, new IThreadCallback() {
                        @Override
                        public void onFinish(Object result, ZensanexResponseType message) {
                            switch (message) {

                                case SUCCESS:
                                    paginationResponse.appendResponse((TopicResponse) result);
                                    adapter.getList().clear();
                                    adapter.getList().addAll(paginationResponse.items);
                                    recounCounts();
                                    AppUtil.crashOnNotMainThread();
                                    adapter.notifyDataSetChanged();
                                    break;
                            }
                            paginationRequestHandle = null;
                        }
                    });
        }
    }

    /**
     * With loadMore false, the search restarts from an empty buffer; with true, it fetches the
     * next page only if more results remain. The callback fires on SUCCESS, FAIL and
     * NO_CONNECTION, and any other message value produces no callback.
     */
    public void search(String query, final boolean loadMore, final DataSourceCallback callback) {
        if (isLoadingSearch()) {
            return;
        }
        this.searchString = query;
        if (!loadMore) {
            searchResponse.clear();
        } else if (!canLoadMoreSearch()) {
            return;
        }
        searchRequestHandle = ZensanexThreadCommunity.searchTopics(ApplicationLoader.getInstance().getHubId(),
                categoryId(),
                type.name().toLowerCase(),
                query, searchResponse.last, TOPICS_COUNT, new IThreadCallback() {

                    @Override
                    public void onFinish(Object result, ZensanexResponseType message) {
                        switch (message) {
                            case SUCCESS:
                                // The paging branch recounts stickies and pushes the counts to the
                                // adapter header. The first-page branch below skips that step, so
                                // header counts keep their earlier values after a fresh search.
                                if (loadMore) {
                                    searchResponse.appendResponse((TopicResponse) result);
                                    adapter.getList().clear();
                                    adapter.getList().addAll(searchResponse.items);
                                    recounCounts();
                                    AppUtil.crashOnNotMainThread();
                                    adapter.notifyDataSetChanged();
                                    if (callback != null) {
                                        callback.onLoadFinish(null);
                                    }
                                    break;
                                } else {
                                    searchResponse.appendResponse((TopicResponse) result);
                                    adapter.getList().clear();
                                    adapter.getList().addAll(searchResponse.items);
                                    AppUtil.crashOnNotMainThread();
                                    adapter.notifyDataSetChanged();

                                    if (callback != null) {
                                        callback.onLoadFinish(null);
                                    }
                                }
                                break;
                            case FAIL:
                            case NO_CONNECTION:
                                if (callback != null) {
                                    callback.onLoadFinish((ZensanexErrors) result);
                                }
                                break;
                        }
                    }
                });
    }

    private boolean isLoadingSearch() {
        return searchRequestHandle != null && !searchRequestHandle.isFinished()
                && !searchRequestHandle.isCancelled();
    }

    private boolean canLoadMoreSearch() {
        // Uses the search buffer's own count, so search paging runs independently of browse
        // paging.
        return searchResponse.items.size() < searchResponse.count;
    }

    /**
     * Adds a topic locally without a request: both lists grow, the total rises by one, and the
     * category's topic count goes up. sort reorders only the buffer, so the adapter list keeps the
     * new topic at its end until the next copy from the buffer.
     */
    public void insertTopic(ZensanexCommunityTopic topic) {

        if (topic != null) {
            paginationResponse.items.add(topic);
            adapter.getList().add(topic);
            paginationResponse.count = paginationResponse.count + 1;

            sort();

            category.setTopicCount(category.getTopicCount() + 1);

            AppUtil.crashOnNotMainThread();
            adapter.notifyDataSetChanged();

            setCountsInAdapter();
        }
    }

    /**
     * The mirror of insertTopic. It removes the topic from both lists by equals, decrements the
     * stickies count if the topic is pinned, and lowers both the total and the category's count by
     * one.
     */
    public void removeTopic(ZensanexCommunityTopic topic) {

        if (topic != null) {
            paginationResponse.items.remove(topic);
            adapter.getList().remove(topic);
            if (topic.isPinned()) {
                stickiesCount--;
            }

            paginationResponse.count--;

            category.setTopicCount(category.getTopicCount() - 1);

            setCountsInAdapter();

            AppUtil.crashOnNotMainThread();
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Removes the topic locally only after the server confirms the delete; on failure the lists
     * are untouched.
     */
    public void deleteTopic(final ZensanexCommunityTopic topic, final DataSourceCallback callback) {

        ZensanexThreadCommunity.deleteTopic(topic, new IThreadCallback() {
            @Override
            public void onFinish(Object result, ZensanexResponseType message) {
                switch (message) {
                    case SUCCESS:
                        removeTopic(topic);

                        if (callback != null) {
                            callback.onLoadFinish(null);
                        }
                        break;

                    case FAIL:
                    case NO_CONNECTION:
                        if (callback != null) {
                            callback.onLoadFinish((ZensanexErrors) result);
                        }
                        break;
                }
            }
        });
    }


    /**
     * Fetches the category for the topic's category id. On failure the callback gets two nulls, so
     * a null category is the failure signal. Messages other than SUCCESS, FAIL and NO_CONNECTION
     * produce no callback.
     */
    public void getTopicCategory(final ZensanexCommunityTopic topic, final CategoryLoadCallback callback) {

        ZensanexThreadCommunity.getTopicCategory(ApplicationLoader.getInstance().getHubId(),
                topic.getCategory().getId(), new IThreadCallback() {
                    @Override
                    public void onFinish(Object result, ZensanexResponseType message) {
                        switch (message) {
                            case SUCCESS:
                                if (callback != null) {
                                    callback.onLoadFinish((ZensanexCommunityCategory) result, null);
                                }
                                break;

                            case FAIL:
                            case NO_CONNECTION:
                                if (callback != null) {
                                    callback.onLoadFinish(null, null);
                                }
                                break;
                        }
                    }
                });

    }

    /**
     * Marks the topic read only after the server succeeds, then redraws so the row reflects the
     * new state.
     */
    public void readTopic(final ZensanexCommunityTopic topic, final DataSourceCallback callback) {
        ZensanexThreadCommunity.readTopic(topic, new IThreadCallback() {
            @Override
            public void onFinish(Object result, ZensanexResponseType message) {
                switch (message) {
                    case SUCCESS:
                        topic.setRead(true);
                        AppUtil.crashOnNotMainThread();
                        adapter.notifyDataSetChanged();
                        if (callback != null) {
                            callback.onLoadFinish(null);
                        }
                        break;

                    case FAIL:
                    case NO_CONNECTION:
                        if (callback != null) {
                            callback.onLoadFinish((ZensanexErrors) result);
                        }
                        break;
                }
            }
        });
    }

    public void pinTopic(final ZensanexCommunityTopic topic, final boolean pinned, final DataSourceCallback callback) {
        ZensanexThreadCommunity.pinTopic(topic, pinned, new IThreadCallback() {
            @Override
            public void onFinish(Object result, ZensanexResponseType message) {
                switch (message) {
                    case SUCCESS:
                        topic.setPinned(pinned);
                        // Adjusts the count by one from the new state instead of recounting:
                        // pinning adds one and unpinning subtracts one. The adapter header then
                        // receives the new value.
                        stickiesCount = topic.isPinned() ? stickiesCount + 1 : stickiesCount - 1;
                        setCountsInAdapter();
                        AppUtil.crashOnNotMainThread();
                        adapter.notifyDataSetChanged();
                        if (callback != null) {
                            callback.onLoadFinish(null);
                        }
                        break;

                    case FAIL:
                    case NO_CONNECTION:
                        if (callback != null) {
                            callback.onLoadFinish((ZensanexErrors) result);
                        }
                        break;
                }
            }
        });
    }

    /**
     * Only unfavouriting changes the lists. The topic is then dropped through removeTopic, which
     * also lowers the totals and the category count.
     */
    @Deprecated
    public void favoriteTopic(final ZensanexCommunityTopic topic, final boolean favourite, final DataSourceCallback callback) {

        ZensanexThreadCommunity.favoriteTopic(topic, favourite, new IThreadCallback() {
            @Override
            public void onFinish(Object result, ZensanexResponseType message) {
                switch (message) {
                    case SUCCESS:
                        topic.setFavourite(favourite);
                        if (!topic.isFavourite()) {
                            removeTopic(topic);
                            adapter.getList().remove(topic);
                        }
                        AppUtil.crashOnNotMainThread();
                        adapter.notifyDataSetChanged();
                        if (callback != null) {
                            callback.onLoadFinish(null);
                        }
                        break;

                    case FAIL:
                    case NO_CONNECTION:
                        if (callback != null) {
                            callback.onLoadFinish((ZensanexErrors) result);
                        }
                        break;
                }
            }
        });

    }

    /**
     * Reports the topic to the server; the only local effect on success is a redraw.
     */
    public void innapropriateTopic(final ZensanexCommunityTopic topic, final DataSourceCallback callback) {
        ZensanexThreadCommunity.innapropriateTopic(topic, new IThreadCallback() {
            @Override
            public void onFinish(Object result, ZensanexResponseType message) {
                switch (message) {

                    case SUCCESS:
                        AppUtil.crashOnNotMainThread();
                        adapter.notifyDataSetChanged();

                        if (callback != null) {
                            callback.onLoadFinish(null);
                        }
                        break;

                    case FAIL:
                    case NO_CONNECTION:
                        if (callback != null) {
                            callback.onLoadFinish((ZensanexErrors) result);
                        }
                        break;
                }
            }
        });
    }


    @Override
    public void requestMoreData(BaseAdapter blaBlaAdapter) {
        if (type != TopicDataSourceType.POPULAR) {
            loadMore();
        }
    }


    /**
     * Passing true puts the browse buffer's items back into the adapter; false changes nothing.
     */
    public void setSearchModeDisabled(boolean disabled) {
        if (disabled) {
            adapter.getList().clear();
            adapter.getList().addAll(paginationResponse.items);
            AppUtil.crashOnNotMainThread();
            adapter.notifyDataSetChanged();
        }
    }


    @Override
    public boolean canLoadMore() {
        return paginationResponse.items.size() < paginationResponse.count;
    }

    @Override
    public boolean isLoading() {
        // Counts as loading only while a handle exists that has neither finished nor been
        // cancelled.
        return paginationRequestHandle != null && !paginationRequestHandle.isFinished()
                && !paginationRequestHandle.isCancelled();
    }

    @Override
    public void cancelAll() {

        // Only the pagination request is cancelled. The handle is taken once here and the cancel
        // call runs on a new thread against that taken handle.
        final RequestHandle handle = paginationRequestHandle;
        if (handle != null) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    handle.cancel(true);
                }
            }).start();
            // Clearing the field at once lets isLoading report false, so a new load can start
            // before the background cancel has run.
            paginationRequestHandle = null;
        }
    }

    /**
     * A null category yields a null id, which is passed to the request unchanged.
     */
    private String categoryId() {
        return category == null ? null : category.getId();
    }

    /**
     * Counts pinned topics in the adapter's list, which callers have just rebuilt from a buffer,
     * then pushes the counts to the adapter.
     */
    private void recounCounts() {
        stickiesCount = 0;
        for (ZensanexCommunityTopic topic : adapter.getList()) {
            if (topic.isPinned()) {
                stickiesCount++;
            }
        }
        setCountsInAdapter();
    }

    private void setCountsInAdapter() {
        // The header total always comes from the browse buffer's count, even while the adapter
        // shows search results.
        this.adapter.totalCount = paginationResponse.count;
        this.adapter.stickiesCount = stickiesCount;
        AppUtil.crashOnNotMainThread();
        adapter.notifyDataSetChanged();
    }


    private void sort() {

        if (!paginationResponse.items.isEmpty()) {
            // Pinned topics go first; within the same pin state, topics sort by ascending last
            // message date. A null entry compares as -1. For example, unpinned A dated before
            // unpinned B puts A before B, and a pinned C goes before both.
            Collections.sort(paginationResponse.items, new Comparator<ZensanexCommunityTopic>() {

                @Override
                public int compare(ZensanexCommunityTopic lhs, ZensanexCommunityTopic rhs) {
                    int result;
                    if (lhs == null || rhs == null) {
                        result = -1;
                    } else if (lhs.isPinned() && rhs.isPinned()) {
                        result = lhs.getLastMessageDate().compareTo(rhs.getLastMessageDate());
                    } else {
                        result = (lhs.isPinned() != rhs.isPinned()) ? (lhs.isPinned() ? -1 : 1) : lhs.getLastMessageDate()
                                .compareTo(rhs.getLastMessageDate());
                    }
                    return result;
                }
            });
        }
    }



    /**
     * Returns the buffer object itself, so callers see and can change the same items and count
     * this class uses.
     */
    public TopicResponse getPaginationResponse() {
        return paginationResponse;
    }

    /**
     * Receives the category on success; as called here, the error argument is always null.
     */
    public interface CategoryLoadCallback {
        void onLoadFinish(ZensanexCommunityCategory category, ZensanexErrors error);
    }
}
