/*
 * Builds one tab bar item in code: a 28dp icon centered at the top, a one-line title below it, and
 * a hidden rounded badge pinned to the icon's top right. Most setters return the view so calls can
 * be chained. The active and inactive icon and text-color setters also apply their value at once,
 * so the last one called decides what shows until setActive picks a state. setActive swaps the
 * icon and title color and touches the tint filter only once a nonzero tint has been set.
 * setNotification shows or hides the badge from a count.
 */
package me.zensanex.activity.fragment;

import android.content.Context;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import me.zensanex.R;
import me.zensanex.core.Fonts;
import me.zensanex.core.ScreenUtils;
import me.zensanex.core.util.AppUtil;

public class TabBarItemView extends RelativeLayout {

    protected ImageView mIconView;
    protected TextView mTitleView;
    private String tabTag;

    protected TextView mBadgesView;
    protected int mActiveIconResId;
    private int mInactiveIconResId;
    protected int mActiveTintColor;
    protected int mActiveTextColor;
    protected int mInactiveTextColor;
    protected int mColor = Color.parseColor("#BDC6CC");
    private int notificationCount;

    public TabBarItemView(Context context) {
        super(context);
        commonInit(context);
    }

    /**
     * Built by setActiveTintColor and null until then; setActive applies it only while
     * mActiveTintColor is nonzero.
     */
    protected ColorFilter mActiveColorFilter;

    /**
     * Runs from the constructor. The children get fixed ids 1, 2 and 3 because the RelativeLayout
     * rules BELOW and RIGHT_OF refer to the icon by its id.
     */
    protected void commonInit(Context context) {

        mIconView = new ImageView(context);
        mIconView.setId(1);
        mTitleView = new TextView(context);
        mTitleView.setId(2);
        mTitleView.setText("Tab 1");
        mTitleView.setSingleLine(true);
        mTitleView.setTextSize(11);
        mTitleView.setEllipsize(TextUtils.TruncateAt.END);
        mTitleView.setGravity(Gravity.CENTER);
        mTitleView.setTypeface(Fonts.helveticaNeue);
        mTitleView.setPadding(0, 0, 0, ScreenUtils.getDP(getContext(), 2));

        mBadgesView = new TextView(context);
        mBadgesView.setId(3);
        mBadgesView.setMinHeight(ScreenUtils.getDP(context, 15));
        mBadgesView.setMinWidth(ScreenUtils.getDP(context, 15));

        int drawableRadius = ScreenUtils.getDP(context, 7);

        // RoundRectShape takes one x and one y radius for each of the four corners, hence eight
        // copies of the 7dp radius; with the 15dp minimum size the badge is a circle for one digit
        // and a pill for longer counts.
        float[] outerR = new float[]{drawableRadius, drawableRadius, drawableRadius, drawableRadius, drawableRadius, drawableRadius, drawableRadius, drawableRadius};
            //The drawable to back our Badges
            RoundRectShape rr = new RoundRectShape(outerR, null, null);
            ShapeDrawable badgesDrawable = new ShapeDrawable(rr);
            badgesDrawable.getPaint().setColor(getResources().getColor(R.color.home_badge_notification_color));
            // setBackground exists only from API 16, so the other branch uses the deprecated
            // setBackgroundDrawable with the same drawable.
            if (AppUtil.hasJellyBean()) {
                //The drawable to back our Badges
                mBadgesView.setBackground(badgesDrawable);
            } else {
                mBadgesView.setBackgroundDrawable(badgesDrawable);
            }

        // Unit 0 is TypedValue.COMPLEX_UNIT_PX; getDimension already returns pixels, so this
        // avoids scaling the size a second time.
        mBadgesView.setTextSize(0, getResources().getDimension(R.dimen.home_badge_text_size));
        mBadgesView.setTextColor(Color.WHITE);
        mBadgesView.setGravity(Gravity.CENTER);
        mBadgesView.setTypeface(Fonts.helveticaNeue);
        mBadgesView.setVisibility(GONE);
        mBadgesView.setSingleLine();
        mBadgesView.setPadding(ScreenUtils.getDP(getContext(), 3), 0,ScreenUtils.getDP(getContext(), 3),0);
        int iconSize = ScreenUtils.getDP(context, 28);
        int padding = ScreenUtils.getDP(getContext(), 1);
        RelativeLayout.LayoutParams iconParams = new RelativeLayout.LayoutParams(iconSize, iconSize);
        iconParams.addRule(ALIGN_PARENT_TOP);
        iconParams.addRule(CENTER_HORIZONTAL);
        iconParams.setMargins(padding, 3 * padding, padding, 0);

        RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        titleParams.addRule(RelativeLayout.BELOW, mIconView.getId());
        titleParams.setMargins(padding, 0, padding, 0);

        RelativeLayout.LayoutParams badgesParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        badgesParams.addRule(ALIGN_PARENT_TOP);
        badgesParams.addRule(RIGHT_OF, mIconView.getId());
        // The negative 7dp left margin pulls the badge back over the icon's right edge, so it
        // overlaps the icon's corner rather than sitting beside it.
        badgesParams.setMargins(ScreenUtils.getDP(getContext(), -7), ScreenUtils.getDP(getContext(), 2), 0, 0);

        mIconView.setLayoutParams(iconParams);
        mTitleView.setLayoutParams(titleParams);
        mBadgesView.setLayoutParams(badgesParams);

        addView(mIconView);
        addView(mTitleView);
        addView(mBadgesView);
    }

