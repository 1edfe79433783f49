/*
 * Pages community posts into a CommunityAdapter and keeps that adapter in step with app-wide
 * notifications. load and search share one pagination cursor (last), one canLoadMore flag and one
 * request handle. Each call sends the cursor, and its callback stores the cursor that comes back,
 * recomputes canLoadMore and hands the stream to the adapter together with isRefresh. When
 * offline, load reads the local database and feeds the rows through the same callback path.
 * didReceiveNotification turns add, delete, edit, follow and repost events into adapter updates,
 * and an optional listener hears of additions and deletions.
 */
package me.zensanex.activity.community.datasource;

import android.content.Context;
import android.os.Bundle;

import com.loopj.android.http.RequestHandle;

import java.util.List;

import me.zensanex.activity.community.adapter.CommunityAdapter;
import me.zensanex.api.post.ZensanexPost;
import me.zensanex.api.response.ZensanexResponseType;
import me.zensanex.api.stream.ZensanexCommunityStream;
import me.zensanex.api.stream.ZensanexStream;
import me.zensanex.api.stream.ZensanexStreamPost;
import me.zensanex.core.ApplicationLoader;
import me.zensanex.core.NotificationCenter;
import me.zensanex.core.Utils;
import me.zensanex.core.database.DBFetcher;
import me.zensanex.core.thread.ZensanexThreadStream;
import me.zensanex.core.utils.IThreadCallback;

/**
 * Implements the DataSource paging contract; NotificationCenter observer callbacks arrive in
 * didReceiveNotification.
 */
public class CommunityDataSource extends DataSource implements NotificationCenter.Observer {
    /**
     * Page size sent with each server load and row limit of the offline query; public and
     * non-final, so it can be reassigned at run time.
     */
    public static int STREAM_LENGTH = 20;
    /**
     * Page size sent with each search request.
     */
    public static int SEARCH_RESULT_LENGTH = 5;

    /**
     * Starts true so the first load or search goes out; afterwards it is set only from a
     * successful response.
     */
    private boolean canLoadMore = true;
    private CommunityAdapter adapter;
    /**
     * Handle of the latest server request; isLoading reads it and cancelAll clears it, while the
     * offline path never sets it.
     */
    private RequestHandle paginationRequestHandle;
    private Context context;
    private String hubId;
    public String last; // last key used for pagination
    private OnChangePostsListener onChangePostsListener;

    /**
     * The adapter is built here, so getAdapter returns null only after setAdapter(null); hubId is
     * the hub sent with server requests.
     */
    public CommunityDataSource(Context context, String hubId) {
        adapter = new CommunityAdapter(context);
        this.context = context;
        this.hubId = hubId;
    }

