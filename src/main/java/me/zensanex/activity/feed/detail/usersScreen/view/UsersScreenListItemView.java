/*
 * A row view for a list of users. The constructor inflates the layout, styles both buttons and
 * builds two name color schemes. bind() stores a user and refreshes the name, the avatar, the
 * button visibility and the name color from that user's friend, pending and celebrity flags. Taps
 * on either button go to the delegate set through setDelegate, but only while the progress bar is
 * hidden. setProgressVisibility blanks the button labels while a request runs and rebuilds the
 * buttons from the bound user once the bar is hidden again.
 */
package me.zensanex.activity.feed.detail.usersScreen.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import me.zensanex.R;
import me.zensanex.activity.fragment.listeners.UserNameClickListener;
import me.zensanex.activity.views.urlimageview.RoundedProgressWebImageView;
import me.zensanex.api.stream.ZensanexPostUser;
import me.zensanex.core.Colors;
import me.zensanex.core.Fonts;
import me.zensanex.core.ScreenUtils;

public class UsersScreenListItemView extends RelativeLayout {
    private RoundedProgressWebImageView userView;
    private TextView textView;
    private ZensanexPostUser user;
    private Button messageButton, friendButton;
    private ProgressBar progressBar;
    private UsersScreenListItemViewDelegate delegate;
    private ColorStateList defaultColorStateList;
    private ColorStateList celebrityColorStateList;

    public UsersScreenListItemView(Context context) {
        super(context);
        LayoutInflater inflater = LayoutInflater.from(context);

        if (context != null) {
            inflater.inflate(layoutId(), this);

            userView = (RoundedProgressWebImageView) findViewById(R.id.userView);
            textView = (TextView) findViewById(R.id.textView);
            messageButton = (Button) findViewById(R.id.messageButton);
            friendButton = (Button) findViewById(R.id.friendButton);
            progressBar = (ProgressBar) findViewById(R.id.progressBar);

            // Clicks are ignored while a request is in progress
            View.OnClickListener onButtonClickListner = new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(progressBar.getVisibility() != View.VISIBLE) {
                        if (delegate != null && user != null) {
                            if (user.isMyFriend() && user.isPendingFriendRequest()) {
                                delegate.onChatButtonClick(UsersScreenListItemView.this, user);
                            } else if (!user.isMyFriend() && !user.isPendingFriendRequest()) {
                                delegate.onAddButtonClick(UsersScreenListItemView.this, user);
                            }
                        }
                    }
                }
            };
            messageButton.setText(getResources().getString(R.string.users_screen_message));
            messageButton.setBackgroundDrawable(Colors.getDiagonalGradient(getResources().getColor(R.color.users_screen_message_button_bg), getResources().getColor(R.color.users_screen_message_button_bg), ScreenUtils.getDP(getContext(), 6)));
            messageButton.setTypeface(Fonts.helveticaNeue);
            messageButton.setOnClickListener(onButtonClickListner);

            friendButton.setText(getResources().getString(R.string.users_screen_add));
            friendButton.setBackgroundDrawable(Colors.getDiagonalGradient(Colors.getColor(), Colors.getEndGradientColor(), ScreenUtils.getDP(getContext(), 6)));
            friendButton.setTypeface(Fonts.helveticaNeue);
            friendButton.setOnClickListener(onButtonClickListner);

