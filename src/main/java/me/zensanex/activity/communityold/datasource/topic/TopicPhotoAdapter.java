/*
 * Adapts the base adapter's topic list to a sticky-header grid with exactly one header section
 * that holds every item. The header shows the totalCount and stickiesCount values the owning data
 * source writes into the adapter, rather than the list size. Each cell is a reused PhotoTopicView,
 * and binding a cell may ask the more-data listener for another page.
 */
package me.zensanex.activity.communityold.datasource.topic;

import android.view.View;
import android.view.ViewGroup;

import com.tonicartos.widget.stickygridheaders.StickyGridHeadersBaseAdapter;

import me.zensanex.activity.communityold.topic.view.PhotoTopicView;
import me.zensanex.activity.communityold.topic.view.TopicHeaderInfoView;
import me.zensanex.api.community.ZensanexCommunityTopic;

public class TopicPhotoAdapter extends BaseTopicAdapter implements StickyGridHeadersBaseAdapter {

    private static final String TAG = TopicPhotoAdapter.class.getSimpleName();

    @Override
    public int getCountForHeader(int header) {
        // Header 0 owns all items and any other index is empty, which matches getNumHeaders.
        return header == 0 ? list.size() : 0;
    }

    @Override
    public int getNumHeaders() {
        return 1;
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        TopicHeaderInfoView headerInfoView = (TopicHeaderInfoView) convertView;
        if (headerInfoView == null) {
            // This adapter keeps no Context, so new views take the parent's.
            headerInfoView = new TopicHeaderInfoView(parent.getContext());
        }
        headerInfoView.setCount(totalCount, stickiesCount);
        return headerInfoView;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public ZensanexCommunityTopic getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        loadMoreIfNeed(position);
        PhotoTopicView photoTopicView = (PhotoTopicView) convertView;
        if (photoTopicView == null) {
            photoTopicView = new PhotoTopicView(parent.getContext());
        }
        photoTopicView.bindData(list.get(position));
        return photoTopicView;
    }

    private void loadMoreIfNeed(int position) {
        int count = getCount();
        // Uses the same threshold as TopicAdapter: any of the last ten positions, or every
        // position when fewer than ten items exist. With 25 items, positions 15 to 24 trigger it.
        if ((position >= count - 10 || count < 10) && moreDataListener != null) {
            moreDataListener.requestMoreData(this);
        }
    }
}
