/*
 * Friend row for message lists, made of an image, a name and a check mark. The constructor
 * inflates the layout into this RelativeLayout and caches the children, but only when an inflater
 * was obtained. bindData sets the picture, the check mark and a display name built from the first
 * and last name, then posts a resize of the name view.
 */
package me.zensanex.activity.chat.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import me.zensanex.R;
import me.zensanex.activity.views.urlimageview.URLImageView;
import me.zensanex.api.userProfile.ZensanexUserProfile;
import me.zensanex.core.Fonts;
import me.zensanex.core.ScreenUtils;

public class MessageFriendsView extends RelativeLayout
{

    private URLImageView messageImage;
    private ImageView checkedImage;
    private TextView name;

    public MessageFriendsView(Context c)
    {
        super(c);
        LayoutInflater inflater = LayoutInflater.from(c);
        if (inflater != null)
        {
            inflater.inflate(R.layout.message_friend_list_item, this);
            messageImage = (URLImageView) findViewById(R.id.messagesImage);
            checkedImage = (ImageView) findViewById(R.id.message_is_checked);
            name = (TextView) findViewById(R.id.messagesName);
            name.setTypeface(Fonts.helveticaNeueBold);
        }
    }

    public void bindData(boolean isChecked, ZensanexUserProfile userProfile)
    {
        // An empty image URL falls back to the bundled grey avatar instead of starting a load.
        if (!userProfile.getProfileImage().isEmpty())
        {
            messageImage.loadBitmapFromURL(userProfile.getProfileImage());
        }
        else
        {
            messageImage.setImageResource(R.drawable.avatar_default_grey_small);
        }
        if (isChecked)
        {
            checkedImage.setVisibility(View.VISIBLE);
        }
        else
        {
            // GONE, unlike INVISIBLE, frees the check mark's space in the layout.
            checkedImage.setVisibility(View.GONE);
        }
        // Both parts give "Ann Lee", only a first name gives "Ann", and only a last name gives
        // "Lee". If both are empty the text is not touched and keeps whatever it showed before.
        if (!userProfile.getFirstName().isEmpty() && !userProfile.getLastName().isEmpty())
        {
            name.setText(userProfile.getFirstName() + " " + userProfile.getLastName());
        }
        else if (!userProfile.getFirstName().isEmpty())
        {
            name.setText(userProfile.getFirstName());
        }
        else if (!userProfile.getLastName().isEmpty())
        {
            name.setText(userProfile.getLastName());
        }
        // Posted to the view's message queue, so the height adjustment runs after bindData returns
        // and sees the text just set.
        post(new Runnable()
        {
            @Override
            public void run()
            {
                ScreenUtils.wrapContentHeight(name, 0, 1);
            }
        });
    }
}
