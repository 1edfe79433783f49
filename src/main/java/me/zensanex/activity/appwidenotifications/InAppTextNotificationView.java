package me.zensanex.activity.appwidenotifications;

import android.content.Context;

import me.zensanex.R;

/**
 * Text-only banner: the description and the close button, both bound by the base class.
 */
public class InAppTextNotificationView extends InAppNotificationBaseView {

    public InAppTextNotificationView(Context context) {
        super(context);
    }

    @Override
    int getLayout() {
        return R.layout.app_text_notification_layout;
    }
}
