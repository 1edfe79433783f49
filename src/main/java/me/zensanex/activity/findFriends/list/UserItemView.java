/*
 * One list row with a rounded avatar, a name and a text action button, filled from a suggested
 * user, a SocialUser or a user profile through the matching bindData overload. Adapters recycle
 * rows, so each bind first resets what an earlier bind may have changed, such as the button's text
 * size and colour, and then applies the new state. A tap on the action button reaches the
 * UserItemActionListener with this row and the button, and the listener can read getUserId,
 * getType, getPosition and getUserData. For direct contact rows the avatar is loaded from the
 * device contacts on a background task, and the image's tag decides whether a late result still
 * belongs to this row.
 */
package me.zensanex.activity.findFriends.list;

import android.content.Context;
import android.content.res.ColorStateList;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.provider.ContactsContract;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.EnumSet;

import me.zensanex.R;
import me.zensanex.activity.fragment.listeners.UserNameClickListener;
import me.zensanex.activity.views.sectionlistview.model.IndexPath;
import me.zensanex.activity.views.sectionlistview.view.SectionListCellView;
import me.zensanex.activity.views.urlimageview.RoundedProgressWebImageView;
import me.zensanex.api.stream.ZensanexPostSuggestedUser;
import me.zensanex.api.userProfile.ZensanexUserProfile;
import me.zensanex.api.userProfile.UserRole;
import me.zensanex.core.Colors;
import me.zensanex.core.Fonts;
import me.zensanex.core.ScreenUtils;

/**
 * User view item layout
 */
public class UserItemView extends SectionListCellView {

    private RoundedProgressWebImageView img;
    private TextView name;
    private TextView textActionButton;
    private Context activity;

    /**
     * Set by every bindData overload and read back by the action listener.
     */
    private String userId;
    /**
     * Phone number or email of a direct contact. Only the DIRECT_SMS and DIRECT_EMAIL branches of
     * bindData(SocialUser) write it.
     */
    private String userData;
    private int type;
    /**
     * Set by the adapter after binding, not by any bindData.
     */
    private int position;
    private UserItemActionListener userItemActionListener;

    /**
     * Rounded background whose colour is later replaced by colour filters for the add, pending,
     * invite and message states.
     */
    private Drawable addBg;
    private ColorStateList defaultColorStateList;
    private ColorStateList celebrityColorStateList;
    /**
     * Taken from the inflated layout so each bind can undo the 13sp size and grey colour that
     * direct contact rows apply.
     */
    private float defaultActionTextSize;
    private ColorStateList defaultActionTextColors;

    public UserItemView(Context context, IndexPath indexPath) {
        super(context, indexPath);
        activity = context;
        LayoutInflater l = LayoutInflater.from(context);
        // Without an inflater, none of the child views exist and these fields stay null.
        if (l != null) {
            l.inflate(R.layout.find_friends_suggested_users_item, this);
            img = (RoundedProgressWebImageView) this.findViewById(R.id.imageFriend);
            name = (TextView) this.findViewById(R.id.friendsName);
            name.setTypeface(Fonts.helveticaNeue);
            textActionButton = (TextView) this.findViewById(R.id.textActionButton);
            textActionButton.setTypeface(Fonts.helveticaNeue);
            defaultActionTextSize = textActionButton.getTextSize();
            defaultActionTextColors = textActionButton.getTextColors();
            // The listener field already holds its value here, even though it is declared further
            // down, because field initializers run before the constructor body.
            textActionButton.setOnClickListener(onActionButtonClickListener);
            addBg = Colors.getRounRect(ScreenUtils.dp(5), getResources().getColor(R.color.find_friends_add_action_button), 0, 0);
            textActionButton.setBackgroundDrawable(addBg);
        }
        // A ColorStateList uses the first entry whose states match, so pressed must come before
        // enabled. A pressed name turns light grey; otherwise it is black, or the
        // Colors.getColor() colour for celebrities.
        int[][] states = new int[][] {
                new int[] { android.R.attr.state_pressed },
                new int[] { android.R.attr.state_enabled }
        };

        int[] colors = new int[] {
                Color.LTGRAY,
                Color.BLACK
        };

        defaultColorStateList = new ColorStateList(states, colors);


        colors = new int[] {
                Color.LTGRAY,
                Colors.getColor()
        };
        celebrityColorStateList = new ColorStateList(states, colors);

    }

