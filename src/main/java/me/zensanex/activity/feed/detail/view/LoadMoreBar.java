/*
 * A clickable bar for loading more comments, labelled for the next or previous direction. It shows
 * either its label or a small spinner in the same centred spot. startAnimating and stopAnimating
 * swap which one is visible, and a thin separator line runs along the bottom.
 */
package me.zensanex.activity.feed.detail.view;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import me.zensanex.R;
import me.zensanex.core.Colors;
import me.zensanex.core.Fonts;

public class LoadMoreBar extends RelativeLayout {

    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Read only in commonInit to pick the label; changing it later has no effect on the text.
     */
    private TYPE type;

    public LoadMoreBar(Context context, TYPE type) {
        super(context);
        this.type = type;
        commonInit(context);
    }

    private void commonInit(Context context) {

        setClickable(true);
        textView = new TextView(context);
        // Any type other than NEXT, including null, gets the previous-page label.
        if (type == TYPE.NEXT) {
            textView.setText(getResources().getString(R.string.feed_load_more_text_next));
        } else {
            textView.setText(getResources().getString(R.string.feed_load_more_text_previous));
        }
        textView.setGravity(Gravity.CENTER_VERTICAL);
        // Fixed ids 1 and 2 give the two children distinct ids inside this bar.
        textView.setId(1);
        // Padding is in raw pixels, so it does not scale with screen density.
        textView.setPadding(20, 25, 30, 25);
        textView.setTextColor(Colors.getColor());
        textView.setTypeface(Fonts.helveticaNeueMedium);
        // setTextSize with a bare float is in scaled pixels (sp).
        textView.setTextSize(19.0F);

        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        progressBar.getIndeterminateDrawable().setColorFilter(Colors.getColorFilter(0xffffffff));
        progressBar.setId(2);
        // The spinner starts hidden. INVISIBLE keeps its layout space, so the bar's height does
        // not change when the views swap.
        progressBar.setVisibility(View.INVISIBLE);

        LayoutParams textParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // Label and spinner are both centred, so they overlap, and only one is visible at a time.
        textParams.addRule(RelativeLayout.CENTER_IN_PARENT);

        LayoutParams progressParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        progressParams.addRule(RelativeLayout.CENTER_IN_PARENT);

        textView.setLayoutParams(textParams);
        progressBar.setLayoutParams(progressParams);

        View border = new View(context);
        border.setBackgroundColor(getResources().getColor(R.color.feed_comment_view_separator));
        // The separator is 2 pixels high and aligned to the bottom edge.
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, 2);
        params.addRule(ALIGN_PARENT_BOTTOM);
        border.setLayoutParams(params);

        addView(textView);
        addView(progressBar);
        addView(border);
    }

    /**
     * Shows the spinner and hides the label while a load is running.
     */
    public void startAnimating() {
        progressBar.setVisibility(View.VISIBLE);
        textView.setVisibility(View.INVISIBLE);
    }

    /**
     * Restores the label after loading; calling it twice is harmless.
     */
    public void stopAnimating() {
        progressBar.setVisibility(View.INVISIBLE);
        textView.setVisibility(View.VISIBLE);
    }

    public enum TYPE {
        NEXT,
        PREVIOUS
    }
}
