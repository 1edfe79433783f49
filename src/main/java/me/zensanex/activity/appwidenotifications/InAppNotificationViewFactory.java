/*
 * Picks the view class for a notification's type: flash sales use the store view, while
 * announcements and text each have their own view. It binds the notification, which inflates the
 * layout and starts any expiry timer. It then attaches the listener and tags the view with the
 * notification.
 */
package me.zensanex.activity.appwidenotifications;

import android.content.Context;
import android.view.View;

import me.zensanex.api.notifications.ZensanexInAppNotification;

public class InAppNotificationViewFactory {
	
	public static View getNotificationView(Context context, ZensanexInAppNotification notification,
	                                  InAppNotificationBaseView.InAppNotificationActionListener listener) {

		InAppNotificationBaseView notificationView = null;

		switch (notification.getType()) {
			case FLASH_SALE:
				notificationView = new InAppStoreNotificationView(context);
				break;
			case ANNOUNCEMENT:
				notificationView = new InAppAnnouncementNotificationView(context);
				break;
			case TEXT:
				notificationView = new InAppTextNotificationView(context);
				break;
			default:
				break;
		}

		// Binding comes before the listener is set; the timer only fires later, so the listener is
		// in place by then.
		notificationView.bindNotification(notification);
		notificationView.setInAppNotificationActionListener(listener);
		notificationView.setTag(notification);

		return notificationView;
	}
}
