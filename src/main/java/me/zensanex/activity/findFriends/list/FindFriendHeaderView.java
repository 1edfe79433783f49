/*
 * Section header that shows one line of text in the typeface from Fonts, drawn over the colour
 * from Colors.getColor(). The list adapter sets its text and hides or shows it for each section.
 */
package me.zensanex.activity.findFriends.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.TextView;

import me.zensanex.R;
import me.zensanex.activity.views.sectionlistview.model.IndexPath;
import me.zensanex.activity.views.sectionlistview.view.SectionListHeaderView;
import me.zensanex.core.Colors;
import me.zensanex.core.Fonts;

/**
 * Find Friends section list header view
 */
public class FindFriendHeaderView extends SectionListHeaderView {

    private TextView textView;

    public FindFriendHeaderView(Context context, IndexPath indexPath) {
        super(context, indexPath);
        LayoutInflater inflater = LayoutInflater.from(context);
        if (inflater != null) {
            inflater.inflate(R.layout.find_friends_section_header, this);
        }
        textView = (TextView)findViewById(R.id.textHeader);
        textView.setTypeface(Fonts.helveticaNeue);
        setBackgroundColor(Colors.getColor());
    }

    public void setText(String text) {
        if (textView != null) {
            textView.setText(text);
        }
    }

    /**
     * hide and show act only on the text. The header view itself, with its background colour,
     * stays in the layout.
     */
    public void hide() {
        textView.setVisibility(GONE);
    }

    public void show() {
        textView.setVisibility(VISIBLE);
    }
}
