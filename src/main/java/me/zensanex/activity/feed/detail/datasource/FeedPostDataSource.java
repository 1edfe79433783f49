/*
 * Loads a post's first-level comments page by page into its comment adapter and decides whether
 * another page exists. It compares a running tally of downloaded comments, where each first-level
 * comment counts as itself plus its reply count, with the post's comment total. Offline, an empty
 * adapter is filled with up to 20 stored comments from the local database. Paging and the winners
 * request share one request handle, which isLoading inspects and cancelAll cancels. Reply paging
 * and answering are passed on to the adapter and the helper.
 */
package me.zensanex.activity.feed.detail.datasource;

import android.content.Context;

import com.loopj.android.http.RequestHandle;

import java.util.ArrayList;
import java.util.List;

import me.zensanex.activity.community.datasource.DataSource;
import me.zensanex.activity.communityold.datasource.DataSourceCallback;
import me.zensanex.activity.feed.datasource.FeedPostDataSourceHelper;
import me.zensanex.activity.feed.detail.FeedDetailFragment;
import me.zensanex.activity.fragment.BaseFragment;
import me.zensanex.api.challenge.ZensanexChallengeUsers;
import me.zensanex.api.post.ZensanexPostAuthor;
import me.zensanex.api.response.ZensanexErrors;
import me.zensanex.api.response.ZensanexResponseType;
import me.zensanex.api.stream.ZensanexPostComment;
import me.zensanex.api.stream.ZensanexStreamPost;
import me.zensanex.core.ApplicationLoader;
import me.zensanex.core.database.DBFetcher;
import me.zensanex.core.thread.ZensanexThreadComment;
import me.zensanex.core.thread.ZensanexThreadManager;
import me.zensanex.core.utils.IThreadCallback;
import me.zensanex.core.utils.Utils;

public class FeedPostDataSource extends DataSource {

    private Context                     context;
    private ZensanexStreamPost                   post;
    private FeedPostDataSourceHelper helper;
    /**
     * Each fetched first-level comment adds its reply count plus one; canLoadMore compares this
     * tally with the post's total.
     */
    private int                      downloadedCommentCount;
    /**
     * Set to false only when a successful load leaves the adapter with no first-level comments.
     */
    private boolean                     canLoadMore   = true;
    private ZensanexChallengeUsers zensanexChallengeWinners;
    private FeedPostCommentAdapter adapter;
    /**
     * Shared by comment paging and the winners request, so either one makes isLoading true.
     */
    private RequestHandle               paginationRequestHandle;

    public FeedPostDataSource(ZensanexStreamPost post, BaseFragment fragment, FeedDetailFragment.OnCommentLinkListener onCommentLinkListener) {
        // With a null post, no helper, adapter or context is created.
        if (post != null) {
            helper = new FeedPostDataSourceHelper();
            this.post = post;
            adapter = new FeedPostCommentAdapter(post, fragment, onCommentLinkListener);
            context = fragment.getActivity();
        }
    }

    public void load(DataSourceCallback callback, boolean isCommunity) {
        // Loads the first page: not paginated, no replied id, and no forced reset.
        load(false, callback, null, false, isCommunity);
    }

    public void load(final boolean pagination, final DataSourceCallback callback, String repliedId, final boolean cleanAll, final boolean isCommunity) {
        // cleanAll forces a request even while one runs or no more pages remain. Otherwise the
        // callback is answered at once with no error.
        if ((!isLoading() && canLoadMore()) || cleanAll) {

            // This adapter flag is separate from isLoading, which reads the request handle.
            adapter.setLoading(true);

            if (Utils.isConnected(context)) {
                // With cleanAll the cursor is null, so paging restarts; otherwise it continues
                // from the adapter's front comment.
                paginationRequestHandle = ZensanexThreadComment.getFirstLevelCommentList(post.getInfo().getId(), cleanAll ? null : adapter.getLastId(isCommunity), COUNT, repliedId, isCommunity, new IThreadCallback() {
                    @SuppressWarnings("unchecked")
                    @Override
                    public void onFinish(Object obj, ZensanexResponseType response) {
                        adapter.setLoading(false);

                        switch (response) {
                            case SUCCESS:
                                if (obj != null) {
                                    if (cleanAll) {
                                        downloadedCommentCount = 0;
                                    }
                                    // A first or reset load replaces the held comments; a
                                    // paginated load prepends to them.
                                    if (!pagination || cleanAll) {
                                        adapter.clear();
                                    }
                                    try {
                                        List<ZensanexPostComment> stuff = new ArrayList<>();
                                        for (ZensanexPostComment comment : (List<ZensanexPostComment>) obj) {
                                            // Comments whose author is missing or inactive are
                                            // neither shown nor counted in the tally.
                                            if(comment.getAuthor() != null && comment.getAuthor().isActive()) {
                                                stuff.add(comment);
                                            }
                                        }
                                        adapter.appendFirstLevel(stuff);
                                        for (ZensanexPostComment comment : stuff) {
                                            // For example, a page with two comments holding 3 and
                                            // 0 replies adds (3 + 1) + (0 + 1) = 5.
                                            downloadedCommentCount += comment.getCommentCount() + 1;
                                        }
                                        canLoadMore = (adapter.getFirstLevelList().size() != 0) ? true : false;
                                    } catch (ClassCastException ignored) {
                                    }
                                    if (callback != null)
                                        callback.onLoadFinish(null);
                                }
                                break;
                        }

                        // Cleared after every response, so isLoading is false afterwards even on
                        // failure.
                        paginationRequestHandle = null;
                    }
                });
            } else {
                adapter.setLoading(false);
                if (adapter.isEmpty()) {
                    // Looks up stored comments by hub id and post id, ordered by publish date and
                    // capped at 20. The tally is then set to the number of rows found, without
                    // their replies.
                    DBFetcher.fetchAllAsync(ZensanexPostComment.class,
                            new String[]{"hubId", "topicGuid"},
                            new Object[]{ApplicationLoader.getInstance().getHubId(), post.getInfo().getId()},
                            "publishDate", true, 20L, new IThreadCallback() {
                                @Override
                                public void onFinish(Object obj, ZensanexResponseType response) {
                                    if (obj != null) {
                                        adapter.appendFirstLevel((List) obj);
                                        downloadedCommentCount = ((List) obj).size();
                                    }
                                    if (callback != null)
                                        callback.onLoadFinish(null);
                                }
                            });
                }
            }
        } else {
            if (callback != null)
                callback.onLoadFinish(null);
        }
    }

