/*
 * Renders one row of a follow list: avatar, full name, @username, a star badge and a
 * follow/unfollow button that is swapped for a spinner while a request for that user is pending.
 * bindData fills the row from a UserInterface. It consults ProfileController to hide the button on
 * the user's own row and UserFollowing to choose between spinner and button, then sets the button
 * icon and colour scheme. Button taps go to a FollowerViewDelegate, which gets the row back and
 * can call getUser, startAnimating, stopAnimating and changeButton.
 */
package me.zensanex.activity.followers.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.EnumSet;

import me.zensanex.R;
import me.zensanex.activity.followers.handler.UserFollowing;
import me.zensanex.activity.fragment.listeners.UserNameClickListener;
import me.zensanex.activity.views.urlimageview.RoundedProgressWebImageView;
import me.zensanex.api.UserInterface;
import me.zensanex.api.userProfile.ZensanexUserProfile;
import me.zensanex.api.userProfile.UserRole;
import me.zensanex.core.Colors;
import me.zensanex.core.Fonts;
import me.zensanex.core.ScreenUtils;
import me.zensanex.core.Utils;
import me.zensanex.core.controller.ProfileController;
import me.zensanex.core.util.AppUtil;

public class FollowerView extends RelativeLayout {

    private RelativeLayout container;
    private RoundedProgressWebImageView userView;
    private TextView userFullNameView;
    private TextView userNameView;
    private ProgressBar progressBar;
    private ImageButton actionButton;
    private ImageView starView;

    /**
     * Profile of the current row; it is null until bindData runs, and taps are ignored while it or
     * the delegate is null.
     */
    private UserInterface mUserProfile;
    private FollowerViewDelegate mDelegate;

    /**
     * The default lists are built once in the constructor; the celebrity list is rebuilt on each
     * bind because its colour depends on the user.
     */
    private ColorStateList celebrityColorStateList;
    private ColorStateList defaultColorStateList;
    private ColorStateList defaultUsernameColorStateList;

