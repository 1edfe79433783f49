/*
 * Builds a feed card: the view sizes itself to the screen width less ScreenUtils.dp(20) and holds
 * one centred inner RelativeLayout, contentView, that carries the card background and bottom
 * padding. Both constructors call commonInit, which subclasses extend to add their own children to
 * contentView, and bind is a hook that does nothing here.
 */
package me.zensanex.activity.feed.view.update.community;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import me.zensanex.R;
import me.zensanex.core.ScreenUtils;

public class BaseCommunityUpdateView extends RelativeLayout {

    /**
     * Created in commonInit and given the card background; subclasses add their children here
     * rather than to this view.
     */
    protected RelativeLayout contentView;

    public BaseCommunityUpdateView(Context context) {
        super(context);
        commonInit(context);
    }

    public BaseCommunityUpdateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        commonInit(context);
    }

    /**
     * Runs from the superclass constructor, so a subclass override executes before that subclass's
     * own field initializers; any field given an initializer would be overwritten after this
     * returns.
     */
    protected void commonInit(Context context) {
        // The same width is used for this view and for contentView, which also gets side margins.
        int width = (ScreenUtils.getScreenWidth() - ScreenUtils.dp(20));
        LayoutParams layoutParams = new LayoutParams(width, LayoutParams.MATCH_PARENT);
        setLayoutParams(layoutParams);

        int lrMargin = (int) getResources().getDimension(R.dimen.feed_zensanex_update_post_left_margin);

        RelativeLayout.LayoutParams containerParams = new RelativeLayout.LayoutParams(width, RelativeLayout.LayoutParams.MATCH_PARENT);
        containerParams.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
        containerParams.setMargins(lrMargin, 0, lrMargin, 0);

        contentView = new RelativeLayout(context);
        contentView.setLayoutParams(containerParams);
        contentView.setBackgroundDrawable(getResources().getDrawable(R.drawable.feed_update_background));
        contentView.setPadding(0, 0, 0, ScreenUtils.dp(10));
        addView(contentView);
    }

    /**
     * Does nothing; subclasses add their own bind methods.
     */
    public void bind(Object bindObject) {
    }
}
