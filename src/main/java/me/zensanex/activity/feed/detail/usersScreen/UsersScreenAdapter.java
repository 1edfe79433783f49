/*
 * Shows a list of post users in recycled rows and asks a listener for more rows as the user
 * scrolls near the end. It also tracks friend invitations that are still pending, one per user id,
 * so rows can show a progress indicator. getView drives both: it runs the near-end check and sets
 * each row's progress from the request map. addToMyFriendList fills that map and its reply empties
 * it. The list is held by reference and not copied, so changes made through getList show up in
 * later getCount and getView calls.
 */
package me.zensanex.activity.feed.detail.usersScreen;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.loopj.android.http.RequestHandle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import me.zensanex.activity.community.datasource.DataSourceMoreDataListener;
import me.zensanex.activity.communityold.datasource.DataSourceCallback;
import me.zensanex.activity.feed.detail.usersScreen.view.UsersScreenListItemView;
import me.zensanex.activity.feed.detail.usersScreen.view.UsersScreenListItemViewDelegate;
import me.zensanex.api.response.ZensanexErrors;
import me.zensanex.api.response.ZensanexResponseType;
import me.zensanex.api.stream.ZensanexPostUser;
import me.zensanex.core.ApplicationLoader;
import me.zensanex.core.thread.ZensanexThreadManager;
import me.zensanex.core.utils.IThreadCallback;

public class UsersScreenAdapter extends BaseAdapter {
    private static final String TAG = UsersScreenAdapter.class.getSimpleName();
    private FragmentActivity context;
    private List<ZensanexPostUser> list;
    private DataSourceMoreDataListener moreDataListener;
    /**
     * Maps a user id to its pending invite request. An entry lives from the put after the request
     * starts until the request's reply removes it, and isAddingFriend reads only whether it is
     * there.
     */
    private HashMap<String, RequestHandle> requestHandleHashMap = new HashMap<>();
    private UsersScreenListItemViewDelegate usersScreenListItemViewDelegate;

    public UsersScreenAdapter(FragmentActivity context, List<ZensanexPostUser> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public ZensanexPostUser getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as the id, so ids are not stable across inserts or reloads.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The cast means every recycled row must be a UsersScreenListItemView made by this
        // adapter. A null convertView gets a fresh row.
        UsersScreenListItemView cell = (UsersScreenListItemView) convertView;
        if (cell == null)
            cell = new UsersScreenListItemView(context);

        ZensanexPostUser challengeProfile = getItem(position);

        // Runs before binding, on every row shown, so scrolling near the end keeps asking for
        // more.
        loadMoreIfNeed(position);

        cell.bind(challengeProfile);
        cell.setDelegate(usersScreenListItemViewDelegate);

        // maintain correct 'add' button state
        cell.setProgressVisibility(isAddingFriend(challengeProfile.getId()) ? View.VISIBLE : View.INVISIBLE);

        return cell;
    }

    public List<ZensanexPostUser> getList() {
        return list;
    }

    private void loadMoreIfNeed(int position) {
        // With 30 users, positions 20 and up trigger. With 8 users, 8 - 10 = -2, so every position
        // triggers. Repeated calls all reach the listener, which decides whether to fetch.
        if (position >= (list.size()) - 10) {
            if (moreDataListener != null) {
                moreDataListener.requestMoreData(this);
            }
        }
    }

    public void setMoreDataListener(DataSourceMoreDataListener moreDataListener) {
        this.moreDataListener = moreDataListener;
    }

    public void setUsersScreenListItemViewDelegate(UsersScreenListItemViewDelegate usersScreenListItemViewDelegate) {
        this.usersScreenListItemViewDelegate = usersScreenListItemViewDelegate;
    }

    /**
     * Sends an invite for one user to the current hub and records the handle under that id. The
     * callback gets null on SUCCESS and the error object on FAIL or NO_CONNECTION. Any other
     * response type calls no callback but still clears the pending entry.
     */
    public void addToMyFriendList(final String userId, final DataSourceCallback callback) {
        List<String> userIdList = new ArrayList<>();
        userIdList.add(userId);

        RequestHandle requestHandle = ZensanexThreadManager.inviteServerFriend(userIdList, ApplicationLoader.getInstance().getHubId(), new IThreadCallback() {
            @Override
            public void onFinish(Object data, ZensanexResponseType types) {
                // Removed before the switch, so the pending state ends whatever the outcome.
                requestHandleHashMap.remove(userId);
                switch (types) {
                    case SUCCESS: {
                        if (callback != null) {
                            callback.onLoadFinish(null);
                        }
                    }
                    break;

                    case NO_CONNECTION:
                    case FAIL: {
                        if (callback != null) {
                            callback.onLoadFinish((ZensanexErrors) data);
                        }
                    }
                    break;
                }
            }
        });

        requestHandleHashMap.put(userId, requestHandle);
    }

    public boolean isAddingFriend(String id) {
        // A null id never counts as pending.
        return id != null && requestHandleHashMap.get(id) != null;
    }
}
