/*
 * Supplies hub entries to a grid from its own copy of the given hubs. For each position it
 * inflates a new item view or reuses one, then shows the hub thumbnail or a default grey avatar,
 * and the hub name in the hub's own colour. A view holder stored in each item view's tag saves the
 * child lookups when views are recycled.
 */
package me.zensanex.activity.intro.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import me.zensanex.R;
import me.zensanex.api.hub.ZensanexHub;
import me.zensanex.core.ApplicationLoader;
import me.zensanex.core.Fonts;
import me.zensanex.core.Utils;
import me.zensanex.core.thread.ZensanexThreadMedia;

public class SelectHubAdapter extends BaseAdapter {
    private static String TAG = SelectHubAdapter.class.getSimpleName();

    /**
     * Starts empty and stays empty when the constructor gets null, so getCount then returns 0.
     */
    private List<ZensanexHub> list = new ArrayList<>();
    private Context context;

    public SelectHubAdapter(Context context, List<ZensanexHub> list) {
        this.context = context;
        if (list != null) {
            this.list.addAll(list);
        }
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public ZensanexHub getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so it names the slot in the grid rather than a particular
        // hub.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ZensanexHub hub = getItem(position);
        SelectHubViewHolder viewHolder;
        // convertView is null only when the grid has no recycled view to offer; only then is the
        // layout inflated, the holder built and stored in the tag. The typeface is set once here
        // because a reused view keeps it.
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.select_hub_item_layout, null);

            viewHolder = new SelectHubViewHolder();

            viewHolder.hubImageView = (ImageView) convertView.findViewById(R.id.hubImage);
            viewHolder.hubNameTextView = (TextView) convertView.findViewById(R.id.hubName);

            viewHolder.hubNameTextView.setTypeface(Fonts.helveticaNeue);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (SelectHubViewHolder) convertView.getTag();
        }

        // An empty thumbnail URL shows the default avatar instead; setting it explicitly also
        // replaces any image left over from a recycled view.
        if (!Utils.isEmpty(hub.getThumbnailUrl())) {
            ZensanexThreadMedia.downloadResizedImage(ApplicationLoader.getInstance().getImageLoader(), hub.getThumbnailUrl(), viewHolder.hubImageView, false, null);
        } else {
            viewHolder.hubImageView.setImageDrawable(context.getResources().getDrawable(R.drawable.avatar_default_grey));
        }

        viewHolder.hubNameTextView.setText(hub.getName());
        // Color.parseColor expects a string such as "#FF0000" (red) and throws
        // IllegalArgumentException for text it cannot parse.
        viewHolder.hubNameTextView.setTextColor(Color.parseColor(hub.getColor()));

        return convertView;
    }

    /**
     * Inner holder for the two child views of one grid item, kept in that item view's tag.
     */
    private class SelectHubViewHolder {
        public ImageView hubImageView;
        public TextView hubNameTextView;
    }
}
