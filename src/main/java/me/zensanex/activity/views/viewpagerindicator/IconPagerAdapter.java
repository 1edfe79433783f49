/*
 * Supplies a page count and an icon resource id for each page index.
 */
package me.zensanex.activity.views.viewpagerindicator;

public interface IconPagerAdapter {
    public int getIconResId(int index);

    public int getCount();
}
