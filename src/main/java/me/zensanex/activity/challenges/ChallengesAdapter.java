package me.zensanex.activity.challenges;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import me.zensanex.R;

/**
 * The two challenge pages: the user's own challenges (ChallengesFragment.MINE) and the others
 * (ChallengesFragment.MORE). A page's position is also the type its list fragment loads.
 */
public class ChallengesAdapter extends FragmentPagerAdapter {

    private static final int[] TITLES = {R.string.challenges_tab_mine, R.string.challenges_tab_more};

    private Context context;

    public ChallengesAdapter(FragmentManager fm, Context context) {
        super(fm);
        this.context = context;
    }

    @Override
    public Fragment getItem(int position) {
        return ChallengesListFragment.newInstance(position);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return context.getString(TITLES[position]);
    }

    @Override
    public int getCount() {
        return TITLES.length;
    }
}
