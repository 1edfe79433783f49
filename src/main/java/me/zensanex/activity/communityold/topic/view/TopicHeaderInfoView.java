/*
 * A 30dp-high bar holding a single line of white left-aligned text, with a background in the hub's
 * colour. It shows either arbitrary text or a topic count, optionally followed by a sticky count.
 */
package me.zensanex.activity.communityold.topic.view;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.RelativeLayout;
import android.widget.TextView;

import me.zensanex.R;
import me.zensanex.core.ApplicationLoader;
import me.zensanex.core.Fonts;
import me.zensanex.core.ScreenUtils;

public class TopicHeaderInfoView extends RelativeLayout
{
    private TextView textView;

    public TopicHeaderInfoView(Context context)
    {
        super(context);
        LayoutParams layoutParentParams = new LayoutParams(
                LayoutParams.MATCH_PARENT, ScreenUtils.getDP(
                context, 30));

        setLayoutParams(layoutParentParams);
        // One dip converted to pixels and truncated to an int. For example, density 2.0 gives pad
        // 2 and 20px side padding, while density 1.5 gives pad 1 and only 10px.
        final int pad = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics());

        textView = new TextView(context);
        LayoutParams layoutParams = new LayoutParams(
                LayoutParams.MATCH_PARENT, ScreenUtils.getDP(
                context, 30));
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        textView.setLayoutParams(layoutParams);
        textView.setSingleLine(true);
        textView.setPadding(10 * pad, 0, 10 * pad, 0);
        textView.setTextColor(getResources().getColor(android.R.color.white));
        textView.setTypeface(Fonts.helveticaNeue);
        textView.setTextSize(16);
        textView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);

        // The hub's colour string is parsed with Color.parseColor, which throws
        // IllegalArgumentException if the string is not a colour it understands.
        setBackgroundColor(
               Color.parseColor(ApplicationLoader.getInstance().getHub().getColor()));

        addView(textView);
    }

    public void setText(String text)
    {
        textView.setText(text);
    }

    /**
     * The plural community_topics word is always used, even for a total of 1. A sticky part is
     * added only when stickyCount is positive, for example 12 and 3 give "12 topics  |  3
     * stickies" and 12 and 0 give just "12 topics".
     */
    public void setCount(int totalCount, int stickyCount)
    {
        String text = String.format("%d %s",
                totalCount, getResources().getString(R.string.community_topics));

        if (stickyCount > 0)
        {
            text = text.concat(String.format(
                    "  |  %d %s",
                    stickyCount, getResources().getString(R.string.community_stickies)));
        }

        textView.setText(text);
    }
}
