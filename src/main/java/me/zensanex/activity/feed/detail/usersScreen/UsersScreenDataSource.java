/*
 * Loads one post's users 10 at a time into a FriendsAdapter and keeps the known total so it can
 * tell when to stop. The adapter's near-end listener calls loadMore(true) to append. load() does a
 * full reload, which clears the adapter when the reply arrives. A single handle field marks the
 * page in flight: isLoading reads it, the reply clears it, and cancelAll cancels and clears it.
 * The adapter and its listener exist only when the constructor gets a non-empty postId.
 */
package me.zensanex.activity.feed.detail.usersScreen;

import android.widget.BaseAdapter;

import com.loopj.android.http.RequestHandle;

import me.zensanex.activity.community.datasource.DataSource;
import me.zensanex.activity.community.datasource.DataSourceMoreDataListener;
import me.zensanex.activity.communityold.datasource.DataSourceCallback;
import me.zensanex.activity.friends.adapter.FriendsAdapter;
import me.zensanex.api.challenge.ZensanexChallengeUsers;
import me.zensanex.api.response.ZensanexErrors;
import me.zensanex.api.response.ZensanexResponseType;
import me.zensanex.core.thread.ZensanexThreadStream;
import me.zensanex.core.utils.IThreadCallback;

public class UsersScreenDataSource extends DataSource {

    /**
     * Stays null when postId is null or empty; getAdapter then returns null.
     */
    private FriendsAdapter adapter;
    private RequestHandle paginationRequestHandle;
    private ZensanexChallengeUsers zensanexChallengeUsers;

    private String postId;
    /**
     * Starts as the count passed in. Each successful reply replaces it with the server's count,
     * and canLoadMore compares the row count against it.
     */
    private int totalUsers;
    /**
     * Compared with UsersScreenFragment.WINNERS to set the request's winners flag.
     */
    private int mode;

    public UsersScreenDataSource(String postId, int totalUsers, int mode) {
        this.postId = postId;
        this.mode = mode;

        if (postId != null && !postId.isEmpty()) {
            zensanexChallengeUsers = new ZensanexChallengeUsers(totalUsers);
            this.totalUsers = totalUsers;

            // The adapter is built over the user list of the ZensanexChallengeUsers object created
            // just above.
            adapter = new FriendsAdapter(zensanexChallengeUsers.getUsers());
            adapter.setMoreDataListener(new DataSourceMoreDataListener() {
                @Override
                public void requestMoreData(BaseAdapter adapter) {
                    // Ignores which adapter asked and passes no callback, so scroll-driven appends
                    // report to nobody.
                    loadMore(true, null);
                }
            });
        }
    }

    public void load(DataSourceCallback callback) {
        loadMore(false, callback);
    }

    public void loadMore(final boolean loadMore, final DataSourceCallback callback) {
        // An append is skipped when every user is already loaded or a page is in flight. In that
        // case the callback is not called. A full reload always runs.
        if (!loadMore || (canLoadMore() && !isLoading())) {
            // An append asks for 10 users after the current row count; a full reload starts at
            // offset 0. With 20 rows loaded, the next appended page
            // follows those 20. The flag is true only in WINNERS mode.
            paginationRequestHandle = ZensanexThreadStream.getChallengeUsers(new IThreadCallback() {
                                                                              @Override
                                                                              public void onFinish(Object data, ZensanexResponseType types) {
                                                                                  // Clearing happens on the reply, not on the request,
                                                                                  // so old rows stay on screen until the reply
                                                                                  // arrives. A failed reload still clears them.
                                                                                  if (!loadMore)
                                                                                      adapter.clear();

                                                                                  switch (types) {
                                                                                      case SUCCESS: {
                                                                                          ZensanexChallengeUsers users = (ZensanexChallengeUsers) data;
                                                                                          // The server's count replaces the starting total.
                                                                                          // Later appends stop once the row count reaches it.
                                                                                          totalUsers = users.getUsersCount();

                                                                                          adapter.appendList(users.getUsers());

                                                                                          if (callback != null) {
                                                                                              callback.onLoadFinish(null);
                                                                                          }
                                                                                      }
                                                                                      break;
                                                                                      case FAIL:
                                                                                      case NO_CONNECTION:
                                                                                          // The error object is cast and handed on, so a FAIL
                                                                                          // or NO_CONNECTION reply is expected to carry a
                                                                                          // ZensanexErrors.
                                                                                          if (callback != null)
                                                                                              callback.onLoadFinish(((ZensanexErrors) data));
                                                                                          break;
                                                                                  }
                                                                                  // Cleared for every outcome, so isLoading turns
                                                                                  // false and the next append can run.
                                                                                  paginationRequestHandle = null;
                                                                              }
                                                                          }, postId, mode == UsersScreenFragment.WINNERS, 10,
                    loadMore ? getAdapter().getCount() : 0);
        }
    }

    @Override
    public boolean canLoadMore() {
        // With a total of 25, appending stops once 25 rows are present. A total of 0 never appends.
        return adapter.getCount() < totalUsers;
    }

    @Override
    public boolean isLoading() {
        // A handle that is cancelled or finished counts as idle even before the reply clears the
        // field.
        return paginationRequestHandle != null && !paginationRequestHandle.isCancelled() && !paginationRequestHandle.isFinished();
    }

    @Override
    public void cancelAll() {
        if (paginationRequestHandle != null) {
            // The field is cleared at once, so isLoading reports idle immediately. The cancel
            // itself runs on a new thread instead of the calling one.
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

    public FriendsAdapter getAdapter() {
        return adapter;
    }
}
