/*
 * Callbacks through which the notification rows and lists report user actions. The rows call the
 * open and profile methods from click handlers, while delete, accept and deny take an int list
 * position.
 */
package me.zensanex.activity.notifications;

import me.zensanex.api.notifications.ZensanexNotification;
import me.zensanex.api.userProfile.ZensanexUserProfile;

public interface OnNotificationsListener
{
	void onOpenHub(ZensanexNotification notification);

	void onOpenPost(ZensanexNotification notification);

	void onOpenComment(ZensanexNotification notification);

	void onOpenTopic(ZensanexNotification notification);

	void onViewProfile(final String id, ZensanexUserProfile userProfile);

	void onDelete(int position, boolean fromMenu);

	void onAcceptFriend(int position);

	void onDenyFriend(int position);
}