    public FollowerView(Context c) {
        super(c);


        LayoutInflater inflater = LayoutInflater.from(c);
        // All child lookups depend on the inflater; if none is returned, the child fields stay
        // null.
        if (inflater != null) {
            inflater.inflate(R.layout.friends_list_item, this);

            container = (RelativeLayout) findViewById(R.id.front);
            userView = (RoundedProgressWebImageView) findViewById(R.id.friendsImage);
            userFullNameView = (TextView) findViewById(R.id.friendsName);
            userFullNameView.setTypeface(Fonts.helveticaNeue);
            userNameView = (TextView) findViewById(R.id.userName);
            userNameView.setTypeface(Fonts.helveticaNeue);
            progressBar = (ProgressBar) findViewById(R.id.progressBar);
            starView = (ImageView) findViewById(R.id.star_view);
            starView.setVisibility(INVISIBLE);
            progressBar.getIndeterminateDrawable().setColorFilter(Colors.getColorFilter());
            actionButton = (ImageButton) findViewById(R.id.actionButton);
            actionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mUserProfile != null && mDelegate != null) {
                        mDelegate.onAddClick(FollowerView.this);
                    }
                }
            });
        }
        // ColorStateList uses the first state that matches, so pressed is listed first: a pressed
        // row shows light grey and any other enabled row shows the resource colour.
        int[][] states = new int[][]{
                new int[]{android.R.attr.state_pressed},
                new int[]{android.R.attr.state_enabled}
        };
        defaultColorStateList = new ColorStateList(states, new int[]{Color.LTGRAY, getResources().getColor(R.color.friend_cell_text_color)});
        defaultUsernameColorStateList = new ColorStateList(states, new int[]{Color.LTGRAY, getResources().getColor(R.color.friend_cell_username_text_color)});
    }

    public void bindData(UserInterface userProfile) {
        mUserProfile = userProfile;
        if (userProfile != null) {
            ZensanexUserProfile myProfile = ProfileController.sharedInstance().getProfile();
            // On the own row both controls are GONE; the other branches make one control visible
            // and the other invisible, so each bind overwrites whatever a reused row showed
            // before.
            if (myProfile != null && myProfile.getId().equals(userProfile.getId())) {
                progressBar.setVisibility(GONE);
                actionButton.setVisibility(GONE);
            } else if (UserFollowing.isAddingFriend(userProfile.getId())) {
                startAnimating();
            } else {
                stopAnimating();
            }

            userView.setIsAvatar(true);
            userView.setDefaultResource(R.drawable.avatar_default_grey);
            userView.setUrl(userProfile.getProfileImage());

            userFullNameView.setText(userProfile.getFullName());
            userNameView.setText("@" + userProfile.getUsername());

            // Name, username and avatar share one listener built from the user ID and a single
            // role: CELEBRITY for celebrities, DEFAULT otherwise.
            UserNameClickListener userNameClickListener = new UserNameClickListener(mUserProfile.getId(), (mUserProfile.isCelebrity() ? EnumSet.of(UserRole.ERoleType.CELEBRITY) :
                    EnumSet.of(UserRole.ERoleType.DEFAULT)));
            userFullNameView.setOnClickListener(userNameClickListener);
            userNameView.setOnClickListener(userNameClickListener);
            userView.setOnClickListener(userNameClickListener);

            // Both calls read mUserProfile, so they must run after it is assigned.
            changeButton();
            applyScheme();
        }
    }

    public void setDelegate(FollowerViewDelegate delegate) {
        mDelegate = delegate;
    }

    public UserInterface getUser() {
        return mUserProfile;
    }

    /**
     * INVISIBLE rather than GONE keeps the button's space in the layout while the spinner shows.
     */
    public void startAnimating() {
        progressBar.setVisibility(VISIBLE);
        actionButton.setVisibility(INVISIBLE);
    }

    public void stopAnimating() {
        progressBar.setVisibility(INVISIBLE);
        actionButton.setVisibility(VISIBLE);
    }

    /**
     * A followed user shows the unfollow icon, and an unfollowed one the follow icon; a profile
     * must already be bound.
     */
    public void changeButton() {
        if (mUserProfile.isFollow()) {
            actionButton.setImageDrawable(getResources().getDrawable(R.drawable.friend_unfollow));
        } else {
            actionButton.setImageDrawable(getResources().getDrawable(R.drawable.friend_follow));
        }
    }

    private void applyScheme() {
        if (mUserProfile != null) {
            // Padding is read before the background changes and reapplied at the end, because
            // setting a background drawable can replace the view's padding with the drawable's.
            int paddingLR = container.getPaddingLeft();
            int paddingTB = container.getPaddingTop();
            if (mUserProfile.isCelebrity()) {
                int[][] states = new int[][]{
                        new int[]{android.R.attr.state_pressed},
                        new int[]{android.R.attr.state_enabled}
                };

                Colors.getColor();
                if (!Utils.isEmpty(mUserProfile.getCelebrityColor())) {
                    // Color.parseColor accepts forms such as #RRGGBB or #AARRGGBB and throws
                    // IllegalArgumentException otherwise; an empty value falls back to
                    // Colors.getColor().
                    int celebrityColor = Color.parseColor(mUserProfile.getCelebrityColor());
                    celebrityColorStateList = new ColorStateList(states, new int[]{Color.LTGRAY, celebrityColor});
                } else {
                    celebrityColorStateList = new ColorStateList(states, new int[]{Color.LTGRAY, Colors.getColor()});
                }

                userView.setCornerRadius(ScreenUtils.getDP(getContext(), 18));
                // setBackground exists only from API 16; older devices use setBackgroundDrawable
                // with the same drawable.
                if (AppUtil.hasJellyBean()) {
                    container.setBackground(getResources().getDrawable(R.drawable.friends_list_celebrity_item_background));

                } else {
                    container.setBackgroundDrawable(getResources().getDrawable(R.drawable.friends_list_celebrity_item_background));
                }

                userFullNameView.setTextColor(celebrityColorStateList);
                userNameView.setTextColor(celebrityColorStateList);
                starView.setVisibility(VISIBLE);

            } else {
                if (AppUtil.hasJellyBean()) {
                    container.setBackground(getResources().getDrawable(R.drawable.friends_list_item_backgroud));
                } else {
                    container.setBackgroundDrawable(getResources().getDrawable(R.drawable.friends_list_item_backgroud));
                }

                userFullNameView.setTextColor(defaultColorStateList);
                userNameView.setTextColor(defaultUsernameColorStateList);
                // Non-celebrities get the star only when their role set contains MANAGER; a null
                // role set hides it.
                if (mUserProfile.getRoles() != null && mUserProfile.getRoles().contains(UserRole.ERoleType.MANAGER)) {
                    starView.setVisibility(VISIBLE);
                } else {
                    starView.setVisibility(INVISIBLE);
                }
            }

            container.setPadding(paddingLR, paddingTB, paddingLR, paddingTB);
        }
    }

    public interface FollowerViewDelegate {
        /**
         * Receives the tapped row, so the delegate can read its user and switch its spinner and
         * icon.
         */
        public void onAddClick(FollowerView sender);

    }

}