    // load posts on community page
    public void load(final IThreadCallback callback, final boolean isRefresh) {
        // Skips when the cursor is exhausted (unless refreshing) or a request is in flight, and
        // only the exhausted case reports back: with canLoadMore false and 12 posts shown the
        // callback gets 12 and SUCCESS, while a call during a running request returns without
        // invoking it.
        if ((!canLoadMore()&& !isRefresh) || isLoading()) {
            if (callback != null && !canLoadMore()) {
                callback.onFinish(adapter.getCount(), ZensanexResponseType.SUCCESS);
            }

            return;
        }

        if (isRefresh) {
            // An empty cursor asks for the first page.
            last = "";
        }

        // Shared by the server and offline paths, so both update the cursor, the flag and the
        // adapter the same way.
        final IThreadCallback serverCallback = new IThreadCallback() {
            @Override
            public void onFinish(Object result, ZensanexResponseType message) {
                if(message == ZensanexResponseType.SUCCESS && result instanceof ZensanexStream){
                    ZensanexCommunityStream stream = (ZensanexCommunityStream) result;
                    last = stream.getLastData();
                    // The caller hears the number of new posts before canLoadMore and the adapter
                    // change, so reading either inside the callback still gives the previous
                    // state.
                    if (callback != null)
                        callback.onFinish(stream.getPosts().size(), message);
                    // Paging stops when a page is empty or carries no cursor: 20 posts with a
                    // non-empty last keeps it true, 0 posts makes it false.
                    canLoadMore = ((stream.getPosts().size() > 0) && !Utils.isEmpty(last));
                    adapter.uppendStream(stream, isRefresh);
                }
                else{
                    // On failure the raw result is passed through rather than a count.
                    if(callback != null) callback.onFinish(result, ZensanexResponseType.FAIL);
                }
            }
        };

        // Connectivity comes from core.utils.Utils, a different class from the imported core.Utils
        // used for isEmpty.
        if(me.zensanex.core.utils.Utils.isConnected(context)) { // get data from server
            paginationRequestHandle = ZensanexThreadStream.getServerCommunityStream(hubId, last, STREAM_LENGTH, serverCallback);
        }
        else{ // get data from local database
            Class<ZensanexStreamPost> c = ZensanexStreamPost.class;
            // Shadows the hubId field: the offline query uses the application's current hub and
            // ignores the cursor, taking up to STREAM_LENGTH community posts ordered by
            // publishDate from the start each time.
            final String hubId = ApplicationLoader.getInstance().getHubId();
            DBFetcher.fetchAllAsync(c, new String[]{"hubId", "isCommunityPost"}, new Object[]{hubId, true}, "publishDate", false, STREAM_LENGTH, new IThreadCallback() {
                @Override
                public void onFinish(Object result, ZensanexResponseType message) {
                    List<ZensanexStreamPost> posts = (List<ZensanexStreamPost>) result;
                    // Wrapping the rows in a stream lets serverCallback treat them as a successful
                    // page, taking the cursor from this stream's getLastData.
                    ZensanexCommunityStream stream = new ZensanexCommunityStream(hubId, posts);
                    serverCallback.onFinish(stream, ZensanexResponseType.SUCCESS);
                }
            });
        }
    }

    // load posts filtered by searchQuery
    public void search(final IThreadCallback callback, String searchQuery, final boolean isRefresh) {
        // Unlike load, any skipped call reports the current adapter count, including one made
        // while a request is running.
        if ((!canLoadMore() && !isRefresh) || isLoading()) {
            if (callback != null)
                callback.onFinish(adapter.getCount(), ZensanexResponseType.SUCCESS);

            return;
        }

        // A refresh clears the cursor so the search starts from the first page.
        if (isRefresh) {
            last = "";
        }
        // Sends the shared cursor, so moving between load and search without a refresh continues
        // from the other call's position.
        paginationRequestHandle = ZensanexThreadStream.getServerCommunitySearch(hubId, last, SEARCH_RESULT_LENGTH, searchQuery, new IThreadCallback() {
            @Override
            public void onFinish(Object result, ZensanexResponseType message) {
                if(message == ZensanexResponseType.SUCCESS && result instanceof ZensanexStream){
                    ZensanexCommunityStream stream = (ZensanexCommunityStream) result;
                    last = stream.getLastData();
                    if(callback != null) callback.onFinish(stream.getPosts().size(), message);
                    canLoadMore = ((stream.getPosts().size() > 0) && !Utils.isEmpty(last));
                    adapter.uppendStream(stream, isRefresh);
                }
                else{
                    // The caller reads the result as a count, so a failure passes the current one.
                    if(callback != null) callback.onFinish(adapter.getCount(), ZensanexResponseType.FAIL);
                }
            }
        });
    }

    @Override
    public boolean canLoadMore() {
        return canLoadMore;
    }

    @Override
    public boolean isLoading() {
        // Idle when no request was made, after cancelAll nulled the handle, or once the request is
        // cancelled or finished.
        return (paginationRequestHandle != null &&
                !paginationRequestHandle.isCancelled() &&
                !paginationRequestHandle.isFinished());
    }

