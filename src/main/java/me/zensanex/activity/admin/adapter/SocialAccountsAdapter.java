/*
 * Lists the social accounts linked for one network, each row showing the account's picture, full
 * name and an unlink control tinted in that network's colour. Tapping unlink hands the account's
 * social id to the listener given at construction. The network type is fixed per adapter, so every
 * row gets the same tint. The adapter keeps the caller's list object itself and reads it on each
 * count and bind.
 */
package me.zensanex.activity.admin.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import me.zensanex.R;
import me.zensanex.activity.admin.view.SocialSettingsView;
import me.zensanex.activity.views.urlimageview.RoundedProgressWebImageView;
import me.zensanex.api.social.ZensanexLinkedSocialAccount;
import me.zensanex.core.Fonts;

public class SocialAccountsAdapter extends BaseAdapter
{
	private Context context;
	private List<ZensanexLinkedSocialAccount> profiles;
	/**
	 * May be null; unlink taps are then ignored.
	 */
	private OnUnlinkClickListener listener;
	private SocialSettingsView.SocialViewType type;

	public interface OnUnlinkClickListener
	{
		void onUnlinkClick(String profileId);
	}

	public SocialAccountsAdapter(Context context, List<ZensanexLinkedSocialAccount> accounts, SocialSettingsView.SocialViewType socialType, OnUnlinkClickListener listener)
	{
		this.context = context;
		profiles = accounts;
		this.type = socialType;
		this.listener = listener;
	}

	@Override
	public int getCount()
	{
		// Counts the caller's list directly, so items added to it appear once notifyDataSetChanged
		// is called.
		return profiles.size();
	}

	@Override
	public Object getItem(int position)
	{
		return profiles.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		final Holder viewHolder;
		final ZensanexLinkedSocialAccount profile = profiles.get(position);

		if (convertView == null)
		{
			viewHolder = new Holder();

			convertView = LayoutInflater.from(context).inflate(R.layout.social_accounts_list_item, parent, false);

			viewHolder.nameTextView = (TextView) convertView.findViewById(R.id.account_name);
			viewHolder.nameTextView.setTypeface(Fonts.helveticaNeue);

			viewHolder.profileImageView = (RoundedProgressWebImageView) convertView.findViewById(R.id.accountImage);
			viewHolder.profileImageView.setOval(true);
			viewHolder.profileImageView.setDefaultResource(R.drawable.avatar_default_grey_small);

			viewHolder.unlinkTextView = (TextView) convertView.findViewById(R.id.accountUnlink);
			viewHolder.unlinkTextView.setTypeface(Fonts.helveticaNeue);
			viewHolder.unlinkTextView.setVisibility(View.VISIBLE);
			// The listener is attached once per inflated row and reads the account from the view's
			// tag rather than capturing it, because the row is later rebound to other positions.
			// getView sets that tag on every bind, so a tap reports the account the row currently
			// shows.
			viewHolder.unlinkTextView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (listener != null) listener.onUnlinkClick(((ZensanexLinkedSocialAccount) v.getTag()).getSocialId());
				}
			});

			convertView.setTag(viewHolder);
		}
		else
		{
			viewHolder = (Holder) convertView.getTag();
		}
		
		// These three lines run for new and recycled rows alike, replacing whatever the row showed
		// before.
		viewHolder.profileImageView.setUrl(profile.getProfileImageUrl());
		viewHolder.nameTextView.setText(profile.getFullname());
		viewHolder.unlinkTextView.setTag(profile);

        // A type other than the three checked here keeps the text colour from the layout or from
        // the row's earlier bind.
        if (type == SocialSettingsView.SocialViewType.FACEBOOK)
        {
            viewHolder.unlinkTextView.setTextColor(context.getResources().getColor(R.color.facebook_button));
        }
        else if (type == SocialSettingsView.SocialViewType.TWITTER)
        {
            viewHolder.unlinkTextView.setTextColor(context.getResources().getColor(R.color.twitter_primary_color));
        }
        else if (type == SocialSettingsView.SocialViewType.INSTAGRAM)
        {
            viewHolder.unlinkTextView.setTextColor(context.getResources().getColor(R.color.instagram_primary_color));
        }

		return convertView;
	}

	static class Holder
	{
		RoundedProgressWebImageView profileImageView;
		TextView nameTextView;
		TextView unlinkTextView;
	}
}
