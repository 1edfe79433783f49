/*
 * Supplies the five pages of a pager built around one post, at positions 0 to 4: location, pin,
 * filters, custom notification and premium. getItem builds each page fragment on demand and passes
 * the post as a parcelable argument, plus one post value that the page's own fragment reads. Only
 * the fragment whose position equals the start index gets a true visible hint, which marks the
 * page the pager opens on as the one shown.
 */
package me.zensanex.activity.admin.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import me.zensanex.activity.admin.AdminAbstractFragment;
import me.zensanex.activity.admin.AdminFiltersFragment;
import me.zensanex.activity.admin.AdminLocationFragment;
import me.zensanex.activity.admin.AdminPinPostFragment;
import me.zensanex.activity.admin.AdminPostCustomNotification;
import me.zensanex.activity.admin.AdminPremiumPostFragment;
import me.zensanex.activity.views.viewpagerindicator.IconPagerAdapter;
import me.zensanex.api.post.ZensanexPost;

public class AdminOptionPagerAdapter extends FragmentPagerAdapter implements IconPagerAdapter
{
	private ZensanexPost postInfo;
	private int mStartIndex;

	/**
	 * startIndex is only compared with positions 0 to 4, so a value outside that range leaves
	 * every fragment with a false visible hint.
	 */
	public AdminOptionPagerAdapter(FragmentManager fm, ZensanexPost info, int startIndex)
	{
		super(fm);
		this.postInfo = info;
        this.mStartIndex = startIndex;
	}

	@Override
	public Fragment getItem(int position)
	{
		AdminAbstractFragment fragment = null;
		Bundle args = new Bundle();
	
		switch (position)
		{
			case 0:
				fragment = new AdminLocationFragment();
				fragment.setUserVisibleHint(position == mStartIndex);
				break;
			case 1:
				// Positions 1, 3 and 4 call a getter on postInfo, so they throw if the adapter was
				// given a null post; position 2 only stores it and position 0 never reads it.
				args.putString("selectedDate", postInfo.getPinExpirationDate());
				args.putParcelable("post", postInfo);
				fragment = new AdminPinPostFragment();
				fragment.setArguments(args);
				fragment.setUserVisibleHint(position == mStartIndex);
				break;

			case 2:
				args.putParcelable("post", postInfo);
				fragment = new AdminFiltersFragment();
				fragment.setArguments(args);
				fragment.setUserVisibleHint(position == mStartIndex);
				break;
			case 3:
				args.putString("customPushMessage", this.postInfo.getNotifyMessage());
				args.putParcelable("post", postInfo);
				fragment = new AdminPostCustomNotification();
				fragment.setArguments(args);
				fragment.setUserVisibleHint(position == mStartIndex);
				break;
			case 4:
				args.putInt("premiumValue", this.postInfo.getCoins());
				args.putParcelable("post", postInfo);
				fragment = new AdminPremiumPostFragment();
				fragment.setArguments(args);
				fragment.setUserVisibleHint(position == mStartIndex);
				break;
		}
		return fragment;
	}

	@Override
	public int getCount()
	{
		return 5;
	}

	@Override
	public int getIconResId(int index)
	{
		// Every tab reports the same icon id, 0.
		return 0;
	}
}
