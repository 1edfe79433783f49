/*
 * Offers a single choice between a linked account and its pages, with the account at row 0 and
 * page k at row k + 1. The constructor picks the first selected row from the account's stored
 * secondary platform. Each checkbox tap moves the selection through setSelectedPosition, which
 * redraws all rows so at most one box stays checked. getSelectedPosition returns the chosen row in
 * the same numbering.
 */
package me.zensanex.activity.admin.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import me.zensanex.R;
import me.zensanex.activity.views.urlimageview.RoundedProgressWebImageView;
import me.zensanex.api.social.ZensanexLinkedFacebookPage;
import me.zensanex.api.social.ZensanexLinkedSocialAccount;

public class SocialPlatformsAdapter extends BaseAdapter
{
	private Context context;
	private ZensanexLinkedSocialAccount linkedSocialAccount;
	/**
	 * -1 means no row is checked; it stays -1 when the stored page id matches no page.
	 */
	private int selectedPosition = -1;

	public SocialPlatformsAdapter(Context context, ZensanexLinkedSocialAccount linkedAccount)
	{
		this.context = context;
		this.linkedSocialAccount = linkedAccount;

        if (!linkedAccount.isSecondaryPlatformSelected())
        {
            setSelectedPosition(0);
        }
        else
        {
            // If several pages share the id, the loop keeps going and the last match wins; with
            // pages A and B and the id of B, the selection becomes 1 + 1 = 2.
            long selectedSubPageId = linkedAccount.getSecondaryPlatformId(); // Id of the selected subpage
            for (ZensanexLinkedFacebookPage page : linkedAccount.getPagesList())
            {
                if (page.getPageId().longValue() == selectedSubPageId)
                {
                    setSelectedPosition(linkedAccount.getPagesList().indexOf(page) + 1);
                }
            }
        }
	}

	@Override
	public int getCount()
	{
		// One row per page plus the account row, so two pages give three rows.
		return linkedSocialAccount.getPagesList().size() + 1;
	}

	@Override
	public ZensanexLinkedSocialAccount getItem(int i)
	{
		// Returns the same account for every index; getView finds the page itself in getPagesList
		// at i - 1.
		return linkedSocialAccount;
	}

	@Override
	public long getItemId(int i)
	{
		return 0;
	}

	@Override
	public View getView(final int i, View view, ViewGroup viewGroup)
	{
		ViewHolder holder;

		if (view == null)
		{
			holder = new ViewHolder();
			view = LayoutInflater.from(context).inflate(R.layout.social_accounts_list_item, null);

			holder.accountName = (TextView) view.findViewById(R.id.account_name);

			holder.accountImage = (RoundedProgressWebImageView) view.findViewById(R.id.accountImage);
			holder.accountImage.setOval(true);
			holder.accountImage.setDefaultResource(R.drawable.avatar_default_grey_small);

			holder.checkBox = (CheckBox) view.findViewById(R.id.accountCheckbox);

			view.setFocusableInTouchMode(false);
			view.setFocusable(false);
            holder.checkBox.setVisibility(View.VISIBLE);

			view.setTag(holder);
		}
		else
		{
			holder = (ViewHolder) view.getTag();
		}

		// A recycled row is filled anew for its current position.
		holder.accountName.setText(getItem(i).getFullname());
		holder.accountImage.setUrl(getItem(i).getProfileImageUrl());
		// A new listener is set on every bind so it captures the row's current position. Tapping
		// the row that is already checked makes the box toggle itself off, so notifyDataSetChanged
		// rebinds the rows and restores the tick.
		holder.checkBox.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (selectedPosition != i) setSelectedPosition(i);
				else notifyDataSetChanged();
			}
		});

		// If it's the index 0, then load the account.
		if (i == 0)
		{
			holder.accountName.setText(getItem(i).getFullname() + " (me)");
		}
		else
		{
			holder.accountName.setText(getItem(i).getPagesList().get(i - 1).getPageName());
			// Replaces the account name and picture set above with the page's, since row i shows
			// page i - 1.
			holder.accountImage.setUrl(getItem(i).getPagesList().get(i - 1).getPageCoverUrl());
		}

		// Cleared before the check so a recycled row that was selected does not keep its tick.
		holder.checkBox.setChecked(false);
		if (i == selectedPosition)
			holder.checkBox.setChecked(true);

		return view;
	}

	public void setSelectedPosition(int i)
	{
		this.selectedPosition = i;
		notifyDataSetChanged();
	}

	public int getSelectedPosition()
	{
		return this.selectedPosition;
	}


	static class ViewHolder
	{
		TextView accountName;
		RoundedProgressWebImageView accountImage;
		CheckBox checkBox;
	}
}
