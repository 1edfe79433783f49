/*
 * Maps an integer menu type to a MenuPopupView. The feed menu receives the post and its repost
 * data; the admin menu receives only the context.
 */
package me.zensanex.activity.popup;

import android.content.Context;

import me.zensanex.activity.admin.view.AdminPopupMenuView;
import me.zensanex.activity.feed.view.FeedPopupMenuView;
import me.zensanex.api.post.ZensanexPost;

public class PopupMenuViewFactory {
    private final static String TAG = PopupMenuViewFactory.class.getSimpleName();

    public static final int POPUP_MENU_FEED = 0;
    public static final int POPUP_MENU_ADMIN = 1;

    public static MenuPopupView create(Context context, ZensanexPost post, boolean isReposted, String repostedBy, int type) {
        // Any type other than POPUP_MENU_FEED or POPUP_MENU_ADMIN returns null.
        MenuPopupView popupView = null;
        switch (type) {
            case POPUP_MENU_FEED:
                popupView = new FeedPopupMenuView(context, post, isReposted, repostedBy);
                break;

            case POPUP_MENU_ADMIN:
                popupView = new AdminPopupMenuView(context);
                break;
        }
        return popupView;
    }
}
