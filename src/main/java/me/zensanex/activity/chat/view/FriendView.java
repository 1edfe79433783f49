/*
 * Row view for a sectioned list that shows one friend's name, profile picture and an accessory
 * marker for selection. The constructor inflates the layout into this view and caches the three
 * child views. bindData then fills them from a profile and a selected flag, and can be called
 * again to rebind the same row.
 */
package me.zensanex.activity.chat.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import me.zensanex.R;
import me.zensanex.activity.views.sectionlistview.model.IndexPath;
import me.zensanex.activity.views.sectionlistview.view.SectionListCellView;
import me.zensanex.activity.views.urlimageview.URLImageView;
import me.zensanex.api.userProfile.ZensanexUserProfile;
import me.zensanex.core.Fonts;

public class FriendView extends SectionListCellView {
    TextView nameTextView;
    URLImageView userImageView;
    View accessoryView;

    public FriendView(Context context, IndexPath indexPath) {
        super(context, indexPath);

        LayoutInflater inflater = LayoutInflater.from(context);
        if (inflater != null)
            inflater.inflate(R.layout.chat_create_chat_friend_layout, this);

        nameTextView = (TextView) findViewById(R.id.chat_user_name_text_view);
        nameTextView.setTypeface(Fonts.helveticaNeueLight);
        userImageView = (URLImageView) findViewById(R.id.chat_user_image_view);
        accessoryView = findViewById(R.id.accessory_view);
    }

    public void bindData(ZensanexUserProfile zensanexFriend,
            boolean selected)
    {
        // A null profile leaves the row exactly as it was. The accessory uses INVISIBLE rather
        // than GONE, so it keeps its layout space when the row is not selected.
        if (zensanexFriend != null) {
            nameTextView.setText(zensanexFriend.getName());
            userImageView.loadBitmapFromURL(zensanexFriend.getProfileImage());
            accessoryView.setVisibility(selected ? View.VISIBLE : View.INVISIBLE);
        }
    }
}