    /**
     * The last suggested user bound. applyScheme reads it, so it must be set before that call.
     */
    private ZensanexPostSuggestedUser mUser;
    public void bindData(ZensanexPostSuggestedUser u) {
        mUser = u;
        if (u != null) {
            if (u.getRoles() != null) {
                // Only when roles exist. Otherwise the click listeners are cleared.
                UserNameClickListener listener = new UserNameClickListener(u.getId(), mUser.isCelebrity() ? EnumSet.of(UserRole.ERoleType.CELEBRITY) : EnumSet.of(UserRole.ERoleType.DEFAULT));
                name.setOnClickListener(listener);
                img.setOnClickListener(listener);
            } else {
                name.setOnClickListener(null);
                img.setOnClickListener(null);
            }
            // Missing name parts become empty strings. For example, first name "Ann" with no last
            // name shows "Ann ".
            name.setText((u.getFirstName() == null ? "" : u.getFirstName()) + " " + (u.getLastName() == null ? "" : u.getLastName()));
            userId = u.getId();
            img.setIsAvatar(true);
            img.setDefaultResource(R.drawable.avatar_default_grey);
            img.setUrl(u.getUrl());
            // Restores the text size and colours that a direct contact binding may have left on
            // this recycled view.
            textActionButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, defaultActionTextSize);
            textActionButton.setTextColor(defaultActionTextColors);
            // Shows Pending when the user is already subscribed or an invite was sent; otherwise
            // shows the clickable Add button.
            if (u.isSubscribed() | u.isSendInvite()) {
                setActionButtonPending();
            } else {
                setActionButtonAdd();
            }
            // The action listener always sees suggested users as ZENSANEX rows.
            type = SocialUser.ZENSANEX;
            applyScheme();
        }
    }

    public void bindData(SocialUser u) {
        if (u != null) {
            // The name is shown with a leading space.
            name.setText(" " + u.getUserName());
            userId = u.getId();
            type = u.getType();
            // The button text, size and colour are reset before the switch so each branch starts
            // from the layout defaults.
            textActionButton.setText("");
            textActionButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, defaultActionTextSize);
            textActionButton.setTextColor(defaultActionTextColors);
            // ZENSANEX rows get Add or Pending. DIRECT_SMS and DIRECT_EMAIL get a grey send label
            // and a contact photo. Every other code, including FACEBOOK, TWITTER and GMAIL, gets
            // Invite or Pending.
            switch (u.getType()) {
                case SocialUser.ZENSANEX :
                    img.setIsAvatar(true);
                    img.setDefaultResource(R.drawable.avatar_default_grey);
                    img.setUrl(u.getImgUrl());
                    if (u.isInvited()) {
                        setActionButtonPending();
                    } else {
                        setActionButtonAdd();
                    }
                    break;
                case SocialUser.DIRECT_SMS :
                    // The placeholder and the contact id tag are set before the task starts. If
                    // the row is rebound to another contact before the result arrives, the tag
                    // check fails and the late bitmap is dropped.
                    img.setImageDrawable(getResources().getDrawable(R.drawable.avatar_default_grey_small));
                    img.setTag(u.getIdForPic());
                    new ContactThumbnailTask(img,u.getIdForPic()).execute();
                    textActionButton.setText(getContext().getString(R.string.find_friends_send_text));
                    textActionButton.setTextColor(Color.GRAY);
                    userData = u.getPhoneNumber();
                    break;
                case SocialUser.DIRECT_EMAIL :
                    img.setImageDrawable(getResources().getDrawable(R.drawable.avatar_default_grey_small));
                    img.setTag(u.getIdForPic());
                    new ContactThumbnailTask(img,u.getIdForPic()).execute();
                    textActionButton.setText(getContext().getString(R.string.find_friends_send_email));
                    // Smaller than the default text size. The next bind restores
                    // defaultActionTextSize.
                    textActionButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
                    textActionButton.setTextColor(Color.GRAY);
                    userData = u.getEmail();
                    break;
                default:
                    img.setIsAvatar(true);
                    img.setDefaultResource(R.drawable.avatar_default_grey);
                    img.setUrl(u.getImgUrl());
                    if (u.isInvited()) {
                        setActionButtonInvited();
                    } else {
                        setActionButtonInvite();
                    }
                    break;
            }
        }
    }

    /**
     * Celebrities get a 2dp border in the Colors.getColor() colour and a 21dp corner radius;
     * others get no border and a 6dp radius. This is called only from the suggested-user bind,
     * after mUser is set.
     */
    private void applyScheme() {
        ColorStateList c;
        if (mUser.isCelebrity()) {
            c = celebrityColorStateList;
                img.setBorderWidth(ScreenUtils.getDP(getContext(), 2));
                img.setBorderColor(Colors.getColor());
                img.setCornerRadius(ScreenUtils.getDP(getContext(), 21));
        } else {
            c = defaultColorStateList;
                img.setBorderWidth(0);
                img.setBorderColor(0);
                img.setCornerRadius(ScreenUtils.getDP(getContext(), 6));
        }
        name.setTextColor(c);
    }

    /**
     * Turns the button into a message button. This bind does not reset text size, colour or
     * clickability. When roles are null, the name and image keep whatever click listeners they had
     * before.
     */
    public void bindData(ZensanexUserProfile u) {
        userId = u.getId();
        type = SocialUser.ZENSANEX;
        textActionButton.setText(getContext().getString(R.string.friend_message));
        textActionButton.getBackground().setColorFilter(getResources().getColor(R.color.friends_message_button_color), PorterDuff.Mode.SRC);
        img.setIsAvatar(true);
        img.setDefaultResource(R.drawable.avatar_default_grey);
        img.setUrl(u.getProfileImage());
        name.setText(u.getName());
        if (u.getRoles() != null) {
            UserNameClickListener listener = new UserNameClickListener(u.getId(), u.getRoles());
            name.setOnClickListener(listener);
            img.setOnClickListener(listener);
        }
    }

    /**
     * Pending and invited look the same: pending text, pending colour, and the button stops taking
     * clicks.
     */
    public void setActionButtonPending() {
        textActionButton.setText(getContext().getString(R.string.find_friends_pending));
        textActionButton.getBackground().setColorFilter(getResources().getColor(R.color.find_friends_pending_action_button), PorterDuff.Mode.SRC);
        // While the button is not clickable, onActionButtonClickListener does not fire. A later
        // Add or Invite bind makes it clickable again.
        textActionButton.setClickable(false);
    }

    public void setActionButtonAdd() {
        textActionButton.setText(getContext().getString(R.string.find_friends_add));
        textActionButton.getBackground().setColorFilter(getResources().getColor(R.color.find_friends_add_action_button), PorterDuff.Mode.SRC);
        textActionButton.setClickable(true);
    }

    public void setActionButtonInvite() {
        textActionButton.setText(getResources().getString(R.string.find_friends_invite));
        textActionButton.getBackground().setColorFilter(getResources().getColor(R.color.find_friends_invite_action_button), PorterDuff.Mode.SRC);
        textActionButton.setClickable(true);
    }

    public void setActionButtonInvited() {
        textActionButton.setText(getContext().getString(R.string.find_friends_pending));
        textActionButton.getBackground().setColorFilter(getResources().getColor(R.color.find_friends_pending_action_button), PorterDuff.Mode.SRC);
        textActionButton.setClickable(false);
    }

    /**
     * Stored rather than attached to the button. The button's own listener forwards to whatever is
     * stored at the time of the tap, so rebinding a recycled row can replace it.
     */
    public void setOnActionButtonClickListener(UserItemActionListener onClickListener) {
        this.userItemActionListener = onClickListener;
    }

    private View.OnClickListener onActionButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (userItemActionListener != null) {
                userItemActionListener.onClick(UserItemView.this, textActionButton);
            }
        }
    };

    /**
     * Loads a contact's photo off the main thread. It shows the photo on the given image only if
     * that image is still tagged with the same contact id.
     */
    private class ContactThumbnailTask extends AsyncTask<Void, Void, Bitmap> {

        private ImageView imageView;
        private int id;

        public ContactThumbnailTask(ImageView imageView, int id) {
            this.imageView = imageView;
            this.id = id;
        }

        @Override
        protected Bitmap doInBackground(Void... voids) {
            Bitmap photo = null;
            String [] projection = new String[] {ContactsContract.Contacts.PHOTO_ID};
            // First query: the PHOTO_ID of the contact whose _ID equals id. It returns no row when
            // there is no such contact.
            Cursor c = getContext().getContentResolver().query(ContactsContract.Contacts.CONTENT_URI, projection, ContactsContract.Contacts._ID+"=?", new String[]{String.valueOf(id)}, null);
            if (c.moveToFirst()) {
                String photo_id = c.getString(c.getColumnIndex(ContactsContract.Contacts.PHOTO_ID));
                if (photo_id != null) {
                    // Second query: the photo blob from the data row with that id. If either query
                    // finds nothing, photo stays null.
                    Cursor photoCur = getContext().getContentResolver().query(ContactsContract.Data.CONTENT_URI, new String[]{ContactsContract.CommonDataKinds.Photo.PHOTO}, ContactsContract.Data._ID+"=?", new String[]{photo_id}, null);
                    if (photoCur.moveToFirst()) {
                        byte [] data = photoCur.getBlob(photoCur.getColumnIndex(ContactsContract.CommonDataKinds.Photo.PHOTO));
                        photo = BitmapFactory.decodeByteArray(data,0,data.length);
                    }
                    photoCur.close();
                }
            }
            c.close();
            return photo;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            // bindData set the tag to the boxed int id, so this compares it with
            // Integer.valueOf(id). A null bitmap leaves the placeholder in place.
            if (this.imageView != null && bitmap != null && Integer.valueOf(id).equals(this.imageView.getTag())) {
                this.imageView.setImageBitmap(bitmap);
            }
        }
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public String getUserId() {
        return userId;
    }

    public String getUserData() { return userData; }
}
