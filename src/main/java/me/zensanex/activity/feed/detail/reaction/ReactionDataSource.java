/*
 * Loads, page by page, the users who liked or reposted a post into a FriendsAdapter. Feed likes
 * are paged by offset, which is the adapter's current row count, against a total. Community likes
 * and reposts are paged by a cursor, reactionResponse's last value, and stop once it is empty. The
 * adapter's more-data listener calls loadMore to paginate, while load and loadByRefresh start
 * over. paginationRequestHandle marks a request as running; each server answer clears it, and
 * cancelAll clears it at once.
 */
package me.zensanex.activity.feed.detail.reaction;

import android.support.v4.app.FragmentActivity;
import android.widget.BaseAdapter;

import com.loopj.android.http.RequestHandle;

import me.zensanex.activity.community.datasource.DataSource;
import me.zensanex.activity.community.datasource.DataSourceMoreDataListener;
import me.zensanex.activity.communityold.datasource.DataSourceCallback;
import me.zensanex.activity.friends.adapter.FriendsAdapter;
import me.zensanex.api.response.ZensanexErrors;
import me.zensanex.api.response.ZensanexResponseType;
import me.zensanex.api.stream.ZensanexStreamPost;
import me.zensanex.core.thread.ZensanexThreadStream;
import me.zensanex.core.utils.IThreadCallback;
import me.zensanex.core.utils.Utils;

public class ReactionDataSource extends DataSource {

    private ZensanexStreamPost post;
    private ReactionFragment.PAGE_TYPE pageType;
    private FriendsAdapter adapter;
    private RequestHandle paginationRequestHandle;
    private ZensanexThreadStream.ReactionResponse reactionResponse;
    /**
     * Lets the first canLoadMore check on a community page pass before any cursor exists.
     */
    private boolean isFirstLoad = true;

    public ReactionDataSource(FragmentActivity context, ZensanexStreamPost post, ReactionFragment.PAGE_TYPE pageType) {
        this.post = post;
        this.pageType = pageType;
        if(post != null){
            // Community pages start from the users and like count the post already carries and
            // show them at once. Feed-like pages keep those users only in the response and start
            // with an empty adapter.
            if(pageType == ReactionFragment.PAGE_TYPE.COMMUNITY_LIKE || pageType == ReactionFragment.PAGE_TYPE.COMMUNITY_REPOST){
                reactionResponse = new ZensanexThreadStream.ReactionResponse(post.getInfo().getUserList(),post.getInfo().getLikeCount());
                adapter = new FriendsAdapter(reactionResponse.getList());
            }else {
                reactionResponse = new ZensanexThreadStream.ReactionResponse(post.getInfo().getUserList(), 0, null);
                adapter = new FriendsAdapter(null);
            }
            // Scrolling near the end of the adapter asks for the next page with no callback and
            // without clearing anything.
            adapter.setMoreDataListener(new DataSourceMoreDataListener() {
                @Override
                public void requestMoreData(BaseAdapter adapter) {
                    loadMore(true,false, null);
                }
            });
        }
    }

    public void load(DataSourceCallback callback) {
        loadMore(false, false, callback);
    }

    public void loadByRefresh(DataSourceCallback callback) {
        loadMore(false, true, callback);

    }

