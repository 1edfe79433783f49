/*
 * Callback telling a listener whether explore is in search mode.
 */
package me.zensanex.activity.explore.datasource;

public interface ExploreModeSwitchedListener {
    public void onExploreModeSwitched(boolean isSearch);
}
