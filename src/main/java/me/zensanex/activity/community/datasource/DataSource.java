/*
 * Abstract contract for a paged source: more data available, loading state, cancellation.
 */
package me.zensanex.activity.community.datasource;

public abstract class DataSource {
    protected final static int COUNT = 20;
    
    public abstract boolean canLoadMore();
    public abstract boolean isLoading();
    public abstract void cancelAll();
    
}
