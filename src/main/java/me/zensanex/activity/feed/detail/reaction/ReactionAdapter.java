/*
 * Deprecated list adapter that shows the users in a reaction list, one ReactionListItemView per
 * row, and also sends friend invites to them. getView binds each row and asks the more-data
 * listener for another page when a row near the end is drawn. It also shows a progress indicator
 * on rows whose user has an invite still in flight. addToMyFriendList records the request handle
 * under the user id and removes it when the server answers; isAddingFriend reads that record.
 */
package me.zensanex.activity.feed.detail.reaction;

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
import me.zensanex.activity.feed.detail.reaction.view.ReactionListItemView;
import me.zensanex.activity.feed.detail.reaction.view.ReactionListItemViewDelegate;
import me.zensanex.api.response.ZensanexErrors;
import me.zensanex.api.response.ZensanexResponseType;
import me.zensanex.api.stream.ZensanexPostUser;
import me.zensanex.core.ApplicationLoader;
import me.zensanex.core.thread.ZensanexThreadManager;
import me.zensanex.core.utils.IThreadCallback;

@Deprecated
public class ReactionAdapter extends BaseAdapter {
    private static final String TAG = ReactionAdapter.class.getSimpleName();

    private FragmentActivity context;
    private List<ZensanexPostUser> list;
    private DataSourceMoreDataListener moreDataListener;
    private ReactionListItemViewDelegate reactionListItemViewDelegate;
    /**
     * Invites in flight, keyed by user id; an entry exists from the start of the request until its
     * callback runs.
     */
    private HashMap<String, RequestHandle> requestHandleHashMap = new HashMap<String, RequestHandle>();

    public ReactionAdapter(FragmentActivity context, List<ZensanexPostUser> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public ZensanexPostUser getItem(int position) {
        // Returns null instead of indexing into a null or empty list.
        return list != null && !list.isEmpty() ? list.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Rows are recycled: a convertView from the list is reused, and only its data, delegate
        // and progress state are rebound.
        ReactionListItemView view = (ReactionListItemView)convertView;
        if (view == null) {
            view = new ReactionListItemView(context);
        }

        ZensanexPostUser zensanexPostUser = getItem(position);
        loadMoreIfNeed(position);
        view.bind(zensanexPostUser);
        view.setDelegate(reactionListItemViewDelegate);
        view.setProgressVisibility(isAddingFriend(zensanexPostUser != null ? zensanexPostUser.getId() : null)? View.VISIBLE:View.INVISIBLE);
        return view;
    }

    public List<ZensanexPostUser> getList() {
        return list;
    }

    /**
     * Fires when the row is among the last ten of the list. With 30 items, rows 20 to 29 trigger
     * it; with fewer than ten items, every row does. Nothing here tracks a pending request, so
     * each qualifying row bind calls the listener again.
     */
    private void loadMoreIfNeed(int position){
        if(position >= getList().size()-10 && moreDataListener != null){
            moreDataListener.requestMoreData(this);
        }
    }

    public void setMoreDataListener(DataSourceMoreDataListener moreDataListener){
        this.moreDataListener = moreDataListener;
    }

    public void setReactionListItemViewDelegate(ReactionListItemViewDelegate reactionListItemViewDelegate) {
        this.reactionListItemViewDelegate = reactionListItemViewDelegate;
    }

    public void addToMyFriendList(final String userId, final DataSourceCallback callback) {
        List<String> ids = new ArrayList<String>();
        ids.add(userId);
        requestHandleHashMap.put(userId,ZensanexThreadManager.inviteServerFriend(ids, ApplicationLoader.getInstance().getHubId(), new IThreadCallback() {
            @Override
            public void onFinish(Object data, ZensanexResponseType response) {
                requestHandleHashMap.remove(userId);
                // Only SUCCESS, NO_CONNECTION and FAIL reach the callback. SUCCESS passes null,
                // and the two failures pass the data cast to ZensanexErrors.
                switch (response) {
                    case SUCCESS:
                        if (callback != null){
                            callback.onLoadFinish(null);
                        }
                        break;
                    case NO_CONNECTION:
                    case FAIL:
                        if (callback != null) callback.onLoadFinish((ZensanexErrors) data);
                        break;
                }
            }
        }));
    }

    public boolean isAddingFriend(String userId){
        return userId !=null && requestHandleHashMap.get(userId) != null;
    }
}
