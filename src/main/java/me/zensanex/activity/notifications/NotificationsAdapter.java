/*
 * Supplies the two pages of the notifications pager, one list fragment per tab, built once in the
 * constructor. The list index doubles as the tab constant, so position 0 is the general list and
 * position 1 is friend requests. getPageTitle maps those same constants to localized titles.
 */
package me.zensanex.activity.notifications;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

import me.zensanex.R;

public class NotificationsAdapter extends FragmentPagerAdapter
{
	private List<NotificationsListFragment> listFragments;
	private Context context;

	public NotificationsAdapter(FragmentManager fm, Context context)
	{
		super(fm);

		this.context = context;

		listFragments = new ArrayList<>();

		listFragments.add(NotificationsListFragment.newInstance(NotificationsFragment.NOTIFICATIONS));
		listFragments.add(NotificationsListFragment.newInstance(NotificationsFragment.FRIENDS_REQUESTS));
	}

	@Override
	public Fragment getItem(int position)
	{
		return listFragments.get(position);
	}

	@Override
	public CharSequence getPageTitle(int position)
	{
		String title = "";

		if (position == NotificationsFragment.NOTIFICATIONS)
		{
			title = context.getString(R.string.notifications_tab_my);
		}
		else if (position == NotificationsFragment.FRIENDS_REQUESTS)
		{
			title = context.getString(R.string.notifications_tab_friends);
		}

		// Any position other than the two tab constants yields an empty title.
		return title;
	}

	@Override
	public int getCount()
	{
		return listFragments.size();
	}
}
