/*
 * Community view for text posts, also extended by CommunityImageView. It adds a reposted bar, a
 * replied bar, a repost counter and a community social bar on top of FeedPostTextView. bindData
 * binds the parent content first, then the social bar. It shows each bar only when the post has
 * the matching data, hides the author's delete control, and makes the repost counter call the
 * other-reposts listener. updateCounters refreshes the counter and the reposted bar from the
 * current post.
 */
package me.zensanex.activity.community.view;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import me.zensanex.R;
import me.zensanex.activity.feed.view.FeedPostTextView;
import me.zensanex.activity.feed.view.bar.FeedRepliedView;
import me.zensanex.activity.feed.view.bar.FeedRepostedView;
import me.zensanex.activity.feed.view.bar.FeedSocialView;
import me.zensanex.api.stream.ZensanexStreamPost;
import me.zensanex.core.Fonts;

public class CommunityTextView extends FeedPostTextView {

    //============================================================================================
    //  Inputs
    //============================================================================================

    protected FeedRepostedView repostedView = (FeedRepostedView) findViewById(R.id.repostedView);
    protected FeedRepliedView repliedView = (FeedRepliedView) findViewById(R.id.repliedView);
    protected TextView repostCountView;

    protected OnRepliedClickListener repliedClickListener;

    //============================================================================================
    //  Constructor
    //============================================================================================

    public CommunityTextView(Context context) {
        super(context);

        // Points the inherited socialView and footer at this layout's views. The cast requires the
        // socialCommunityView id to be a CommunitySocialView.
        socialView = (CommunitySocialView) findViewById(R.id.socialCommunityView);
        footer = (ImageView) findViewById(R.id.footer);

        repostCountView = (TextView) findViewById(R.id.repostCountView);
        if (repostCountView != null) {
            repostCountView.setTypeface(Fonts.helveticaNeue);
        }
    }

    //============================================================================================
    //  Bind
    //============================================================================================

    @Override
    public void bindData(final ZensanexStreamPost post) {
        super.bindData(post);

        if (socialView != null) {
            socialView.bind(post, onLikeClickListener);
        }

        if (post.getRepostedBy() != null) {
            repostedView.setVisibility(View.VISIBLE);
            // The callback is passed on every bind, so a recycled view uses the current listener.
            repostedView.setOtherRepostsCallback(onOtherRepostsClickListener);
            repostedView.bindData(post);
        } else {
            repostedView.setVisibility(View.GONE);
        }

        if (post.getCelebrityReplied() != null) {
            repliedView.setVisibility(View.VISIBLE);
            // Takes whatever listener setRepliedClickListener stored. Setting it later applies
            // only from the next bind.
            repliedView.setOnRepliedClickListener(repliedClickListener);
            repliedView.bindData(post);
        } else {
            repliedView.setVisibility(View.GONE);
        }

        if (authorView != null) {
            View deleteView = authorView.getDeletePostView();
            if (deleteView != null) {
                // Hidden on every bind, after the base binding has run.
                deleteView.setVisibility(GONE);
            }
        }

        if (repostCountView != null) {
            // A new handler is set on each bind so that it captures the post being bound.
            repostCountView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (onOtherRepostsClickListener != null) {
                        onOtherRepostsClickListener.onClick(post);
                    }
                }
            });
        }
    }

    @Override
    public void setOnSocialButtonClickListener(FeedSocialView.OnSocialButtonClickListener onSocialButtonClickListener) {
        if (socialView != null) {
            socialView.setOnSocialButtonClickListener(onSocialButtonClickListener);
        }
    }

    //============================================================================================
    //  Helpers
    //============================================================================================

    @Override
    public int layoutId() {
        return R.layout.community_post_text_layout;
    }

    @Override
    public FeedSocialView getSocialView() {
        return socialView;
    }

    public void setRepliedClickListener(OnRepliedClickListener repliedClickListener) {
        this.repliedClickListener = repliedClickListener;
    }

    public void setOtherRepostsClickListener(CommunityRepostedTextView.OnOtherRepostsClickListener onOtherRepostsClickListener) {
        // Stored here so bindData and the repost counter use it. A reposted bar that is already
        // bound gets it at once.
        this.onOtherRepostsClickListener = onOtherRepostsClickListener;
        if (repostedView != null)
            repostedView.setOtherRepostsCallback(onOtherRepostsClickListener);
    }

    @Override
    public void updateFooter(int imageRes) {
        if (footer != null) {
            footer.setImageResource(imageRes);
        }
    }

    @Override
    public void updateCounters(boolean darkTheme) {
        super.updateCounters(darkTheme);

        if (repostCountView != null) {
            // The counter is hidden at zero reposts. For a positive count, its text comes from
            // appendSocialCountText with the community repost string and the theme.
            repostCountView.setVisibility(post.getRepostCounts() > 0 ? VISIBLE : GONE);
            if (post.getRepostCounts() > 0) {
                repostCountView.setText(appendSocialCountText(post.getRepostCounts(), R.string.community_repost, darkTheme));
            }
        }

        if (repostedView != null) {
            // Rebinding refreshes the reposted bar from the updated post.
            repostedView.bindData(post);
        }
    }

    // ============================================================================================
    // Callback
    // ============================================================================================

    public interface OnRepliedClickListener {
        void onClick(ZensanexStreamPost post);
    }
}
