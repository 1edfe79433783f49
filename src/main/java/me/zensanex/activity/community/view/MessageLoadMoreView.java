/*
 * A "load more" row for a section list. It inflates its layout into itself, tints the spinner
 * white, and switches between the label and the spinner.
 */
package me.zensanex.activity.community.view;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.widget.ProgressBar;
import android.widget.TextView;

import me.zensanex.R;
import me.zensanex.activity.views.sectionlistview.model.IndexPath;
import me.zensanex.activity.views.sectionlistview.view.SectionListCellView;
import me.zensanex.core.Colors;
import me.zensanex.core.Fonts;

public class MessageLoadMoreView extends SectionListCellView {

    // Widgets
    private ProgressBar progressBar;

    public MessageLoadMoreView(Context context, IndexPath indexPath) {
        super(context, indexPath);

        LayoutInflater inflater = LayoutInflater.from(context);

        // setText and startProgressBar use the views found here, so they depend on this branch
        // having run.
        if ( inflater != null ) {
            inflater.inflate(R.layout.community_message_load_child_view_layout, this);

            textView = (TextView) findViewById(R.id.textView);
            progressBar = (ProgressBar) findViewById(R.id.progressBar);

            progressBar.getIndeterminateDrawable().setColorFilter(Colors.getColorFilter(Color.WHITE));

            textView.setTypeface(Fonts.helveticaNeue);

            setBackgroundColor(getResources().getColor(R.color.feed_comment_load_more));
        }
    }

    public void setText(String text) {
        textView.setText(text);
    }

    /**
     * Passing true shows the spinner and hides the label, and false does the reverse. INVISIBLE
     * keeps each view's space, so the row's height does not change.
     */
    public void startProgressBar(boolean isStart) {
        textView.setVisibility(isStart ? INVISIBLE : VISIBLE);
        progressBar.setVisibility(isStart ? VISIBLE : INVISIBLE);
    }
}
