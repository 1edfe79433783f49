package me.zensanex.activity.feed.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import me.zensanex.R;
import me.zensanex.core.Fonts;
import me.zensanex.core.ScreenUtils;

/**
 * Stands in for a video or music player that cannot load while the device is offline: a dark
 * box with the no-connection message in the middle. The post views show it and retry on a tap.
 */
public class FeedNoConnectionPlaceholderView extends RelativeLayout {

    public FeedNoConnectionPlaceholderView(Context context, AttributeSet attrs) {
        super(context, attrs);

        setBackgroundColor(getResources().getColor(R.color.black));

        TextView label = new TextView(context);
        LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        label.setLayoutParams(params);
        int padding = ScreenUtils.dp(context, 16);
        label.setPadding(padding, padding, padding, padding);
        label.setGravity(Gravity.CENTER);
        label.setTypeface(Fonts.helveticaNeueMedium);
        label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        label.setTextColor(getResources().getColor(R.color.white));
        label.setText(R.string.no_internet_connection_error_msg);
        addView(label);
    }
}
