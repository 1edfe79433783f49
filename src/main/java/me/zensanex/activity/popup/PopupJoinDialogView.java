/*
 * Join-invitation variant of the alert view: it inflates popup_join_dialog_layout and adds a web
 * image view for the hub picture.
 */
package me.zensanex.activity.popup;

import android.content.Context;
import android.util.AttributeSet;

import me.zensanex.R;
import me.zensanex.activity.views.urlimageview.RoundedProgressWebImageView;

public class PopupJoinDialogView extends PopupAlertDialogView {
    /**
     * Assigned inside init, which runs during the superclass constructor. It has no initializer,
     * so that assignment survives; adding "= null" would wipe it after super() returns.
     */
    private RoundedProgressWebImageView hubImage;
    public PopupJoinDialogView(Context c) {
        super(c);
    }

    public PopupJoinDialogView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PopupJoinDialogView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void init(Context c) {
        super.init(c);
        // Runs after super.init has inflated the join layout, so hubImage can be found.
        hubImage = (RoundedProgressWebImageView) findViewById(R.id.hubImage);
    }

    @Override
    protected int getIdLayout() {
        return R.layout.popup_join_dialog_layout;
    }

    public void loadImage(String url){
        // The grey default avatar is set first so it shows while the URL loads or if it fails.
        hubImage.setDefaultResource(R.drawable.avatar_default_grey);
        hubImage.setUrl(url);
    }
}