    protected TabBarItemView setText(int resId) {
        mTitleView.setText(resId);
        return this;
    }

    public TabBarItemView setText(String text) {
        mTitleView.setText(text);
        return this;
    }

    protected TabBarItemView setIcon(int resId) {
        mIconView.setImageResource(resId);
        return this;
    }

    /**
     * Also shows this icon at once; if setInactiveIcon is called afterwards, its icon replaces
     * this one until setActive runs.
     */
    public TabBarItemView setActiveIcon(int activeIconResId) {
        mActiveIconResId = activeIconResId;
        mIconView.setImageResource(mActiveIconResId);
        return this;
    }

    public TabBarItemView setInactiveIcon(int inactiveIconResId) {
        mInactiveIconResId = inactiveIconResId;
        mIconView.setImageResource(mInactiveIconResId);
        return this;
    }

    public TabBarItemView setActiveTintColor(int color) {
        mActiveTintColor = color;
        // Multiplying by black zeroes each pixel's red, green and blue, and adding the tint then
        // makes every pixel the tint color while alpha is kept, so the icon keeps its shape in one
        // solid color.
        mActiveColorFilter = new LightingColorFilter(Color.BLACK, mActiveTintColor);
        return this;
    }

    /**
     * The raw amount is stored before clamping, so 1500 shows "999+" while getNotificationCount
     * still returns 1500; zero or a negative count hides the badge.
     */
    public void setNotification(int amount) {
        notificationCount = amount;

        if (amount > 0 && amount < 1000) {
            mBadgesView.setText(String.valueOf(amount));
            mBadgesView.setVisibility(VISIBLE);
        } else if (amount >= 1000) {
            amount = 999;
            mBadgesView.setText(String.valueOf(amount) + "+");
            mBadgesView.setVisibility(VISIBLE);
        } else {
            mBadgesView.setVisibility(GONE);
        }
    }

    public int getNotificationCount() {
        return notificationCount;
    }

    public void setActive(boolean active) {
        mIconView.setImageResource(active ? mActiveIconResId : mInactiveIconResId);
        mTitleView.setTextColor(active ? mActiveTextColor : mInactiveTextColor);
        // A tint of 0 means none was set, so whatever color filter the icon already has is left
        // untouched.
        if (mActiveTintColor != 0) {
            mIconView.setColorFilter(active ? mActiveColorFilter : null);
        }
    }

    public TabBarItemView setActiveTextColor(int color) {
        mActiveTextColor = color;
        mTitleView.setTextColor(mActiveTextColor);
        return this;
    }

    public TabBarItemView setInactiveTextColor(int color) {
        mInactiveTextColor = color;
        mTitleView.setTextColor(mInactiveTextColor);
        return this;
    }

    protected int getDefaultTintColor() {
        return mColor;
    }

    public String getTabTag() {
        return tabTag;
    }

    public TabBarItemView setTabTag(String targetTabTag) {
        this.tabTag = targetTabTag;
        return this;
    }

}
