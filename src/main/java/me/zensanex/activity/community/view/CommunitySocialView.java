/*
 * Builds the community social bar of like, share, comment and repost buttons. Taps are reported
 * through the inherited onSocialButtonClickListener together with a Social type. init inflates the
 * layout and wires all four buttons to one shared listener, guarded by the inherited isLock flag.
 * bind delegates to FeedSocialView, then checkRepost uses the current profile and the post to
 * decide whether the repost button is hidden, enabled or dimmed. updatePostLikes sets the like
 * icon from the post's rate.
 */
package me.zensanex.activity.community.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import me.zensanex.R;
import me.zensanex.activity.feed.view.bar.FeedSocialView;
import me.zensanex.api.stream.ZensanexStreamPost;
import me.zensanex.api.userProfile.UserRole;
import me.zensanex.core.controller.ProfileController;
import me.zensanex.core.util.AppUtil;

public class CommunitySocialView extends FeedSocialView {


    private static String TAG = CommunitySocialView.class.getSimpleName();

    //============================================================================================
    // Inputs
    //============================================================================================

    protected ImageButton emotionSocialButton;
    protected ImageButton repostSocialBtn;
    protected ImageButton shareSocialButton;
    protected ImageButton commentSocialButton;
    private LinearLayout socialContainer;

    //============================================================================================
    // Constructor
    //============================================================================================

    public CommunitySocialView(Context context, int feedType) {
        super(context, feedType);
    }

    public CommunitySocialView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void init(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        if (context != null) {

            OnClickListener onButtonClickListener = new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The first accepted tap sets isLock, and later taps are dropped until isLock
                    // is set back to false. The lock is taken even when no listener is set.
                    if (!isLock) {
                        isLock = true;

                        if (onSocialButtonClickListener != null) {
                            // A view that matches none of the four buttons is reported as
                            // Social.NONE.
                            Social type = Social.NONE;
                            if (v == commentSocialButton) {
                                type = Social.COMMENT;
                            } else if (v == emotionSocialButton) {
                                type = Social.LIKE;
                            } else if (v == shareSocialButton) {
                                type = Social.SHARE;
                            } else if (v == repostSocialBtn) {
                                type = Social.REPOST;
                            }
                            onSocialButtonClickListener.onSocialButtonClick(CommunitySocialView.this, v, type);
                        }
                    }
                }
            };

            // Inflated into this view, so the ids below are found inside this bar.
            inflater.inflate(getLayoutId(), this, true);

            socialContainer = (LinearLayout) findViewById(R.id.social_bar_container);

            emotionSocialButton = (ImageButton) findViewById(R.id.socialLikeButton);
            emotionSocialButton.setOnClickListener(onButtonClickListener);

            shareSocialButton = (ImageButton) findViewById(R.id.socialShareButton);
            shareSocialButton.setOnClickListener(onButtonClickListener);

            commentSocialButton = (ImageButton) findViewById(R.id.socialCommentButton);
            commentSocialButton.setOnClickListener(onButtonClickListener);

            repostSocialBtn = (ImageButton) findViewById(R.id.socialRepostButton);
            repostSocialBtn.setOnClickListener(onButtonClickListener);


        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.community_social_bar_layout;
    }

    private void setBackground(View view, Drawable drawable) {

        if (view != null && drawable != null) {
            if (AppUtil.hasJellyBean()) {
                view.setBackground(drawable);
            } else {
                view.setBackgroundDrawable(drawable);
            }
        }
    }

    @Override
    public void bind(ZensanexStreamPost post, OnLikeClickListener onLikeClickListener) {
        super.bind(post, onLikeClickListener);
        checkRepost();
    }


    //============================================================================================
    // Helpers
    //============================================================================================


    public void checkRepost() {

        // If the post, its info, its author or the current profile is missing, the repost button
        // keeps whatever state it had.
        if (post != null && post.getInfo() != null && post.getInfo().getAuthor() != null && ProfileController.sharedInstance().getProfile() != null) {
            boolean authorIsYou = post.getInfo().getAuthor().getId().equals(ProfileController.sharedInstance().getProfile().getId());
            boolean youIsCelebrity = (ProfileController.sharedInstance().getProfile() != null &&
                    ProfileController.sharedInstance().getProfile().getRoles().contains(UserRole.ERoleType.CELEBRITY));

            // For a celebrity profile the repost button is hidden and the weight sum drops to 3,
            // so the bar is divided among the remaining three buttons.
            if (youIsCelebrity && repostSocialBtn != null) {
                repostSocialBtn.setVisibility(GONE);
                socialContainer.setWeightSum(3.0f);
            } else if (!post.isReposted() && !authorIsYou) {
                // Reposting is offered only for posts not yet reposted and not written by the
                // current profile. Otherwise the button stays visible but disabled.
                switchRepostButtonEnabled(true);
            } else {
                switchRepostButtonEnabled(false);
            }
        }
    }

    protected void switchRepostButtonEnabled(boolean isEnable) {
        if (repostSocialBtn != null) {
            if (isEnable) {
                repostSocialBtn.setEnabled(true);
                repostSocialBtn.setAlpha(1.0f);
            } else {
                repostSocialBtn.setEnabled(false);
                // A disabled button is dimmed to 35% opacity rather than hidden, so the bar layout
                // does not change.
                repostSocialBtn.setAlpha(0.35f);
            }
        }
    }

    @Override
    protected void bindFeedType() {
        // For this bar, the feed type affects only the like icon.
        updatePostLikes();
    }

    @Override
    public void updatePostLikes() {
        // Any positive rate counts as liked; zero or a negative rate shows the plain icon.
        if (post.getInfo().getRate() > 0) {
            emotionSocialButton.setImageResource(R.drawable.ic_social_like_active);
        } else {
            emotionSocialButton.setImageResource(R.drawable.ic_social_like);
        }
    }
}
