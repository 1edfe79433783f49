/*
 * A list row that inflates its own layout and shows one post type as an icon beside a black title
 * in the Helvetica Neue font. loadData reads both values from the parallel TITLE and IMAGE arrays
 * with the same index, so the two arrays must keep the same order and length.
 */
package me.zensanex.activity.adminold;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import me.zensanex.R;
import me.zensanex.core.Fonts;

public class AdminItemTypePost extends RelativeLayout {
    private ImageView itemIcon;
    private TextView itemTitle;
    public static final int[] TITLE = {R.string.admin_photo, R.string.admin_video, R.string.admin_text, R.string.admin_poll,
            R.string.admin_trivia, R.string.admin_prediction};
    /**
     * The last three types (poll, trivia, prediction) share one icon.
     */
    public static final int[] IMAGE = {R.drawable.ico_admin_photo, R.drawable.ico_admin_video, R.drawable.ico_admin_text,
            R.drawable.ico_admin_bites, R.drawable.ico_admin_bites, R.drawable.ico_admin_bites};

    public AdminItemTypePost(Context c) {
        super(c);
        LayoutInflater inflater = LayoutInflater.from(c);
        if (inflater != null) {
            inflater.inflate(R.layout.admin_item_type_post, this);
            itemIcon = (ImageView) findViewById(R.id.itemImage);
            itemTitle = (TextView) findViewById(R.id.itemTitle);
            itemTitle.setTypeface(Fonts.helveticaNeue);
            itemTitle.setTextColor(Color.BLACK);
        }
    }

    /**
     * index must be 0 to 5, or the array lookup throws ArrayIndexOutOfBoundsException. If the
     * constructor got no inflater, itemIcon is still null and this call throws.
     */
    public void loadData(int index) {
        itemIcon.setImageResource(IMAGE[index]);
        itemTitle.setText(getContext().getString(TITLE[index]));
    }
}
