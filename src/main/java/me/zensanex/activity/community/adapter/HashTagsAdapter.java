/*
 * Lists hashtag strings, each shown in a text view set to linkify hash tags. getView reuses
 * convertView through a ViewHolder stored in the row's tag. setListHashes swaps the whole data set
 * and refreshes the list.
 */
package me.zensanex.activity.community.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

import me.zensanex.R;
import me.zensanex.activity.views.LinkifyTextView;
import me.zensanex.core.Colors;
import me.zensanex.core.Fonts;

public class HashTagsAdapter extends BaseAdapter {
    private Context context;
    private List<String> listHashes;

    public HashTagsAdapter(Context context) {
        this.context = context;
        listHashes = new ArrayList<String>();
    }

    @Override
    public boolean isEnabled(int position) {
        return super.isEnabled(position);
    }

    @Override
    public int getCount() {
        return listHashes.size();
    }

    @Override
    public String getItem(int position) {
        return listHashes.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        View row = convertView;
        // Only new rows are inflated and get a holder; recycled rows reuse the holder kept in
        // their tag. Inflating with a null parent means the layout_ attributes on the item
        // layout's root are not applied.
        if (row == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            row = inflater.inflate(R.layout.list_hashtags_item, null);
            holder = new ViewHolder();
            holder.hashTextView = (LinkifyTextView) row.findViewById(R.id.hashtag);
            row.setTag(holder);
        }
        holder = (ViewHolder) row.getTag();
        // Link type, link colour, text and typeface are applied on every bind, so a recycled row
        // is fully reset for its new position.
        holder.hashTextView.setLinkifyTypes(EnumSet.of(LinkifyTextView.LinkifyType.HASH));
        holder.hashTextView.setLinkTextColor(Colors.getColor());
        holder.hashTextView.setText(getItem(position), TextView.BufferType.SPANNABLE);
        holder.hashTextView.setTypeface(Fonts.helveticaNeue);
        return row;
    }

    public void setListHashes(List<String> listHashes) {
        // The caller's list object is stored as is, so later changes to it show up after the next
        // refresh.
        this.listHashes = listHashes;
        notifyDataSetChanged();
    }

    static class ViewHolder {
        LinkifyTextView hashTextView;
    }
}
