/*
 * Builds a feed post header bar entirely in code and refills it for each post. init creates one
 * fixed tree of child views: an avatar, a name line and a subtitle line, a right-hand row with
 * pin, delete and menu, a type icon with a title, and a verified badge. bind sends single posts to
 * bindAuthorData, which shows the author's avatar, name and role, and sends other posts to
 * bindInfoData, which shows a type icon and title. Both paths end in applyColorScheme, which reads
 * the author field that bind has just set and the isFeedType flag. setIsFeedType should therefore
 * be called before bind, so the delete button and the colours follow it.
 */
package me.zensanex.activity.feed.view.bar;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import me.zensanex.R;
import me.zensanex.activity.feed.datasource.DefaultColorScheme;
import me.zensanex.activity.feed.datasource.PostColorScheme;
import me.zensanex.activity.feed.view.FeedPostTextView;
import me.zensanex.activity.fragment.listeners.UserNameClickListener;
import me.zensanex.activity.views.urlimageview.RoundedProgressWebImageView;
import me.zensanex.api.post.ZensanexPost;
import me.zensanex.api.post.ZensanexPostAuthor;
import me.zensanex.api.stream.ZensanexStreamPost;
import me.zensanex.api.userProfile.UserRole;
import me.zensanex.core.Colors;
import me.zensanex.core.Fonts;
import me.zensanex.core.ImageProvider;
import me.zensanex.core.ScreenUtils;
import me.zensanex.core.Utils;
import me.zensanex.core.controller.ProfileController;

/**
 * A RelativeLayout whose children are all created in init. Each bind changes only their
 * visibility, text, listeners and colours, so a reused view has to reset anything an earlier post
 * changed.
 */
public class FeedAuthorView extends RelativeLayout {

    protected LinearLayout containerDelete;
    protected ImageView deletePostView;
    protected ImageView pinnedView;
    protected RelativeLayout contentView;
    protected TextView positionView;
    protected TextView usernameView;
    protected RoundedProgressWebImageView imageView;
    protected ImageView starBackground;
    /**
     * A 2dp transparent anchor in the exact centre. The name sits ABOVE it and the subtitle BELOW
     * it, which splits the two lines around the vertical middle.
     */
    private View centerView;

    public ImageView getDeletePostView() {
        return deletePostView;
    }

    protected ImageView iconView;
    protected TextView textView;
    protected ImageView menuButton;

    /**
     * Set by bind and read later by bindAuthorData and applyColorScheme. If bind gets a null post,
     * it keeps the author from the previous bind.
     */
    protected ZensanexPostAuthor author;
    /**
     * Starts false. It gates the delete button and chooses which colour scheme path
     * applyColorScheme takes. The menu listener reads it at click time, not at bind time.
     */
    private boolean isFeedType;

    public FeedAuthorView(Context context) {
        super(context);
        init(context);
    }

