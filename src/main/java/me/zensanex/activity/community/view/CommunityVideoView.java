/*
 * Community view for video posts. It sizes the video area to the screen width, then delegates to
 * FeedPostVideoView. After that it adds the same reposted bar, replied bar, repost counter and
 * social bar handling as CommunityTextView. The height follows the aspect ratio of the post's
 * first image, or a fixed dimension resource when no usable image exists. updateCounters keeps the
 * counter and the reposted bar in step with the post, and stop halts only the video player.
 */
package me.zensanex.activity.community.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import me.zensanex.R;
import me.zensanex.activity.feed.view.FeedPostVideoView;
import me.zensanex.activity.feed.view.bar.FeedRepliedView;
import me.zensanex.activity.feed.view.bar.FeedRepostedView;
import me.zensanex.activity.feed.view.bar.FeedSocialView;
import me.zensanex.api.post.ZensanexPostPhoto;
import me.zensanex.api.stream.ZensanexStreamPost;
import me.zensanex.core.Fonts;
import me.zensanex.core.ScreenUtils;

public class CommunityVideoView extends FeedPostVideoView {
    //============================================================================================
    // Inputs
    //============================================================================================
    protected RelativeLayout videoLayout;
    protected RelativeLayout videoViewParent;
    /**
     * Field initializers run after the superclass constructor, so these lookups see views that
     * constructor added.
     */
    protected FeedRepostedView repostedView = (FeedRepostedView) findViewById(R.id.repostedView);
    protected FeedRepliedView repliedView = (FeedRepliedView) findViewById(R.id.repliedView);
    protected TextView repostCountView;

    /**
     * Uses the reply callback type from CommunityTextView, so one listener can serve both kinds of
     * post.
     */
    protected CommunityTextView.OnRepliedClickListener repliedClickListener;

    //============================================================================================
    // Constructor
    //============================================================================================

    public CommunityVideoView(Context context) {
        super(context);

        // Points the inherited socialView and footer at this layout's views.
        socialView = (CommunitySocialView) findViewById(R.id.socialCommunityView);
        videoLayout = (RelativeLayout) findViewById(R.id.videoLayout);
        videoViewParent = (RelativeLayout) findViewById(R.id.video_view_parent);
        footer = (ImageView) findViewById(R.id.footer);
        repostCountView = (TextView) findViewById(R.id.repostCountView);
        if (repostCountView != null) {
            repostCountView.setTypeface(Fonts.helveticaNeue);
        }
    }

    //============================================================================================
    // Bind
    //============================================================================================

    @Override
    public void bindData(final ZensanexStreamPost post) {

        int screenWidth = ScreenUtils.getScreenWidth();
        // Default height when the post has no image or its first image reports a zero width.
        int screenHeight = (int) getResources().getDimension(R.dimen.feed_post_video_parent_height);
        if (post.getImageList().size() > 0 && post.getImageList().get(0).getWidth() > 0) {
            ZensanexPostPhoto photo = post.getImageList().get(0);
            // A 1080-pixel screen and a 1280x720 image give 1080 / 1280 * 720 = 607.5, which is
            // truncated to 607.
            screenHeight = (int) ((float) screenWidth / photo.getWidth() * photo.getHeight());
        }

        ViewGroup.LayoutParams layoutParams = videoLayout.getLayoutParams();
        ViewGroup.LayoutParams videoThumbnailParams = videoThumbnail.getLayoutParams();
        ViewGroup.LayoutParams videoViewParentParams = videoViewParent.getLayoutParams();
        ViewGroup.LayoutParams videoViewParams = videoView.getLayoutParams();

        // The thumbnail, the outer layout, the player's parent and the player all get the same
        // size, so the thumbnail and the video cover one area. These params are edited in place
        // before super.bindData runs.
        videoThumbnailParams.height = screenHeight;
        videoThumbnailParams.width = screenWidth;

        layoutParams.height = screenHeight;
        layoutParams.width = screenWidth;

        videoViewParentParams.height = screenHeight;
        videoViewParentParams.width = screenWidth;

        videoViewParams.height = screenHeight;
        videoViewParams.width = screenWidth;

        super.bindData(post);

        if (socialView != null) {
            socialView.bind(post, onLikeClickListener);
        }

        if (post.getRepostedBy() != null) {
            repostedView.setVisibility(View.VISIBLE);
            // The reposted bar is shown only when getRepostedBy is set, and it receives the
            // current other-reposts listener on each bind.
            repostedView.setOtherRepostsCallback(onOtherRepostsClickListener);
            repostedView.bindData(post);
        } else {
            repostedView.setVisibility(View.GONE);
        }

        if (post.getCelebrityReplied() != null) {
            repliedView.setVisibility(View.VISIBLE);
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
            // A new handler on each bind captures the post being bound.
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
    // Helpers
    //============================================================================================

    @Override
    public int layoutId() {
        return R.layout.community_post_video_view_layout;
    }

    public void setRepliedClickListener(CommunityTextView.OnRepliedClickListener repliedClickListener) {
        this.repliedClickListener = repliedClickListener;
    }

    @Override
    public void updateFooter(int imageRes) {
        if (footer != null) {
            footer.setImageResource(imageRes);
        }
    }

    @Override
    public void stop() {
        // Only the player is stopped; nothing else is reset here.
        videoView.stop();
    }

    @Override
    public void updateCounters(boolean darkTheme) {
        super.updateCounters(darkTheme);

        if (repostCountView != null) {
            // Hidden at zero reposts. A positive count is formatted by appendSocialCountText with
            // the community repost string.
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
}