    public void loadWinners(final DataSourceCallback callback) {
        // The winners are fetched once; later calls answer the callback at once with the cached
        // value.
        if (zensanexChallengeWinners == null) {
            // Uses the shared handle, so paging reports loading and cancelAll also cancels this
            // request.
            paginationRequestHandle = ZensanexThreadManager.getChallengeUsers(new IThreadCallback() {
                @Override
                public void onFinish(Object obj, ZensanexResponseType response) {
                    switch (response) {
                        case SUCCESS:
                            if (obj != null) {
                                try {
                                    zensanexChallengeWinners = (ZensanexChallengeUsers) obj;
                                } catch (ClassCastException ignored) {
                                }
                                if (callback != null)
                                    callback.onLoadFinish(null);
                            }
                            break;
                    }

                    paginationRequestHandle = null;
                }
            }, post.getInfo().getId(), true, 4, 0);
        } else {
            if (callback != null)
                callback.onLoadFinish(null);
        }
    }

    public void loadChildComments(final ZensanexPostComment parentComment, boolean clearAll, boolean isCommunityPost, final DataSourceCallback callback) {
        adapter.loadChildComments(parentComment, clearAll, isCommunityPost, callback);
    }

    /**
     * Only sends the delete to the server; the adapter's deleteComment removes the comment from
     * the local lists.
     */
    public void deleteComment(final ZensanexPostComment tempComment, final DataSourceCallback callback) {
        ZensanexThreadComment.deleteComments(ApplicationLoader.getInstance().getHubId(), post.getInfo().getId(), tempComment.getId(), post.isCommunityPost(), new IThreadCallback() {
            @Override
            public void onFinish(Object obj, ZensanexResponseType response) {
                switch (response) {
                    case SUCCESS:
                        if (callback != null) {
                            callback.onLoadFinish(null);
                        }
                        break;
                    case NO_CONNECTION:
                    case FAIL:
                        if (callback != null) {
                            callback.onLoadFinish((ZensanexErrors) obj);
                        }
                        break;
                }
            }
        });
    }

    public void makeAnswer(final ZensanexStreamPost message, final int answerIndex, final DataSourceCallback callback) {
        helper.makeAnswer(message, answerIndex, callback);
    }

    public void banUser(final ZensanexPostAuthor senderInfo) {

    }

    @Override
    public boolean canLoadMore() {
        // Both conditions must hold. For example, a post total of 12 against a tally of 9 gives
        // true while the flag is still set.
        return post.getInfo().getCommentCount() > downloadedCommentCount && canLoadMore;
    }

    /**
     * Adds one to the tally, so one more comment is counted against the post total.
     */
    public void incrementDownloadedCommentCount() {
        downloadedCommentCount++;
    }

    @Override
    public boolean isLoading() {
        return paginationRequestHandle != null && !paginationRequestHandle.isCancelled() && !paginationRequestHandle.isFinished();
    }

    @Override
    public void cancelAll() {
        // Copies the handle so the background thread cancels this request. The field is cleared
        // only if no newer request has replaced it in the meantime.
        final RequestHandle handle = paginationRequestHandle;
        if (handle != null) {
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

    public FeedPostCommentAdapter getAdapter() {
        return adapter;
    }

    public ZensanexChallengeUsers getZensanexChallengeWinners() {
        return zensanexChallengeWinners;
    }
}
