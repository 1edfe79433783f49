/*
 * Builds a clickable row with an avatar, an optional title, a message and an optional reply count,
 * framed by top and bottom separator views. commonInit creates the children with fixed ids and
 * places them with RelativeLayout rules that refer to those ids. One of the two bind methods then
 * fills the row from a post reply or from a topic. Tapping the avatar posts the author's id with a
 * FAN role through NotificationCenter. The parent uses the setters to hide separators, shift their
 * margins and show the reply count.
 */
package me.zensanex.activity.feed.view.update.community;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.EnumSet;

import me.zensanex.R;
import me.zensanex.activity.views.urlimageview.RoundedProgressWebImageView;
import me.zensanex.api.community.ZensanexCommunityPostReplies;
import me.zensanex.api.community.ZensanexCommunityTopic;
import me.zensanex.api.userProfile.UserRole;
import me.zensanex.core.Fonts;
import me.zensanex.core.NotificationCenter;
import me.zensanex.core.ScreenUtils;
import me.zensanex.core.StringUtils;

public class CommunityItemView extends RelativeLayout {

    private View topSeparator;
    private View bottomSeparator;
    private RoundedProgressWebImageView userView;
    private TextView messageView;
    private TextView titleView;
    private TextView postCountView;

    /**
     * Set only by the matching bind and read only by the avatar click. When mMessage is non-null
     * it is used and mTopic is ignored, even if the reply has no author.
     */
    private ZensanexCommunityPostReplies mMessage;
    private ZensanexCommunityTopic mTopic;

    public CommunityItemView(Context context) {
        super(context);
        commonInit(context);
    }