            textView.setTypeface(Fonts.helveticaNeue);
            textView.setClickable(true);
            userView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            userView.setCornerRadius(ScreenUtils.getDP(context, 21));
        }
        // ColorStateList uses the first state set that matches, so the pressed entry must come
        // before the enabled one. A pressed, enabled name shows LTGRAY, and an enabled name that
        // is not pressed shows the second color. Both lists share this states array, so the colors
        // arrays must keep the same order and length.
        int[][] states = new int[][]{
                new int[]{android.R.attr.state_pressed},
                new int[]{android.R.attr.state_enabled}
        };

        int[] colors = new int[]{
                Color.LTGRAY,
                (Color.BLACK)
        };

        this.defaultColorStateList = new ColorStateList(states, colors);

        int[] colorsCele = new int[]{
                Color.LTGRAY,
                Colors.getColor()
        };

        this.celebrityColorStateList = new ColorStateList(states, colorsCele);
    }

    /**
     * A null user clears the stored user, so later button taps are ignored. It leaves the name,
     * avatar and buttons showing whatever the previous bind set.
     */
    public void bind(final ZensanexPostUser user) {
        this.user = user;
        if (user != null) {
            textView.setText(user.fullname());

            // One listener serves both the name and the avatar, so a tap on either opens the same
            // user.
            UserNameClickListener clickListener = new UserNameClickListener(user.getId(), user.getRoles());
            textView.setOnClickListener(clickListener);
            userView.setOnClickListener(clickListener);

            userView.setIsAvatar(true);
            userView.setDefaultResource(R.drawable.avatar_default_grey);
            userView.setUrl(user.getImageUrl());

            updateButtons();
            applyScheme();
        }
    }

    /**
     * Pending is checked first, so a pending user who is also a friend gets the grey pending
     * label. A friend who is not pending gets no buttons at all. The pending and add branches set
     * the friend button label again, and this is what restores it after setProgressVisibility
     * cleared it. The method reads the user's flags, so it needs a non-null bound user.
     */
    private void updateButtons() {
        if (user.isPendingFriendRequest()) {
            friendButton.setText(getResources().getString(R.string.users_screen_pending));
            friendButton.setVisibility(VISIBLE);
            messageButton.setVisibility(INVISIBLE);
            friendButton.setBackgroundDrawable(Colors.getDiagonalGradient(Color.parseColor("#BDC6CC"), Color.parseColor("#BDC6CC"), ScreenUtils.getDP(getContext(), 6)));
        } else if (user.isMyFriend()) {
            friendButton.setVisibility(INVISIBLE);
            messageButton.setVisibility(INVISIBLE);
        } else if (!user.isPendingFriendRequest() && !user.isMyFriend()) {
            friendButton.setText(getResources().getString(R.string.users_screen_add));
            friendButton.setVisibility(VISIBLE);
            messageButton.setVisibility(INVISIBLE);
            friendButton.setBackgroundDrawable(Colors.getDiagonalGradient(Color.parseColor("#3DE285"), Color.parseColor("#3DE285"), ScreenUtils.getDP(getContext(), 6)));
        } else {
            friendButton.setVisibility(INVISIBLE);
            messageButton.setVisibility(VISIBLE);
        }
    }

    private void applyScheme() {
        ColorStateList colorStateList;
        // Both branches set the same 21dp corner radius; only the border and the name colors
        // differ. A width of 0 and color 0 remove the celebrity border when a recycled row is
        // bound to an ordinary user.
        if (user.isCelebrity()) {
            colorStateList = celebrityColorStateList;
            userView.setBorderWidth(ScreenUtils.getDP(getContext(), 2));
            userView.setBorderColor(Colors.getColor());
            userView.setCornerRadius(ScreenUtils.getDP(getContext(), 21));
        } else {
            colorStateList = defaultColorStateList;
            userView.setBorderWidth(0.0f);
            userView.setBorderColor(0);
            userView.setCornerRadius(ScreenUtils.getDP(getContext(), 21));
        }
        textView.setTextColor(colorStateList);
    }

    /**
     * This is called from the constructor, before a subclass's own fields are initialized. An
     * override must therefore not rely on them, and its layout must contain every id the
     * constructor casts.
     */
    protected int layoutId() {
        return R.layout.challenge_users_screen_list_item_view;
    }

    public void setDelegate(UsersScreenListItemViewDelegate delegate) {
        this.delegate = delegate;
    }

    /**
     * The argument is a View visibility constant. VISIBLE, or any other value that is neither
     * INVISIBLE nor GONE, blanks both labels. INVISIBLE or GONE calls updateButtons, which needs a
     * non-null user from bind.
     */
    public void setProgressVisibility(int isProgressVisible) {
        progressBar.setVisibility(isProgressVisible);
        if (isProgressVisible != View.INVISIBLE && isProgressVisible != View.GONE) {
            messageButton.setText(null);
            friendButton.setText(null);
        } else {
            updateButtons();
        }
    }
}
