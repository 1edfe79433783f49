/*
 * Feeds a sticky-header list with the topics held in the base adapter's list, and binds each topic
 * into a reused TopicView. One optional header sits above all rows: when it is on, it shows the
 * row count and the stickies count; when it is off, a bare placeholder view fills the slot. Each
 * getView call may ask the registered more-data listener for another page once the row nears the
 * end of the list.
 */
package me.zensanex.activity.communityold.datasource.topic;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import me.zensanex.activity.communityold.topic.view.TopicHeaderInfoView;
import me.zensanex.activity.communityold.topic.view.TopicView;
import me.zensanex.api.community.ZensanexCommunityTopic;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

public class TopicAdapter extends BaseTopicAdapter implements StickyListHeadersAdapter {

    private static final String TAG = TopicAdapter.class.getSimpleName();

    /**
     * Chooses between the info header and a blank placeholder. It starts false and is read on
     * every header request.
     */
    public boolean showHeaderInfo;

    private Context context;

    public TopicAdapter(Context context) {
        this.context = context;
        showHeaderInfo = false;
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        View headerView;
        if (showHeaderInfo) {
            headerView =  (TopicHeaderInfoView) convertView;
            if (headerView == null) {
                headerView = new TopicHeaderInfoView(context);
            }
            ((TopicHeaderInfoView) headerView).setCount(getCount(), stickiesCount);
        } else {
            // A plain View keeps the header slot filled with nothing visible while info is off.
            headerView = (convertView == null) ? new View(context) : convertView;
        }

        return headerView;
    }

    @Override
    public long getHeaderId(int position) {
        // Every position returns the same id, so all rows share one header. The value changes only
        // when showHeaderInfo flips.
        return showHeaderInfo ? 1 : 0;
    }

    @Override
    public int getCount() {
        return getList().size();
    }

    @Override
    public ZensanexCommunityTopic getItem(int position) {
        return getList().get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        loadMoreIfNeed(position);

        TopicView topicView = (TopicView) convertView;


        if (topicView == null) {
            // The view type is passed in, but newView builds the same TopicView for any type.
            topicView = newView(getItemViewType(position));
        }

        topicView.bindData(getItem(position));

        return topicView;
    }

    private TopicView newView(int type) {
        TopicView topicView = new TopicView(context);
        return topicView;
    }

    private void loadMoreIfNeed(int position) {
        int count = getCount();
        // Fires for any of the last ten rows, or for every row when fewer than ten exist. With 30
        // rows, positions 20 to 29 trigger it; with 5 rows, every bind does. The listener can be
        // called many times per page, so it must tolerate repeats.
        if ((position >= count - 10 || count < 10) && moreDataListener != null) {
            moreDataListener.requestMoreData(this);
        }
    }

    @Override
    public boolean isEmpty() {
        return getList().isEmpty();
    }

    enum TopicAdapterType {
        GENERAL,
        VIDEO,
        PHOTO
    }


}
