/*
 * Builds a section header strip: a padded block in the shop list-header colour holding one
 * vertically centred white title label, whose text bindData sets.
 */
package me.zensanex.activity.shop.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import me.zensanex.R;
import me.zensanex.core.Fonts;
import me.zensanex.core.ScreenUtils;

public class ListHeaderView extends RelativeLayout {
    private TextView titleView;

    public ListHeaderView(Context context) {
        super(context);
        construct(context);
    }

    public ListHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        construct(context);
    }

    public ListHeaderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        construct(context);
    }

    /**
     * Every constructor calls this, so each instance starts with exactly one title label; calling
     * it again would add a second label. The 15 dp side padding, 5 dp vertical padding and 30 dp
     * minimum height keep the strip visible even when the title is empty.
     */
    public void construct(Context context) {
        titleView = new TextView(context);
        setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setPadding(ScreenUtils.dp(context, 15), ScreenUtils.dp(context, 5), ScreenUtils.dp(context, 15), ScreenUtils.dp(context, 5));
        setBackgroundColor(getResources().getColor(R.color.shop_list_header_background));
        setMinimumHeight(ScreenUtils.dp(context, 30));

        addView(titleView);

        LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        titleView.setLayoutParams(params);

        titleView.setTypeface(Fonts.helveticaNeue);
        // Because the size is given in pixels, the 18 dp value from ScreenUtils.dp is not scaled
        // again by the user's font-size setting.
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScreenUtils.dp(18));
        titleView.setTextColor(getResources().getColor(R.color.white));
    }

    public void bindData(String title) {
        titleView.setText(title);
    }

}
