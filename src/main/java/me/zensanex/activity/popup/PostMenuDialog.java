/*
 * Shows a post's popup menu as a borderless dialog positioned next to the button that opened it.
 * newInstance packs the position and post data into fragment arguments. onCreateDialog reads them
 * back, builds the menu through PopupMenuViewFactory, measures it and places the window.
 * calculateHeightPosition flips the menu above the anchor when it would run off the bottom of the
 * screen.
 */
package me.zensanex.activity.popup;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import me.zensanex.R;
import me.zensanex.activity.feed.view.FeedPopupMenuView;
import me.zensanex.api.post.ZensanexPost;
import me.zensanex.core.ScreenUtils;

public class PostMenuDialog extends DialogFragment {
    /**
     * A plain field, not stored in the arguments, so it must be set before onCreateDialog runs,
     * and a recreated fragment starts with null.
     */
    private PopupItemListener clicklistener;
    private MenuPopupView view;

    /**
     * The values go into the arguments Bundle, so they survive fragment recreation; post must
     * therefore be Parcelable.
     */
    public static PostMenuDialog newInstance(int x, int y, int buttonWidth, int buttonHeight, ZensanexPost post, boolean isReposted, String repostedById, int type) {
        PostMenuDialog postMenuDialog = new PostMenuDialog();
        Bundle args = new Bundle();
        args.putInt("x", x);
        args.putInt("y", y);
        args.putInt("buttonHeight", buttonHeight);
        args.putInt("buttonWidth", buttonWidth);
        args.putParcelable("post", post);
        args.putBoolean("isReposted", isReposted);
        args.putString("repostedById", repostedById);
        args.putInt("type", type);
        postMenuDialog.setArguments(args);
        return postMenuDialog;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        int x = bundle.getInt("x");
        int y = bundle.getInt("y");
        int buttonHeight = bundle.getInt("buttonHeight");
        int buttonWidth = bundle.getInt("buttonWidth");
        ZensanexPost post = bundle.getParcelable("post");
        String repostedById = bundle.getString("repostedById");
        boolean isReposted = bundle.getBoolean("isReposted");
        int type = bundle.getInt("type");

        Dialog dialog = new Dialog(getActivity(), R.style.PostMenuDialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        view = PopupMenuViewFactory.create(getActivity(), post, isReposted, repostedById, type);
        view.setClickListener(clicklistener);
        dialog.setContentView(view);
        // Measuring with unspecified specs (0, 0) gives a measured height for
        // calculateHeightPosition.
        view.measure(0, 0);

        // Black with alpha 0 gives the window a fully transparent background, so only the menu
        // view is visible.
        Drawable d = new ColorDrawable(Color.BLACK);
        d.setAlpha(0);
        dialog.getWindow().setBackgroundDrawable(d);
        WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();

        // 20dp of padding on each side, doubled.
        int buttonPadding = ScreenUtils.dp(getActivity(), 20) * 2;
        int windowWidth = ScreenUtils.getScreenWidth() - buttonPadding;
        if (type == PopupMenuViewFactory.POPUP_MENU_ADMIN) {
            // The admin menu is anchored top-right, offset by buttonWidth, and its y is reduced by
            // the action bar height when one exists.
            layoutParams.width = ScreenUtils.getScreenWidth() - (int) (1.5 * buttonWidth);
            layoutParams.x = buttonWidth;
            layoutParams.y = calculateHeightPosition(y, buttonHeight, view)
                    - (getActivity().getActionBar() != null ? getActivity().getActionBar().getHeight() : 0);
            layoutParams.gravity = Gravity.TOP | Gravity.RIGHT;
        } else {
            layoutParams.width = windowWidth;
            // Places the window's right end near the button's centre plus 13dp. For example, at
            // density 3 with a 1080px screen, windowWidth = 1080 - 120 = 960, and a button at
            // x=900 of width 90 gives 900 - 960 + 45 + 39 = 24.
            layoutParams.x = x - windowWidth + buttonWidth / 2 + ScreenUtils.dp(getActivity(), 13);
            layoutParams.y = calculateHeightPosition(y, buttonHeight, view);
            layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
        }
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        dialog.getWindow().setAttributes(layoutParams);
        dialog.setCanceledOnTouchOutside(true);
        return dialog;
    }

    public void setOnItemClickListener(PopupItemListener onItemClickListener) {
        this.clicklistener = onItemClickListener;
    }

    /**
     * If y + height + 12dp passes the screen bottom, the arrow flips down and the menu moves up by
     * its height; either way half of 12dp is subtracted. For example, a 1920px screen, height 600,
     * y 1500 and 12dp = 36 gives 2136 > 1920, so the result is 1500 - 600 - 18 = 882.
     */
    private int calculateHeightPosition(int y, int buttonHeight, MenuPopupView popupView) {
        int screenHeight = ScreenUtils.getScreenHeight();

        if (screenHeight < popupView.getMeasuredHeight() + y + ScreenUtils.dp(12)) {
            popupView.changeArrowDirection(MenuPopupView.ARROW_DIRECTION.DOWN);
            y -= popupView.getMeasuredHeight();
        }

        return y - ScreenUtils.dp(12) / 2;
    }

    /**
     * Only feed menus accept new data. Before onCreateDialog, view is null, so instanceof fails
     * and nothing happens.
     */
    public void updateView(ZensanexPost post, boolean isReposted, String repostedById) {
        if (view instanceof FeedPopupMenuView)
            ((FeedPopupMenuView) view).changeData(post, isReposted, repostedById);
    }
}
