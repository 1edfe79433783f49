/*
 * Supplies the two pages of the community pager. Both the fragment and the title depend only on
 * whether the position is POPULAR, so no page state is kept here.
 */
package me.zensanex.activity.communityold.root;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import me.zensanex.R;

/**
 * The community tabs: the hub's categories at position 0, then its popular topics.
 */
public class CommunityAdapter extends FragmentPagerAdapter {

    /**
     * Position of the popular-topics page.
     */
    private static final int POPULAR = 1;

    private Context context;

    public CommunityAdapter(FragmentManager fm, Context context) {
        super(fm);
        this.context = context;
    }

    @Override
    public Fragment getItem(int position) {
        if (position == POPULAR) {
            return PopularTopicFragment.newInstance();
        }
        // Any position other than POPULAR, which in practice means 0, gives the categories page.
        return MainCommunityFragment.newInstance();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return context.getString(position == POPULAR ? R.string.community_tab_popular
                : R.string.community_tab_categories);
    }

    @Override
    public int getCount() {
        // The count is fixed at two pages, positions 0 and 1.
        return 2;
    }
}
