/*
 * Loads feed posts for one hub, from the server in pages and from the local database cache, and
 * pushes each result into a FeedAdapter that it owns. When the adapter needs another page it calls
 * requestMoreData, which leads to load with a date cursor taken from the last shown post. Server
 * and cache results both pass through updateStream, which updates canLoadMore, hands the stream to
 * the adapter, notifies any callback and clears paginationRequestHandle. That handle is the
 * in-flight marker that isLoading reads and cancelAll cancels.
 */
package me.zensanex.activity.feed.datasource;

import android.content.Context;
import android.widget.BaseAdapter;

import com.loopj.android.http.RequestHandle;

import java.util.Date;
import java.util.List;

import me.zensanex.activity.community.datasource.DataSource;
import me.zensanex.activity.community.datasource.DataSourceMoreDataListener;
import me.zensanex.activity.communityold.datasource.DataSourceCallback;
import me.zensanex.activity.feed.adapter.FeedAdapter;
import me.zensanex.api.community.ZensanexCommunityTopic;
import me.zensanex.api.response.ZensanexErrors;
import me.zensanex.api.response.ZensanexResponseType;
import me.zensanex.api.stream.ZensanexStream;
import me.zensanex.api.stream.ZensanexStreamPost;
import me.zensanex.core.ApplicationLoader;
import me.zensanex.core.database.DBFetcher;
import me.zensanex.core.thread.ZensanexThreadCommunity;
import me.zensanex.core.thread.ZensanexThreadManager;
import me.zensanex.core.utils.IThreadCallback;
import me.zensanex.core.utils.Logger;

public class FeedDataSource extends DataSource implements DataSourceMoreDataListener{
    /**
     * The page size: the most posts one server request asks for, and the count that marks a plain
     * next-page request in load.
     */
    public static final int STREAM_LENGTH = 15;
    private static final String TAG = FeedDataSource.class.getSimpleName();

    private RequestHandle paginationRequestHandle;
    private FeedAdapter adapter;
    private String mHubId;
    private FeedPostDataSourceHelper helper;
    /**
     * The cursor date sent with the last server request, which load uses to avoid sending the same
     * cursor twice.
     */
    private Date LAST_DATE  = null;
    /**
     * Set to false when a successful page comes back empty; it starts true and can also be set
     * through setCanLoadMore.
     */
    private boolean canLoadMore;

    public FeedDataSource(Context context, String hubId) {
        this.adapter = new FeedAdapter(context);
        adapter.setMoreDataListener(this);
        helper = new FeedPostDataSourceHelper();
        mHubId = hubId;
        canLoadMore = true;
    }

    public FeedAdapter getAdapter() {
        return adapter;
    }

    @Override
    public boolean canLoadMore() {
        return canLoadMore;
    }

    @Override
    public boolean isLoading() {
        return paginationRequestHandle != null && !paginationRequestHandle.isCancelled () && !paginationRequestHandle.isFinished ();
    }

