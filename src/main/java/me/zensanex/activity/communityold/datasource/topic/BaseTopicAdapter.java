package me.zensanex.activity.communityold.datasource.topic;

import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

import me.zensanex.activity.community.datasource.DataSourceMoreDataListener;
import me.zensanex.api.community.ZensanexCommunityTopic;

/**
 * Topics of one category, filled by TopicDataSource. The data source edits the list returned by
 * getList() and sets the counts; subclasses draw the rows and ask moreDataListener for the next
 * page.
 */
public abstract class BaseTopicAdapter extends BaseAdapter {

    protected List<ZensanexCommunityTopic> list = new ArrayList<ZensanexCommunityTopic>();
    protected DataSourceMoreDataListener moreDataListener;

    /**
     * Number of topics in the category on the server, loaded or not.
     */
    protected int totalCount;

    /**
     * Number of pinned topics in the list.
     */
    protected int stickiesCount;

    public List<ZensanexCommunityTopic> getList() {
        return list;
    }

    public void setMoreDataListener(DataSourceMoreDataListener moreDataListener) {
        this.moreDataListener = moreDataListener;
    }
}
