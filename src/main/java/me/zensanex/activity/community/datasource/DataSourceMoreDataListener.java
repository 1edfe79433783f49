/*
 * Callback asking a listener to fetch more data for an adapter.
 */
package me.zensanex.activity.community.datasource;

import android.widget.BaseAdapter;

public interface DataSourceMoreDataListener {
    public void requestMoreData(BaseAdapter adapter);
}