    public CommunityItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        commonInit(context);
    }

    private void commonInit(Context context) {
        Resources res = getResources();
        setClickable(true);

        topSeparator = new View(context);
        // The ids 1, 245, 234, 20, 3 and 100 must stay distinct within this row, because the BELOW
        // and RIGHT_OF rules find their anchors by id.
        topSeparator.setId(1);
        topSeparator.setBackgroundColor(getResources().getColor(R.color.feed_update_message_separator_bg_color));
        bottomSeparator = new View(context);
        bottomSeparator.setId(245);
        bottomSeparator.setBackgroundColor(getResources().getColor(R.color.feed_update_message_separator_bg_color));

        int userSize = ScreenUtils.getDP(context, 40);
        LayoutParams layoutParams = new LayoutParams(userSize, userSize);

        userView = new RoundedProgressWebImageView(context);
        userView.setId(234);
        userView.setLayoutParams(layoutParams);
        // A radius of half the 40dp size rounds the avatar into a circle.
        userView.setCornerRadius(ScreenUtils.getDP(context, 20));
        userView.setMinimumHeight(userSize);
        userView.setMinimumHeight(userSize);
        userView.setMaxHeight(userSize);
        userView.setScaleType(ImageView.ScaleType.CENTER_CROP);

        LayoutParams titleLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // Reuses the avatar's top margin so the title's top lines up with the avatar's top.
        titleLayoutParams.topMargin = (int) res.getDimension(R.dimen.feed_community_item_view_userview_top_margin);
        titleLayoutParams.addRule(RelativeLayout.RIGHT_OF, userView.getId());
        titleLayoutParams.addRule(BELOW, topSeparator.getId());

        titleView = new TextView(context);
        titleView.setLayoutParams(titleLayoutParams);
        titleView.setTypeface(Fonts.helveticaNeueMedium);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, res.getDimension(R.dimen.feed_update_title_text_size));
        titleView.setTextColor(res.getColorStateList(R.color.challenges_color));
        titleView.setId(20);

        messageView = new TextView(context);
        // Topics keep this three-line cap with an ellipsis; bind for a reply overrides it with
        // setLines(2).
        messageView.setMaxLines(3);
        messageView.setEllipsize(TextUtils.TruncateAt.END);
        messageView.setId(3);
        messageView.setMaxHeight((int) res.getDimension(R.dimen.feed_update_message_userview_height));
        messageView.setMinimumHeight((int) res.getDimension(R.dimen.feed_update_message_userview_min_height));
        messageView.setTextSize(TypedValue.COMPLEX_UNIT_PX, res.getDimension(R.dimen.feed_update_message_text_size));
        messageView.setTextColor(getResources().getColorStateList(R.color.challenges_color));
        messageView.setTypeface(Fonts.helveticaNeue);

        postCountView = new TextView(context);
        postCountView.setSingleLine(true);
        postCountView.setTypeface(Fonts.helveticaNeueMedium);
        postCountView.setTextSize(TypedValue.COMPLEX_UNIT_PX, res.getDimension(R.dimen.feed_update_message_post_count_text_size));
        postCountView.setTextColor(res.getColorStateList(R.color.challenges_color));
        postCountView.setId(100);
        // Hidden until the parent calls setPostCountViewVisibility, even though bind for a topic
        // already sets its text.
        postCountView.setVisibility(GONE);

        LayoutParams userViewLayoutParams = new LayoutParams(ScreenUtils.getDP(context, 40), ScreenUtils.getDP(context, 40));
        userViewLayoutParams.topMargin = (int) res.getDimension(R.dimen.feed_community_item_view_userview_top_margin);
        userViewLayoutParams.rightMargin = (int) res.getDimension(R.dimen.feed_community_item_view_userview_right_margin);
        userViewLayoutParams.addRule(ALIGN_PARENT_LEFT, -1);
        userViewLayoutParams.addRule(BELOW, topSeparator.getId());

        LayoutParams messageViewLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        messageViewLayoutParams.addRule(RelativeLayout.RIGHT_OF, userView.getId());
        messageViewLayoutParams.addRule(BELOW, titleView.getId());

        // The bottom separator starts below the message; setPostCountViewVisibility later replaces
        // these params to anchor it below the reply count instead.
        LayoutParams separatorLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, (int) res.getDimension(R.dimen.feed_update_message_separator_height));
        separatorLayoutParams.addRule(BELOW, messageView.getId());
        separatorLayoutParams.topMargin = (int) res.getDimension(R.dimen.feed_community_item_view_separator_top_margin);

        LayoutParams topSeparatorLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, (int) res.getDimension(R.dimen.feed_update_message_separator_height));
        topSeparatorLayoutParams.addRule(ALIGN_PARENT_TOP);

        LayoutParams postCountViewLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        postCountViewLayoutParams.addRule(BELOW, messageView.getId());
        postCountViewLayoutParams.addRule(RIGHT_OF, userView.getId());


        topSeparator.setLayoutParams(topSeparatorLayoutParams);
        bottomSeparator.setLayoutParams(separatorLayoutParams);
        // Replaces the params set on the avatar earlier, so its margins and rules come only from
        // userViewLayoutParams.
        userView.setLayoutParams(userViewLayoutParams);
        messageView.setLayoutParams(messageViewLayoutParams);
        postCountView.setLayoutParams(postCountViewLayoutParams);


        addView(topSeparator);
        addView(bottomSeparator);
        addView(userView);
        addView(messageView);
        addView(titleView);
        addView(postCountView);

        // The avatar takes its own taps, separate from the row's click listener, which the parent
        // sets.
        userView.setFocusable(false);
        userView.setFocusableInTouchMode(false);
        userView.setClickable(true);
        userView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                if (mMessage != null) {
                    if (mMessage.getAuthor() != null) {
                        bundle.putString("profile_id", mMessage.getAuthor().getId());
                        bundle.putSerializable("profile_role", EnumSet.of(UserRole.ERoleType.FAN));
                    }
                } else if (mTopic != null) {
                    if (mTopic.getAuthor() != null) {
                        bundle.putString("profile_id", mTopic.getAuthor().getId());
                        bundle.putSerializable("profile_role", EnumSet.of(UserRole.ERoleType.FAN));
                    }
                }
                // If neither bound object has an author, the bundle stays empty and
                // showUserProfile posts nothing.
                showUserProfile(bundle);
            }
        });
    }

    /**
     * Posts notification code 2 only for a non-null, non-empty bundle.
     */
    public void showUserProfile(Bundle bundle) {
        if ((bundle != null) && (!bundle.isEmpty())) {
            NotificationCenter.defaultCenter.postNotification(2, bundle);
        }
    }

    /**
     * Hides and clears the title, then fixes the message at exactly two lines. A null argument
     * still clears mMessage but leaves the views unchanged. The avatar is only updated when both
     * the author and the profile image are non-null; otherwise it keeps whatever it showed before.
     */
    public void bind(ZensanexCommunityPostReplies message) {
        mMessage = message;
        if (message != null) {
            titleView.setVisibility(GONE);
            titleView.setText(null);
            LayoutParams titleViewLayoutParams = (LayoutParams) titleView.getLayoutParams();
            LayoutParams messageViewLayoutParams = (LayoutParams) messageView.getLayoutParams();
            // The message sits BELOW the now-hidden title. Copying the title's top margin keeps
            // the message's top level with the avatar, as the title's would have been.
            messageViewLayoutParams.topMargin = titleViewLayoutParams.topMargin;

            messageView.setText(message.getText());
            messageView.setLines(2);

            if (message.getAuthor() != null && message.getAuthor().getProfileImage() != null) {
                userView.setIsAvatar(true);
                userView.setDefaultResource(R.drawable.avatar_default_grey);
                userView.setUrl(message.getAuthor().getProfileImage());
            }

        }
    }

    /**
     * Fills the title, the detail and the reply count text, but does not make the title or the
     * count visible. The avatar URL is set whenever an author exists, passing its profile image as
     * it is.
     */
    public void bind(ZensanexCommunityTopic topic) {
        mTopic = topic;
        if (topic != null) {
            titleView.setText(topic.getTitle());
            messageView.setText(topic.getDetail());
            // Exactly one reply picks the singular string, for example "1 " followed by
            // feed_update_popular_post. Any other count, including 0, picks the plural string.
            if (topic.getReplyCount() == 1) {
                postCountView.setText(String.format("%s %s", StringUtils.formatDecimals(topic.getReplyCount()), getResources().getString(R.string.feed_update_popular_post)));
            } else {
                postCountView.setText(String.format("%s %s", StringUtils.formatDecimals(topic.getReplyCount()), getResources().getString(R.string.feed_update_popular_posts)));
            }

            if (topic.getAuthor() != null) {
                userView.setIsAvatar(true);
                userView.setDefaultResource(R.drawable.avatar_default_grey);
                userView.setUrl(topic.getAuthor().getProfileImage());
            }
        }
    }

    /**
     * Edits the existing params in place without requesting a layout, so the change shows at the
     * next layout pass.
     */
    public void setTopSeparatorBottomMargin(int bottomMargin) {
        ((LayoutParams) topSeparator.getLayoutParams()).bottomMargin = bottomMargin;
    }

    public void setBottomSeparatorTopMargin(int topMargin) {
        ((LayoutParams) bottomSeparator.getLayoutParams()).topMargin = topMargin;
    }

    public void setTopSeparatorVisibility(int visible) {
        topSeparator.setVisibility(visible);
    }

    public void setBottomSeparatorVisibility(int visible) {
        bottomSeparator.setVisibility(visible);
    }

    /**
     * Whatever the visibility passed in, this replaces the bottom separator's params: it becomes
     * dp_05 high, sits below the reply count and has a top margin of dp_10. That discards any
     * earlier setBottomSeparatorTopMargin call, so call that setter after this one.
     */
    public void setPostCountViewVisibility(int visible) {
        LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, (int) getResources().getDimension(R.dimen.dp_05));
        layoutParams.addRule(BELOW, postCountView.getId());
        layoutParams.topMargin = (int) getResources().getDimension(R.dimen.dp_10);
        bottomSeparator.setLayoutParams(layoutParams);
        postCountView.setVisibility(visible);
    }

}