    public void loadMore(boolean isPagination, final boolean forceClean, final DataSourceCallback callback) {
        // A load that is not pagination resets the stored response before the paging checks run.
        if(!isPagination){
            reactionResponse.clear();
        }
        // canLoadMore runs first and, on community pages, clears isFirstLoad, so the first call on
        // a data source passes that check. forceClean bypasses both checks, so a refresh goes out
        // even while another request runs.
        boolean _canLoadMore = canLoadMore() && !isLoading();
        if(_canLoadMore || forceClean){
            if(pageType == ReactionFragment.PAGE_TYPE.FEED_LIKE){
                if(post.getInfo() != null && post.getInfo().getZensanexHub() != null) {
                    // On a refresh the feed adapter is emptied before the request, which also
                    // makes the offset below 0. Without a refresh, with 30 rows shown, the call
                    // asks for offset 30 and 15 rows.
                    if(forceClean) {
                        adapter.clear();
                    }
                    paginationRequestHandle = ZensanexThreadStream.getRatedUserList(post.getInfo().getZensanexHub().getId(), post.getInfo().getId(), adapter.getCount(), 15, new IThreadCallback() {
                        @Override
                        public void onFinish(Object data, ZensanexResponseType response) {
                            switch (response){
                                case SUCCESS:
                                    ZensanexThreadStream.ReactionResponse _reactionResponse = (ZensanexThreadStream.ReactionResponse)data;
                                    reactionResponse.appendReactionResponse(_reactionResponse);
                                    adapter.appendList(_reactionResponse.getList());
                                    adapter.notifyDataSetChanged();
                                    if(callback != null){
                                        callback.onLoadFinish(null);
                                    }
                                    break;
                                case FAIL:
                                case NO_CONNECTION:
                                    if(callback != null){
                                        callback.onLoadFinish((ZensanexErrors) data);
                                    }
                                    break;
                            }
                            // Cleared after any answer, so isLoading turns false and the next page
                            // can be requested.
                            paginationRequestHandle = null;
                        }
                    });
                }
            }else {


                if (post.getInfo() != null && post.getInfo().getZensanexHub() != null) {
                    // The last cursor selects the next page, and the boolean picks likes instead
                    // of reposts.
                    paginationRequestHandle = ZensanexThreadStream.getCommunityUsers(post.getInfo().getZensanexHub().getId(), post.getInfo().getId(),
                            15, reactionResponse != null ? reactionResponse.getLast() : null, pageType == ReactionFragment.PAGE_TYPE.COMMUNITY_LIKE, new IThreadCallback() {

                                @Override
                                public void onFinish(Object data, ZensanexResponseType response) {
                                    switch (response) {
                                        case SUCCESS:
                                            ZensanexThreadStream.ReactionResponse _reactionResponse = (ZensanexThreadStream.ReactionResponse) data;
                                            reactionResponse.appendReactionResponse(_reactionResponse);
                                            // Here a refresh clears the adapter only on success,
                                            // so old rows stay visible until new ones arrive and
                                            // remain after a failure.
                                            if (forceClean) {
                                                adapter.clear();
                                            }
                                            adapter.appendList(_reactionResponse.getList());

                                            adapter.notifyDataSetChanged();
                                            if (callback != null) {
                                                callback.onLoadFinish(null);
                                            }
                                            break;
                                        case FAIL:
                                        case NO_CONNECTION:
                                            if (callback != null) {
                                                callback.onLoadFinish((ZensanexErrors) data);
                                            }
                                            break;
                                    }
                                    paginationRequestHandle = null;
                                }
                            });

                }
            }
        }else if(callback != null){
            // The caller still gets an answer, a null error, even when no request is made.
            callback.onLoadFinish(null);
        }
    }

    @Override
    public boolean canLoadMore() {
        if(pageType == ReactionFragment.PAGE_TYPE.FEED_LIKE){
            // Feed likes can load while the adapter holds fewer rows than the total the server
            // reported.
            return adapter.getCount() < reactionResponse.getTotalCount();
        }else {
            if(isFirstLoad) {
                isFirstLoad = false;
                return true;
            }
            return !Utils.isEmpty(reactionResponse.getLast());
        }
    }

    @Override
    public boolean isLoading() {
        return paginationRequestHandle != null && !paginationRequestHandle.isCancelled() && !paginationRequestHandle.isFinished();
    }

    @Override
    public void cancelAll() {
        if(paginationRequestHandle!= null){
            // Cancellation runs on a separate thread, while the handle is cleared on the caller's
            // thread.
            final RequestHandle handle = paginationRequestHandle;
            // Clearing the field before the cancel lands makes isLoading report false straight
            // away.
            paginationRequestHandle = null;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    handle.cancel(true);
                }
            }).start();
        }
    }

    public FriendsAdapter getAdapter() {
        return adapter;
    }
}