    public FeedAuthorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    protected void init(final Context context) {
        this.setBackgroundColor(Color.TRANSPARENT);
        // The 2dp size is kept just so the anchor takes part in layout; its transparent background
        // keeps it unseen.
        final RelativeLayout.LayoutParams centerParams = new RelativeLayout.LayoutParams(ScreenUtils.dp(2), ScreenUtils.dp(2));
        centerParams.addRule(RelativeLayout.CENTER_IN_PARENT, this.getId());
        centerView = new View(context);
        centerView.setId(150);
        centerView.setLayoutParams(centerParams);
        centerView.setBackgroundResource(R.color.transparent);


        final RelativeLayout.LayoutParams imageViewParams = new RelativeLayout.LayoutParams((int) getResources().getDimension(R.dimen.feed_author_user_view_size),
                (int) getResources().getDimension(R.dimen.feed_author_user_view_size));
        imageViewParams.addRule(RelativeLayout.CENTER_VERTICAL, this.getId());
        imageViewParams.rightMargin = (int) getResources().getDimension(R.dimen.feed_author_user_view_right_margin);
        imageView = new RoundedProgressWebImageView(context);
        // Literal ids let the RelativeLayout rules below find their anchors. containerDelete's
        // ALIGN_TOP rule refers to this avatar by the literal 10, so the two values must change
        // together.
        imageView.setId(10);
        imageView.setLayoutParams(imageViewParams);
        imageView.setCornerRadius((int) getResources().getDimension(R.dimen.feed_author_user_view_radius));
        // The avatar starts with no border; bindAuthorData gives a 2dp white border only to
        // non-community celebrity authors.
        imageView.setBorderWidth(ScreenUtils.getDP(getContext(), 0));

        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView.setClickable(true);
        imageView.setFocusable(false);
        imageView.setFocusableInTouchMode(false);


        // A right-aligned horizontal row whose top lines up with the avatar. It holds pin, delete
        // and menu in that order. The name is laid out LEFT_OF this row, so a long name ellipsizes
        // before it reaches these icons.
        containerDelete = new LinearLayout(getContext());
        containerDelete.setId(1002);
        final LayoutParams containerDeleteParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        containerDeleteParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        containerDeleteParams.addRule(RelativeLayout.ALIGN_TOP, 10);
        containerDelete.setLayoutParams(containerDeleteParams);
        containerDelete.setOrientation(LinearLayout.HORIZONTAL);


        final LinearLayout.LayoutParams deleteViewParams = new LinearLayout.LayoutParams((int) getResources().getDimension(R.dimen.feed_author_delete_button_size),
                (int) getResources().getDimension(R.dimen.feed_author_delete_button_size));
        // Only the left margin separates the delete icon from the pin icon before it; the menu
        // chevron follows with no margin.
        deleteViewParams.rightMargin = 0;
        deleteViewParams.leftMargin = ScreenUtils.dp(10);
        deletePostView = new ImageView(context);
        deletePostView.setLayoutParams(deleteViewParams);
        deletePostView.setId(231);
        deletePostView.setImageDrawable(getResources().getDrawable(R.drawable.btn_delete));

        menuButton = new ImageView(context);
        final LinearLayout.LayoutParams menuLayoutParams = new LinearLayout.LayoutParams((int) getResources().getDimension(R.dimen.feed_author_post_chevron_view_width),
                (int) getResources().getDimension(R.dimen.feed_author_post_chevron_view_height));
        menuButton.setLayoutParams(menuLayoutParams);
        menuButton.setId(234);
        menuButton.setImageDrawable(getResources().getDrawable(R.drawable.post_chevron_small));
        // Hidden at first; bind shows it only for community posts, and bindInfoData hides it
        // again.
        menuButton.setVisibility(View.GONE);
        menuButton.setScaleType(ImageView.ScaleType.CENTER);

        final LinearLayout.LayoutParams pinnedTextParams = new LinearLayout.LayoutParams(ScreenUtils.dp(15), ScreenUtils.dp(15));
        pinnedTextParams.leftMargin = ScreenUtils.dp(10);
        pinnedView = new ImageView(context);
        pinnedView.setId(233);
        // These padding values are raw pixels, unlike the dp-based sizes around them.
        pinnedView.setPadding(15,5,5,0);
        // The pin icon is set as a background, and applyColorScheme tints this background drawable
        // with a colour filter.
        pinnedView.setBackgroundDrawable(getResources().getDrawable(R.drawable.community_pin_icon));
        pinnedView.setLayoutParams(pinnedTextParams);
        containerDelete.addView(pinnedView);
        containerDelete.addView(deletePostView);
        containerDelete.addView(menuButton);

        final LayoutParams usernameViewParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        usernameViewParams.addRule(RelativeLayout.ABOVE, centerView.getId());
        usernameViewParams.addRule(RelativeLayout.RIGHT_OF, imageView.getId());
        usernameViewParams.addRule(RelativeLayout.LEFT_OF, containerDelete.getId());
        // Combined with ABOVE the centre anchor, this keeps the name near the middle. When
        // bindAuthorData hides the anchor, the name is no longer pushed up over an empty subtitle
        // line.
        usernameViewParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        usernameViewParams.rightMargin = ScreenUtils.dp(context, 10);

        usernameView = new TextView(context);
        usernameView.setId(200);
        usernameView.setEllipsize(TextUtils.TruncateAt.END);
        usernameView.setLayoutParams(usernameViewParams);
        usernameView.setTypeface(Fonts.helveticaNeue);
        usernameView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.feed_author_view_username_text_size));
        usernameView.setTextColor(getResources().getColor(R.color.feed_author_view_username_text_color));
        usernameView.setSingleLine(true);
        usernameView.setClickable(true);
        usernameView.setFocusable(false);
        usernameView.setFocusableInTouchMode(false);

        final LayoutParams positionViewParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // The subtitle has no LEFT_OF rule, unlike the name, so only its right margin limits it.
        positionViewParams.addRule(RelativeLayout.BELOW, centerView.getId());
        positionViewParams.addRule(RelativeLayout.RIGHT_OF, imageView.getId());
        positionViewParams.rightMargin = ScreenUtils.dp(context, 10);

        positionView = new TextView(context);
        positionView.setId(3);
        positionView.setSingleLine(true);
        positionView.setLayoutParams(positionViewParams);
        positionView.setTypeface(Fonts.helveticaNeueMedium);
        positionView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.feed_author_view_position_text_size));
        positionView.setTextColor(getResources().getColor(R.color.feed_author_view_position_text_color));

        // The icon gets the same size and margin as the avatar and shares its left slot. Only one
        // of the two is visible after a bind.
        final RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams( (int) getResources().getDimension(R.dimen.feed_author_user_view_size),
                (int)  getResources().getDimension(R.dimen.feed_author_user_view_size));
        params.rightMargin = (int) getResources().getDimension(R.dimen.feed_author_user_view_right_margin);


        params.addRule(RelativeLayout.CENTER_VERTICAL, this.getId());
        iconView = new ImageView(context);
        iconView.setId(50);
        iconView.setLayoutParams(params);
        iconView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        // Rounded-rect background whose fill and stroke both come from Colors.getColor(). It uses
        // the same corner radius as the avatar.
        iconView.setBackgroundDrawable(Colors.getRounRect((int) getResources().getDimension(R.dimen.feed_author_user_view_radius), Colors.getColor(), Colors.getColor(), 0));


        final LayoutParams textParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // textView is placed RIGHT_OF the icon slot. In author mode the icon is made INVISIBLE
        // rather than GONE, so a celebrity's name shown here still starts beside the avatar.
        textParams.addRule(RelativeLayout.RIGHT_OF, iconView.getId());
        textParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        textParams.rightMargin = (int) getResources().getDimension(R.dimen.feed_title_view_text_right_margin);

        textView = new TextView(context);
        textView.setId(660);
        textView.setPadding((int) getResources().getDimension(R.dimen.feed_title_view_text_left_margin), 0, 0, 0);

        textView.setTypeface(Fonts.helveticaNeue);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) getResources().getDimension(R.dimen.feed_title_view_text_size));
        textView.setLayoutParams(textParams);
        textView.setSingleLine(true);
        textView.setTextColor(Colors.getColor());


        // The badge is added to this outer layout, not to contentView, and has no layout rules.
        // Only its margins place it, measured from the outer top-left corner, so it overlaps the
        // avatar area.
        final LayoutParams starImageBgViewParams = new LayoutParams((int) getResources().getDimension(R.dimen.feed_author_user_verified_view),
                (int) getResources().getDimension(R.dimen.feed_author_user_verified_view));
        starImageBgViewParams.leftMargin = (int) getResources().getDimension(R.dimen.feed_author_user_verified_left_padding);
        starImageBgViewParams.topMargin = (int) getResources().getDimension(R.dimen.feed_author_user_verified_right_padding);
        starBackground = new ImageView(context);
        starBackground.setId(160);
        starBackground.setLayoutParams(starImageBgViewParams);
        starBackground.setImageResource(R.drawable.verified_user);
        starBackground.setVisibility(View.GONE);

        // 15dp of horizontal padding on the content; the badge ignores it because it sits outside
        // contentView.
        final int padding = ScreenUtils.getDP(getContext(), 15);
        final RelativeLayout.LayoutParams contentParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        contentView = new RelativeLayout(context);
        contentView.setId(1100);
        contentView.setLayoutParams(contentParams);
        contentView.setPadding(padding, 0, padding, 0);
        // Clipping is off so children drawn past the padded bounds stay visible.
        contentView.setClipChildren(false);
        contentView.setClipToPadding(false);
        contentView.setBackgroundColor(android.graphics.Color.TRANSPARENT);
        // Add order sets drawing order: later children draw over earlier ones. The badge is added
        // to the outer layout after contentView, so it draws above everything in it.
        contentView.addView(centerView);
        contentView.addView(imageView);
        contentView.addView(usernameView);
        contentView.addView(positionView);
        contentView.addView(containerDelete);
        contentView.addView(textView);
        contentView.addView(iconView);

        addView(contentView);
        addView(starBackground);


    }

    /**
     * Does nothing on a null post, which leaves the previous binding in place. Otherwise it stores
     * the author, resets the background, sets menu visibility, and fills the body by post kind. It
     * then sets the pin and finally the colours. The celebrity colour scheme is used only when the
     * author has the CELEBRITY role and isCommunityPost is false.
     */
    public void bind(final ZensanexStreamPost fpost, final FeedPostTextView.OnDeleteButtonClick onDeleteButtonClick, final FeedPostTextView.OnMenuButtonClick menuClick, final boolean isReposted, final String repostedById, final boolean isCommunityPost) {
        if (fpost != null) {
            author = fpost.getInfo().getAuthor();
            // getTitle paints the content white for update posts, so each bind first clears that
            // back to transparent.
            contentView.setBackgroundColor(Color.TRANSPARENT);

            if (fpost.getInfo().isCommunity()) {
                menuButton.setVisibility(View.VISIBLE);
            } else {
                menuButton.setVisibility(View.GONE);
            }
            if (fpost.getInfo().isSinglePost()) {
                bindAuthorData(fpost, onDeleteButtonClick, menuClick, isReposted, repostedById);
            } else {
                // Non-single posts never offer delete, whatever the hub permissions are.
                deletePostView.setVisibility(GONE);
                bindInfoData(fpost.getInfo());
            }


            // The pin must be set before applyColorScheme, because that method tints the pin only
            // when it is already VISIBLE.
            if (fpost.getInfo().isPinned()) {
                pinnedView.setVisibility(View.VISIBLE);
            } else {
                pinnedView.setVisibility(View.GONE);
            }
            if (author != null && author.getUserRole().contains(UserRole.ERoleType.CELEBRITY) && !isCommunityPost) {
                applyColorScheme(ImageProvider.getCelebrityColorScheme());
            } else {
                applyColorScheme(ImageProvider.getDefaultColorScheme());
            }
        }

    }

    private void bindAuthorData(final ZensanexStreamPost fpost, final FeedPostTextView.OnDeleteButtonClick onDeleteButtonClick, final FeedPostTextView.OnMenuButtonClick menuClick, final boolean isReposted, final String repostedById) {
        // INVISIBLE rather than GONE keeps the icon's slot, which textView is laid out against.
        iconView.setVisibility(View.INVISIBLE);
        textView.setVisibility(View.GONE);

        // One listener, built from the author's id and roles, is shared by the avatar, name and
        // subtitle. The celebrity title text uses it too.
        final UserNameClickListener userNameClickListener = new UserNameClickListener(author.getId(), author.getUserRole());
        usernameView.setOnClickListener(userNameClickListener);
        positionView.setOnClickListener(userNameClickListener);
        imageView.setOnClickListener(userNameClickListener);

        if (fpost.getInfo().isCommunity()) {
            textView.setVisibility(View.GONE);
            usernameView.setVisibility(View.VISIBLE);
            usernameView.setText(fpost.getInfo().getAuthor().getFullName());

            positionView.setVisibility(View.VISIBLE);
            positionView.setText("@" + fpost.getInfo().getAuthor().getUsername());

            // In communities the badge marks managers and admins rather than celebrities.
            if (author.getUserRole().contains(UserRole.ERoleType.MANAGER) || author.getUserRole().contains(UserRole.ERoleType.ADMIN)) {
                starBackground.setVisibility(View.VISIBLE);
            } else {
                starBackground.setVisibility(View.GONE);
                imageView.setClickable(true);
            }
            imageView.setBorderWidth(Utils.convertDpToPixel(0));
        } else {
            if (author.getUserRole().contains(UserRole.ERoleType.CELEBRITY)) {
                usernameView.setVisibility(View.GONE);
                positionView.setVisibility(View.GONE);
                textView.setVisibility(View.VISIBLE);
                textView.setText(fpost.getInfo().getAuthor().getFullName());
                textView.setOnClickListener(userNameClickListener);

                starBackground.setVisibility(View.VISIBLE);
                imageView.setBorderColor(Color.WHITE);
                imageView.setBorderWidth(Utils.convertDpToPixel(2));

            } else {
                usernameView.setVisibility(View.VISIBLE);
                usernameView.setText(fpost.getInfo().getAuthor().getFullName());

                positionView.setVisibility(View.VISIBLE);
                // Superfans show their @username as the subtitle, and everyone else shows their
                // role title. A null or empty role title is handled by hiding the centre anchor
                // below.
                if (author.getUserRole().contains(UserRole.ERoleType.SUPERFAN)) {
                    //username
                    positionView.setText("@" + author.getUsername());
                } else {
                    positionView.setText(fpost.getInfo().getAuthor().getRoleTitle());
                }
                // This drops the listener attached to the subtitle above, so in this case only the
                // name and avatar open the profile.
                positionView.setOnClickListener(null);

                starBackground.setVisibility(View.GONE);
                usernameView.setClickable(true);
                imageView.setClickable(true);
                imageView.setBorderWidth(Utils.convertDpToPixel(0));
            }

        }
        imageView.setVisibility(View.VISIBLE);
        // The centre anchor is hidden exactly when the subtitle would be a role title that is null
        // or empty. For example, a non-community, non-superfan author whose role title is "" gets
        // a vertically centred name with no gap below it.
        if (!fpost.getInfo().isCommunity() && !fpost.getInfo().getAuthor().getUserRole().contains(UserRole.ERoleType.SUPERFAN)
                && (fpost.getInfo().getAuthor().getRoleTitle() == null || fpost.getInfo().getAuthor().getRoleTitle().isEmpty())) {
            centerView.setVisibility(GONE);
        } else {
            centerView.setVisibility(VISIBLE);
        }


        // The listener captures this post and the repost arguments, and reads isFeedType when the
        // user taps. A null menuClick turns the tap into a no-op.
        menuButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View v) {
                if (menuClick != null) {
                    menuClick.onClick(fpost, v, isFeedType, isReposted, repostedById);
                }
            }
        });

        //Hub Admin
        if (ProfileController.sharedInstance().canManageActiveHub() && this.isFeedType && !fpost.getInfo().isPreview()) {
            // Delete is offered only to users who can manage the active hub, in feed mode, and for
            // non-preview posts. In every other case the button is hidden, but a listener set by
            // an earlier bind stays attached.
            deletePostView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(final View v) {
                    if (onDeleteButtonClick != null) {
                        onDeleteButtonClick.onClick(fpost.getInfo());
                    }
                }
            });
            deletePostView.setVisibility(View.VISIBLE);
        } else {
            deletePostView.setVisibility(View.GONE);
        }

        // The grey default avatar and the avatar flag are set before the profile image URL is
        // assigned.
        imageView.setDefaultResource(R.drawable.avatar_default_grey_small);
        imageView.setIsAvatar(true);
        imageView.setUrl(fpost.getInfo().getAuthor().getProfileImage());
    }

    /**
     * Switches the header to title mode. It hides every author view and the menu, overriding the
     * community check that bind has just made, then fills the icon and title from the post type.
     */
    private void bindInfoData(final ZensanexPost fpost) {
        iconView.setVisibility(View.VISIBLE);
        textView.setVisibility(View.VISIBLE);
        menuButton.setVisibility(View.GONE);
        usernameView.setVisibility(View.GONE);
        positionView.setVisibility(View.GONE);
        imageView.setVisibility(View.GONE);
        starBackground.setVisibility(View.GONE);

        // getTitle can also paint the content background white, which bind resets on the next
        // call.
        textView.setText(getTitle(fpost));
        iconView.setImageResource(getIconId(fpost));

    }

    /**
     * Checks run in a fixed order, so the first matching type wins, and it returns "" when no type
     * matches. Community and Zensanex updates also turn contentView white as a side effect. Store
     * updates leave the background unchanged.
     */
    private String getTitle(final ZensanexPost fpost) {
        String strRes = "";
        if (fpost.isChallenge()) {
            strRes = getResources().getString(R.string.feed_challenge_title);
        } else if (fpost.isPrediction() || fpost.isTrivia() || fpost.isPoll()) {
            strRes = getQuestionTitleText(fpost);
        } else if (fpost.isCommunityUpdates()) {
            contentView.setBackgroundColor(android.graphics.Color.WHITE);
            strRes = getResources().getString(R.string.feed_update_title);
        } else if (fpost.isZensanexUpdates()) {
            contentView.setBackgroundColor(android.graphics.Color.WHITE);
            strRes = getResources().getString(R.string.feed_update_zensanex_title);
        } else if (fpost.isStoreUpdates()) {
            strRes = getResources().getString(R.string.feed_update_store_title);
        }
        return strRes;
    }

    /**
     * Only called when the post is a prediction, trivia or poll. Trivia is checked before poll, so
     * a post flagged as both gets the trivia title, and the final else stands for prediction.
     */
    private String getQuestionTitleText(final ZensanexPost fpost) {
        String strRes;
        if (fpost.isTrivia()) {
            strRes = getResources().getString(R.string.feed_question_trivia_title);
        } else if (fpost.isPoll()) {
            strRes = getResources().getString(R.string.feed_question_poll_title);
        } else {
            strRes = getResources().getString(R.string.feed_question_prediction_title);
        }
        return strRes;
    }

    private int getIconId(final ZensanexPost fpost) {
        // The challenge icon is also the fallback. A post that matches no type gets this icon with
        // an empty title, whereas a store update ends with ic_bag.
        int intRes = R.drawable.ic_feed_title_challenge;
        if (fpost.isChallenge()) {
            intRes = R.drawable.ic_feed_title_challenge;
        } else if (fpost.isPrediction() || fpost.isTrivia() || fpost.isPoll()) {
            intRes = R.drawable.ic_feed_title_question;
        } else if (fpost.isCommunityUpdates()) {
            intRes = R.drawable.ic_feed_title_community_update;
        } else if (fpost.isZensanexUpdates()) {
            intRes = R.drawable.ic_feed_title_zensanex_update;
        } else if (fpost.isStoreUpdates()) {
            intRes = R.drawable.ic_bag;
        }
        return intRes;
    }

    /**
     * In feed mode it uses the scheme passed in. Otherwise it ignores that scheme and uses the
     * default scheme from ImageProvider. Celebrity authors get the challenge-button colour for
     * their title text, and other authors get the plain text colour. The name and avatar border
     * always use the challenge-button colour.
     */
    public void applyColorScheme(final PostColorScheme scheme) {
        if (isFeedType) {
            if (author != null && author.getUserRole().contains(UserRole.ERoleType.CELEBRITY)) {
                textView.setTextColor(scheme.getChallengeButtonColor());
            } else {
                textView.setTextColor(Colors.getColor());
            }
            // The tint is skipped when the pin is hidden, so the pin needs its visibility set
            // first. Celebrity authors get Colors.getColorFilter(-1), and other authors have any
            // earlier filter cleared.
            if (pinnedView.getVisibility() == View.VISIBLE) {
                if (author != null && author.getUserRole().contains(UserRole.ERoleType.CELEBRITY)) {
                    pinnedView.getBackground().setColorFilter(Colors.getColorFilter(-1));
                } else {
                    pinnedView.getBackground().setColorFilter(null);
                }
            }
            usernameView.setTextColor(scheme.getChallengeButtonColor());

            imageView.setBorderColor(scheme.getChallengeButtonColor());


        } else {
            final DefaultColorScheme colorScheme = ImageProvider.getDefaultColorScheme();
            if (author != null && author.getUserRole().contains(UserRole.ERoleType.CELEBRITY)) {
                textView.setTextColor(colorScheme.getChallengeButtonColor());
            } else {
                textView.setTextColor(colorScheme.getTextColor());
            }
            usernameView.setTextColor(colorScheme.getChallengeButtonColor());
            imageView.setBorderColor(colorScheme.getChallengeButtonColor());
        }
    }


    /**
     * This only stores the flag and does not refresh the current views. Its effect shows on the
     * next bind, and the menu button reads it on the next tap.
     */
    public void setIsFeedType(boolean feedType) {
        this.isFeedType = feedType;
    }
}