    @Override
    public void cancelAll() {
        // The handle is cleared here and the cancel runs on a new thread, so isLoading reports
        // idle once this returns.
        if (paginationRequestHandle != null && !paginationRequestHandle.isFinished()) {
            final RequestHandle handle = paginationRequestHandle;
            paginationRequestHandle = null;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Passing true lets the request be interrupted if it is already running.
                    handle.cancel(true);
                }
            }).start();
        }
    }

    public CommunityAdapter getAdapter() {
        return adapter;
    }

    /**
     * Later pages and notification updates go to the new adapter, and the previous one stops
     * receiving them.
     */
    public void setAdapter(CommunityAdapter adapter) {
        this.adapter = adapter;
    }

	/**
	 * Notification 3 ends here; the listener hears of the addition only after the adapter has the
	 * post.
	 */
	public void addNewPost(ZensanexStreamPost post) {
		if (adapter != null) {
            adapter.addPost(post);
            if (onChangePostsListener != null)
                onChangePostsListener.onAddPost();
        }
	}

    public void deletePost(ZensanexPost post) {
        if (adapter != null) {
            // The listener then gets adapter.getCount() as read after deletePost has run.
            adapter.deletePost(post);
            if (onChangePostsListener != null)
                onChangePostsListener.onDeletePost(adapter.getCount());
        }
    }

    public void undoRepost(String repostId, ZensanexStreamPost post) {
        if (adapter != null) {
            adapter.undoRepost(repostId, post);
        }
    }

    /**
     * Private; reached only through notification 16.
     */
    private void editPost(ZensanexStreamPost post) {
        if (adapter != null) {
            adapter.editPost(post);
        }
    }

    /**
     * Ids and keys must match what posters send. CommunityDetailFragment posts 4 with "ZensanexPost",
     * and 6 with "ZensanexStreamPost" plus "repostId".
     */
    @Override
    public void didReceiveNotification(int id, Bundle data) {
        // Ids without a case, and cases whose keys are missing or whose parcel is null, change
        // nothing.
        switch (id) {
            case 3: { // new post
                if (data.containsKey("ZensanexStreamPost")) {
                    ZensanexStreamPost post = data.getParcelable("ZensanexStreamPost");
                    if (post != null) {
                        addNewPost(post);
                    }
                }
                break;
            }
            case 4: { // deleted post
                if (data.containsKey("ZensanexPost")) {
                    ZensanexPost post = data.getParcelable("ZensanexPost");
                    if (post != null) {
                        deletePost(post);
                    }
                }
                break;
            }
            case 5: { // follow / unfollow
                // Both keys are required; isFollow tells the adapter whether userId is now
                // followed or not.
                if (data.containsKey("userId") && data.containsKey("isFollow")) {
                    String userId = data.getString("userId");
                    boolean isFollow = data.getBoolean("isFollow");

                    adapter.updateFollowingUser(userId, isFollow);
                }

                break;
            }
            case 6: { // undo repost
                // Either key is enough to enter; a missing repostId reads as null from getString
                // and is passed on, while a missing post skips the update.
                if (data.containsKey("repostId") || data.containsKey("ZensanexStreamPost")) {
                    String repostId = data.getString("repostId");
                    ZensanexStreamPost post = data.getParcelable("ZensanexStreamPost");
                    if (post != null) {
                        undoRepost(repostId, post);
                    }
                }
                break;
            }
            case 16: { // edited post
				if (data.containsKey("ZensanexStreamPost")) {
					ZensanexStreamPost post = data.getParcelable("ZensanexStreamPost");
					if (post != null) {
						editPost(post);
					}
				}
                break;
            }
            case 17: { // liked repost
                // Only repostId is needed; no parcel is read.
                if (data.containsKey("repostId")) {
                    String repostId = data.getString("repostId");
					adapter.likeRepost(repostId);
				}
				break;
			}
			default:
				break;
        }
    }

    /**
     * One listener receives both add and delete events; a new call replaces the previous listener,
     * and null removes it.
     */
    public void setOnAddNewPostListener(OnChangePostsListener l) {
        onChangePostsListener = l;
    }

    /**
     * Called from addNewPost and deletePost after the adapter has changed.
     */
    public interface OnChangePostsListener {
        void onAddPost();
        void onDeletePost(int count);
    }
}
