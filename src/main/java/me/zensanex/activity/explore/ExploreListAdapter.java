/*
 * Presents two sections in one list: followed hubs at positions 0 to followedHubs.size()-1, then
 * not-followed hubs after them. Each section has a sticky header chosen by getHeaderId. The
 * adapter copies both lists in the constructor and again in each update call, so callers must call
 * update to show changes. getView binds each row with its position as tag and with the section
 * value that getHeaderId last stored in state.
 */
package me.zensanex.activity.explore;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import me.zensanex.R;
import me.zensanex.api.hub.ZensanexHub;
import me.zensanex.core.Colors;
import me.zensanex.core.Fonts;
import me.zensanex.core.util.AppUtil;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

/**
 * ListAdapter for ExploreListView
 */
public class ExploreListAdapter extends BaseAdapter implements StickyListHeadersAdapter {

    /**
     * Header ids, which also serve as the section value passed to each row view.
     */
    public static final int MY_COMMUNITIES = 0;
    public static final int ALL_COMMUNITIES = 1;
    /**
     * Written by getHeaderId. getView relies on getItem calling getHeaderId for the same position
     * just before bindData reads this field.
     */
    private int state;
    private List<ZensanexHub> notFollowedHubs = new ArrayList<ZensanexHub>();
    private List<ZensanexHub> followedHubs = new ArrayList<ZensanexHub>();
    private Context context;
    private View.OnClickListener onHubClickListener;
    private final View.OnClickListener onJoinClickListener;

    /**
     * Copies the contents of the caller's lists, so later edits to those lists do not appear until
     * update is called.
     */
    public ExploreListAdapter(Context context, List<ZensanexHub> followedHubs, List<ZensanexHub> notFollowedHubs
                ,View.OnClickListener onClickListener, View.OnClickListener onJoinClickListener) {
        this.followedHubs.clear();
        this.notFollowedHubs.clear();
        this.followedHubs.addAll(followedHubs);
        this.notFollowedHubs.addAll(notFollowedHubs);
        this.context = context;
        this.onHubClickListener = onClickListener;
        this.onJoinClickListener = onJoinClickListener;
    }

    public void update(List<ZensanexHub> followedHubs, List<ZensanexHub> notFollowedHubs) {
        this.followedHubs.clear();
        this.notFollowedHubs.clear();
        this.followedHubs.addAll(followedHubs);
        this.notFollowedHubs.addAll(notFollowedHubs);
        AppUtil.crashOnNotMainThread();
        notifyDataSetChanged();
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        HeaderView headerView = (HeaderView) convertView;
        if (headerView == null) {
            headerView = new HeaderView(parent.getContext());
            headerView.setBackgroundColor(Colors.getColor());
        }
        // The colour is reapplied on every call, so recycled headers also pick up the current app
        // colour.
        headerView.setBackgroundColor(Colors.getColor());
        if (getHeaderId(position) == MY_COMMUNITIES) {
            headerView.text.setText(context.getResources().getString(R.string.explore_my_communities));
        } else {
            headerView.text.setText(context.getResources().getString(R.string.explore_all_communities));
        }
        return headerView;
    }

    @Override
    public long getHeaderId(int position) {
        // With 2 followed and 3 other hubs, positions 0 and 1 give MY_COMMUNITIES and positions 2
        // to 4 give ALL_COMMUNITIES; the result is also stored in state.
        if (position < followedHubs.size()) state = MY_COMMUNITIES;
        else {
            state = ALL_COMMUNITIES;
        }
        return state;
    }

    @Override
    public int getCount() {
        return followedHubs.size() + notFollowedHubs.size();
    }

    @Override
    public ZensanexHub getItem(int position) {
        // Second-section positions are shifted by the followed count: with 2 followed hubs,
        // position 3 returns notFollowedHubs.get(1).
        return getHeaderId(position) == MY_COMMUNITIES ? followedHubs.get(position) : notFollowedHubs.get(position - followedHubs.size());
    }

    @Override
    public long getItemId(int i) {
        // Ids are plain positions, so they do not stay with a hub across updates.
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ZensanexHub hub = getItem(position);
        ExplorerView view;

        if (convertView == null) view = new ExplorerView(context);
        else {
            view = (ExplorerView) convertView;
        }

        // The fragment's row and join listeners read this tag back as the adapter position.
        view.setTag(position);
        // state was set by the getItem call at the top of this method.
        view.bindData(hub, state, onHubClickListener, onJoinClickListener);

        return view;
    }

    /**
     * Header row that inflates the header layout into itself and sets the section title in the app
     * font.
     */
    private static class HeaderView extends RelativeLayout {

        TextView text;

        private HeaderView(Context context) {
            super(context);
            LayoutInflater inflater = LayoutInflater.from(context);

            if (inflater != null) {
                inflater.inflate(R.layout.explore_list_header, this, true);
                text = (TextView) findViewById(R.id.exploreListHeader);
                text.setTypeface(Fonts.helveticaNeue);
            }

        }
    }
}