    @Override
    public void cancelAll() {
        if (paginationRequestHandle != null) {
            final RequestHandle handle = paginationRequestHandle;
            // The cancel runs on a separate thread, and the field is cleared only if it still
            // holds this handle, so a request started in the meantime keeps its handle.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    handle.cancel(true);
                    if (paginationRequestHandle == handle) {
                        paginationRequestHandle = null;
                    }
                }
            }).start();
        }
    }

    public void setCanLoadMore(boolean canLoadMore) {
        this.canLoadMore = canLoadMore;
    }

    public void loadMore(){
         load(null, STREAM_LENGTH, false, false);
    }

    public void load(boolean needToSkipPinnedPost, DataSourceCallback callback){
        load(callback, STREAM_LENGTH, false, needToSkipPinnedPost);
    }

    public void loadNewPosts(int fromDBCount, boolean isNew, boolean needToSkipPinnedPost, DataSourceCallback callback){
        load(callback, fromDBCount, isNew, needToSkipPinnedPost);
    }

    private void load(final DataSourceCallback callback, final int fromDBCount, final boolean isNew, final boolean needToSkipPinnedPost){
        // New-post loads skip the guard; other loads run only while more pages may exist and no
        // request is in flight.
        if(isNew || (canLoadMore() && !isLoading()))
        {
            Date dateFromLastPost = null;
            if(!isNew){
                // Only a full-page request uses a cursor; any other count, or a new-post load,
                // sends a null date.
                if(fromDBCount == STREAM_LENGTH) {
                    if (adapter.getStream().getPosts().size() > 0) {
                        ZensanexStreamPost post = adapter.getStream().getPosts().get(adapter.getStream().getPosts().size() - 1);
                        // A trailing progress_bar placeholder is skipped when a real post comes
                        // before it. For posts A, B, progress_bar the cursor is B's publish date;
                        // a lone placeholder supplies its own date.
                        if (post.getInfo().getPostType().equals("progress_bar") && adapter.getStream().getPosts().size() >= 2)
                            post = adapter.getStream().getPosts().get(adapter.getStream().getPosts().size() - 2);
                        if(post!=null)
                            dateFromLastPost = post.getInfo().getPublishDate();
                    }
                }
            }

            // A null cursor always passes. Otherwise this is an identity test, so the request is
            // skipped only when the very same Date object as the previous cursor comes back.
            if(dateFromLastPost == null || dateFromLastPost != LAST_DATE) {
                LAST_DATE = dateFromLastPost;
                // The count is capped at the page size, so loadNewPosts with 40 asks for 15.
                paginationRequestHandle = ZensanexThreadManager.getServerStream(mHubId, dateFromLastPost, Math.min(fromDBCount, STREAM_LENGTH), new IThreadCallback() {
                    @Override
                    public void onFinish(Object result, ZensanexResponseType message) {
                        updateStream(callback, isNew, needToSkipPinnedPost, false, result, message);
                    }
                });
            }
        }
    }

    public void loadFromCacheDb(final IThreadCallback callback) {
        final Date date = new Date();
        // Reads up to 20 stored posts that are not community posts, for the hub id held by
        // ApplicationLoader rather than mHubId, ordered by publishDate.
        DBFetcher.fetchAllAsync(ZensanexStreamPost.class,
                new String[]{"hubId", "isCommunityPost"}, new Object[]{ ApplicationLoader.getInstance().getHubId(), false},
                "publishDate", false,
                20L,
                new IThreadCallback() {
            @Override
            public void onFinish(Object result, ZensanexResponseType message) {
                // The caller's callback gets the raw list first. The result is then wrapped in a
                // stream and fed to the adapter as cache data, with no DataSourceCallback.
                callback.onFinish(result, message);
                Logger.e("TIMINGS", "Feed loaded from database:" + (new Date().getTime() - date.getTime()));
                ZensanexStream stream = new ZensanexStream();
                stream.setPosts((List<ZensanexStreamPost>) result);
                updateStream(null, false, false, true, stream, message);
            }
        });
    }

    private void updateStream(final DataSourceCallback callback, final boolean isNew, final boolean needToSkipPinnedPost, boolean isCache, Object result, ZensanexResponseType message){
        switch (message)
        {
            case SUCCESS:
                if(result!=null) {
                    // A null result leaves canLoadMore as it was but is still passed to the
                    // adapter.
                    canLoadMore = !((ZensanexStream)result).getPosts().isEmpty();
                }

                adapter.updateStream((ZensanexStream) result, isNew, isCache, needToSkipPinnedPost, canLoadMore);

                if (callback != null) {
                    callback.onLoadFinish(null);
                }

                break;
            case FAIL:
            case NO_CONNECTION:
                if (callback != null) {
                    // On failure the result is expected to be a ZensanexErrors, and the adapter is
                    // not touched.
                    callback.onLoadFinish((ZensanexErrors) result);
                }
                break;
            default:
                break;
        }

        // This runs for every message type and for cache results too, so a finished cache load
        // also ends isLoading for any pending server request.
        paginationRequestHandle = null;
    }

    public void makeAnswer(final ZensanexStreamPost post, final int result, final DataSourceCallback callback) {
        helper.makeAnswer(post, result, callback);
    }

    @Override
    public void requestMoreData(BaseAdapter sender) {
        // Uses the same guard as load, so repeated adapter requests during one fetch start no
        // extra request.
        if(canLoadMore() && !isLoading()) {
            loadMore();
        }
    }

    public void getTopic(String postId, final TopicLoadCallback callback){
        ZensanexThreadCommunity.getTopic(postId, new IThreadCallback() {
            @Override
            public void onFinish(Object result, ZensanexResponseType message) {
                switch (message) {
                    case SUCCESS:
                        // A successful result that is not a topic reaches no callback.
                        if (result instanceof ZensanexCommunityTopic) {
                            if(callback!=null){
                                ZensanexCommunityTopic topic = (ZensanexCommunityTopic)result;
                                callback.onLoadFinish(topic, null);
                            }
                        }
                        break;
                    // A NO_CONNECTION or FAIL result is cast to ZensanexErrors. Other message types
                    // reach no callback.
                    case NO_CONNECTION:
                    case FAIL:
                        if(callback!=null){
                            callback.onLoadFinish(null, (ZensanexErrors)result);
                        }
                        break;
                }
            }
        });
    }

    /**
     * On success errors is null; on failure topic is null.
     */
    public static interface TopicLoadCallback{
        public void onLoadFinish(ZensanexCommunityTopic topic, ZensanexErrors errors);
    }
}
