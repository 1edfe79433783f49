package me.zensanex.activity.views.suggestion;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import me.zensanex.R;
import me.zensanex.core.Fonts;

/**
 * Rows of the hashtag popup, one per tag found by the hashtag search. Each row shows the tag with
 * its '#', which the popup's click listeners strip before inserting it.
 */
public class SuggestHashtagAdapter extends BaseAdapter {

    private Context context;
    private List<String> hashtags;

    public SuggestHashtagAdapter(Context context, List<String> hashtags) {
        this.context = context;
        this.hashtags = hashtags;
    }

    @Override
    public int getCount() {
        return hashtags.size();
    }

    @Override
    public String getItem(int position) {
        return hashtags.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        if (row == null) {
            row = LayoutInflater.from(context).inflate(R.layout.suggested_hashtag_layout, parent, false);
            ((TextView) row.findViewById(R.id.suggestion)).setTypeface(Fonts.helveticaNeue);
        }
        String hashtag = getItem(position);
        ((TextView) row.findViewById(R.id.suggestion)).setText(hashtag.startsWith("#") ? hashtag : "#" + hashtag);
        return row;
    }
}
