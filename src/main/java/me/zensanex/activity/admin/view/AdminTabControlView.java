/*
 * A single tab: a centred icon with an optional caption underneath, on a shared admin background
 * drawable. The setters return this, so a tab can be configured in one chained call. setActive
 * swaps between the stored active and inactive icons and tints the active one.
 */
package me.zensanex.activity.admin.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import me.zensanex.core.Colors;
import me.zensanex.core.Fonts;
import me.zensanex.core.ScreenUtils;

public class AdminTabControlView extends RelativeLayout {

    private ImageView icon;
    private TextView label;

    private int mActiveIconId;
    private int mInactiveIconId;
    public int mIndex;

    public AdminTabControlView(Context context) {
        super(context);
        init(context);
    }

    public AdminTabControlView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public AdminTabControlView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        setBackgroundDrawable(Colors.getAdminControlsDrawable());
        setClickable(true);

        icon = new ImageView(context);
        icon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        // The ids exist so that the label's BELOW rule can reference the icon.
        icon.setId(1);

        label = new TextView(context);
        label.setText("Tab 1");
        label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        label.setTypeface(Fonts.helveticaNeueLight);
        // Black at alpha 90 of 255, about 35% opacity. The label starts as the placeholder "Tab 1"
        // and stays GONE until shouldShowTextLabel(true) is called.
        label.setTextColor(Color.argb(90, 0, 0, 0));
        label.setId(2);
        label.setVisibility(View.GONE);

        LayoutParams iconParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
                ScreenUtils.dp(40));
        iconParams.addRule(CENTER_IN_PARENT, -1);
        icon.setLayoutParams(iconParams);

        LayoutParams labelParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        labelParams.addRule(BELOW, icon.getId());
        labelParams.addRule(CENTER_HORIZONTAL, -1);
        label.setLayoutParams(labelParams);

        addView(icon);
        addView(label);
    }

    public AdminTabControlView setInactiveIconResource(int resource) {
        mInactiveIconId = resource;
        // Each icon setter also shows its icon at once, so whichever was called last is displayed
        // until setActive runs.
        icon.setImageResource(resource);

        return this;
    }

    public AdminTabControlView setActiveIconResource(int resource) {
        mActiveIconId = resource;
        icon.setImageResource(resource);

        return this;
    }

    public AdminTabControlView setLabelText(String text) {
        label.setText(text);

        return this;
    }

    public AdminTabControlView setLabelText(int stringId) {
        label.setText(stringId);

        return this;
    }

    public AdminTabControlView shouldShowTextLabel(boolean shouldShow) {
        if (shouldShow) {
            label.setVisibility(View.VISIBLE);
        } else {
            label.setVisibility(View.GONE);
        }

        return this;
    }

    public void setActive(boolean active) {
        // Both icon resources should be set first: with an id of 0 the ImageView has no drawable,
        // and getDrawable() returns null here. Active icons get Colors.getColorFilter(), while
        // inactive ones have the filter cleared.
        icon.setImageResource(active ? mActiveIconId : mInactiveIconId);
        icon.getDrawable().setColorFilter(active ? Colors.getColorFilter() : null);
    }

}
