/*
 * Single-callback contract for being told that data should be reloaded.
 */
package me.zensanex.activity.views.sectionlistview.model;

public interface SectionListViewAdapterDelegate {
    void onShouldReload();
}
