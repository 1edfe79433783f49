/*
 * Backs one notifications page, holding its own copy of the items and building one row per item.
 * The type given at construction picks the row class for every row: FriendRequestsView for the
 * friend-requests tab and NotificationsView otherwise. Both row classes receive the same listener.
 * Mutators change the list and then notify the list view, and createMenuItems builds a context
 * menu from an item's buttons.
 */
package me.zensanex.activity.notifications;

import android.content.Context;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

import me.zensanex.R;
import me.zensanex.api.notifications.ZensanexNotification;
import me.zensanex.api.notifications.ZensanexNotificationButton;
import me.zensanex.core.util.AppUtil;

public class NotificationsListAdapter extends BaseAdapter implements View.OnCreateContextMenuListener
{
	private OnNotificationsListener listener;
	private Context context;
	private List<ZensanexNotification> list;
	private int type;

	public NotificationsListAdapter(Context context, OnNotificationsListener listener, int type)
	{
		this.listener = listener;
		this.context = context;
		this.list = new ArrayList<>();
		this.type = type;
	}

	public void setList(List<ZensanexNotification> list)
	{
		this.list.clear();
		// This copies the items into the adapter's own list, so later changes to the caller's list
		// are not seen.
		this.list.addAll(list);
		// Each mutator checks for the main thread before notifyDataSetChanged, since the list view
		// must be updated from that thread.
		AppUtil.crashOnNotMainThread();
		notifyDataSetChanged();
	}

	public void addList(List<ZensanexNotification> list)
	{
		this.list.addAll(list);
		AppUtil.crashOnNotMainThread();
		notifyDataSetChanged();
	}

	public void deleteItem(int position)
	{
		// Positions at or past the end are ignored instead of throwing.
		if (position < this.list.size())
		{
			this.list.remove(position);
			AppUtil.crashOnNotMainThread();
			notifyDataSetChanged();
		}
	}

	public void clearAll()
	{
		this.list.clear();
		AppUtil.crashOnNotMainThread();
		notifyDataSetChanged();
	}

	public void addItem(ZensanexNotification notification)
	{
		// New notifications go to index 0, so the newest one appears at the top.
		this.list.add(0, notification);
		AppUtil.crashOnNotMainThread();
		notifyDataSetChanged();
	}

	/**
	 * This changes the model only and does not notify, so the row shows the new state the next
	 * time it is bound.
	 */
	public void setRead(String id)
	{
		for (ZensanexNotification notification : this.list)
		{
			if (notification.getId().equals(id))
			{
				notification.setRead(true);
				break;
			}
		}
	}

	@Override
	public int getCount()
	{
		return this.list.size();
	}

	@Override
	public ZensanexNotification getItem(int position)
	{
		return this.list.get(position);
	}

	public ZensanexNotification getLastItem()
	{
		// The list must not be empty, otherwise get(-1) throws.
		return this.list.get(this.list.size() - 1);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		View returnView;
		final ZensanexNotification notification = getItem(position);

		// The type never changes for this adapter, so a recycled convertView is always of the
		// class this branch casts to.
		if (type == NotificationsFragment.FRIENDS_REQUESTS)
		{
			if (convertView == null)
			{
				returnView = new FriendRequestsView(parent.getContext());
			}
			else
			{
				returnView = (FriendRequestsView) convertView;
			}

			((FriendRequestsView) returnView).bindData(listener, notification);
		}
		else
		{
			if (convertView == null)
			{
				returnView = new NotificationsView(parent.getContext());
			}
			else
			{
				returnView = (NotificationsView) convertView;
			}

			((NotificationsView) returnView).bindData(listener, notification);
		}

		return returnView;
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
	{

	}

	public void createMenuItems(ContextMenu menu, int position)
	{
		ZensanexNotification notification = getItem(position);

		// i counts only the items actually added, so menu order stays dense. For example, with
		// buttons view_profile, accept_friend and open_post, the menu is view_profile 0, open_post
		// 1, delete 2, cancel 3.
		int i = 0;
		for (ZensanexNotificationButton button : notification.getList())
		{
			// friend accept/deny buttons are not offered in the context menu
			if (!(button.getType().equals("accept_friend") ||
					button.getType().equals("deny_friend")))
			{
				menu.add(Menu.NONE, getMenuItemId(button), i++, button.getTitle());
			}
		}

		menu.add(Menu.NONE, R.id.menu_delete, i++, R.string.notifications_delete);
		menu.add(Menu.NONE, R.id.menu_cancel, i++, R.string.notifications_cancel);
	}

	private int getMenuItemId(ZensanexNotificationButton button)
	{
		int id;

		switch (button.getType())
		{
			case "accept_friend":
				id = R.id.menu_accept;
				break;

			case "deny_friend":
				id = R.id.menu_deny;
				break;

			case "view_profile":
				id = R.id.menu_view_profile;
				break;

			case "open_hub":
				id = R.id.menu_open_hub;
				break;

			case "open_post":
				id = R.id.menu_open_post;
				break;

			case "open_comment":
				id = R.id.menu_open_comment;
				break;

			default:
				// Unknown button types map to the cancel id.
				id = R.id.menu_cancel;
				break;
		}

		return id;
	}
}
