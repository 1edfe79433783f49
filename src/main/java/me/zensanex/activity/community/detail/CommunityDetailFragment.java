/*
 * Shows a single community post in the feed detail screen. getPostView refreshes the post, builds
 * its view through CommunityViewFactory and attaches a menu listener with three callbacks. A
 * deletion or unrepost is broadcast through NotificationCenter as id 4 or 6, which
 * CommunityDataSource reads, and the screen then closes, while an edit opens CreatePostFragment.
 * initSocialBar hides the social bar inside the post view and builds a separate
 * CommunitySocialView. Static factories pack the post, the start mode and optional comment ids
 * into the fragment's arguments.
 */
package me.zensanex.activity.community.detail;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import me.zensanex.R;
import me.zensanex.activity.community.create.CreatePostFragment;
import me.zensanex.activity.community.view.CommunityImageView;
import me.zensanex.activity.community.view.CommunityRepostedTextView;
import me.zensanex.activity.community.view.CommunitySocialView;
import me.zensanex.activity.community.view.CommunityViewFactory;
import me.zensanex.activity.feed.detail.FeedDetailFragment;
import me.zensanex.activity.feed.detail.reaction.ReactionFragment;
import me.zensanex.activity.feed.listener.PostMenuListener;
import me.zensanex.activity.feed.view.FeedPostTextView;
import me.zensanex.activity.feed.view.bar.FeedSocialView;
import me.zensanex.api.notifications.ZensanexNotificationComment;
import me.zensanex.api.response.ZensanexErrors;
import me.zensanex.api.response.ZensanexResponseType;
import me.zensanex.api.stream.ZensanexStreamPost;
import me.zensanex.core.NotificationCenter;
import me.zensanex.core.utils.IThreadCallback;

public class CommunityDetailFragment extends FeedDetailFragment {
    public static final String TAG = CommunityDetailFragment.class.getSimpleName();

    protected CommunityImageView.OnImageClickListener onImageClickListener;

    IThreadCallback postMenuCallback = new IThreadCallback() {

        @Override
        public void onFinish(Object result, ZensanexResponseType message) {
            // A deletion is broadcast as notification 4, with the post's info under "ZensanexPost",
            // the key CommunityDataSource reads. The screen then closes.
            if (message == ZensanexResponseType.SUCCESS && result instanceof ZensanexStreamPost) {
                Bundle b = new Bundle();
                b.putParcelable("ZensanexPost", ((ZensanexStreamPost) result).getInfo());
                NotificationCenter.defaultCenter.postNotification(4, b);
                popFragment();
            } else if (result instanceof ZensanexErrors){
                showAlertDialog((ZensanexErrors)result);
            } else {
                showAlertDialog(getString(R.string.oops_something_went_wrong));
            }
        }
    };

    /**
     * The repostId sent is the id of the post's info, not of the post itself; notification 6 in
     * CommunityDataSource reads both keys.
     */
    IThreadCallback unrepostCallback = new IThreadCallback() {
        @Override
        public void onFinish(Object result, ZensanexResponseType message) {
            if (message == ZensanexResponseType.SUCCESS && result instanceof ZensanexStreamPost) {
                ZensanexStreamPost post = (ZensanexStreamPost) result;
                Bundle bundle = new Bundle();
                bundle.putParcelable("ZensanexStreamPost", post);
                bundle.putString("repostId", post.getInfo().getId());
                NotificationCenter.defaultCenter.postNotification(6, bundle);
                popFragment();
            } else if (result instanceof ZensanexErrors){
                showAlertDialog((ZensanexErrors) result);
            } else {
                showAlertDialog(getString(R.string.oops_something_went_wrong));
            }
        }
    };

    /**
     * Only a successful result opens the editor with the returned post; anything else is dropped
     * without a dialog.
     */
    IThreadCallback editCommunityPostCallback = new IThreadCallback() {

        @Override
        public void onFinish(Object result, ZensanexResponseType message) {
            if (message == ZensanexResponseType.SUCCESS && result instanceof ZensanexStreamPost) {
                pushFragment(CreatePostFragment.newInstance((ZensanexStreamPost) result));
            }
        }
    };

    /**
     * Opens the post's comments at commentId with celebrity_replied set; a null commentId is
     * stored as null.
     */
    public static CommunityDetailFragment newInstance(ZensanexStreamPost post, String commentId) {
        CommunityDetailFragment fragment = new CommunityDetailFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("post", post);

        bundle.putString("replied_comment_id", commentId);
        bundle.putBoolean("celebrity_replied", true);
        bundle.putParcelable("mode", StartMode.SHOW_POST_COMMENTS_COMMENT);
        fragment.setArguments(bundle);

        return fragment;
    }

    /**
     * A null comment means no comment ids or notification flag are added.
     */
    public static CommunityDetailFragment newInstance(ZensanexStreamPost post, FeedDetailFragment.StartMode mode) {
        return newInstance(post, null, mode);
    }

    public static CommunityDetailFragment newInstance(ZensanexStreamPost post, ZensanexNotificationComment comment,
                                                      FeedDetailFragment.StartMode mode) {
        CommunityDetailFragment fragment = new CommunityDetailFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("post", post);
        bundle.putParcelable("mode", mode);

        // A comment from a notification adds its parent id, its own id and the from_notifications
        // flag.
        if (comment != null) {
            bundle.putString("parent_comment_id", comment.getParentId());
            bundle.putString("replied_comment_id", comment.getId());
            bundle.putBoolean("from_notifications", true);
        }

        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Tells the base fragment it is showing a community post.
     */
    @Override
    protected boolean isCommunityPage() {
        return true;
    }

    /**
     * The tracking hooks are no-ops here, so whatever the base class tracks at these points is
     * skipped for community posts.
     */
    @Override
    public void trackRepostPost() {
        // do nothing
    }

    @Override
    protected void trackOpeningPost() {

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The more-reactions link opens ReactionFragment with the COMMUNITY_LIKE page type.
        onMoreReactionClickListener = new FeedPostTextView.OnMoreLikeReactionClick() {
            @Override
            public void onClick(ZensanexStreamPost post) {
                pushFragment(ReactionFragment.newInstance(post, ReactionFragment.PAGE_TYPE.COMMUNITY_LIKE));
            }
        };
    }

    @Override
    protected FeedPostTextView getPostView() {
        // Reloads the post and its info before building the view; an IllegalArgumentException from
        // either is swallowed, and if post.refresh throws, the info is not refreshed.
        try {
            // reload the latest post data
            post.refresh();
            post.getInfo().refresh();
        } catch (IllegalArgumentException e) {
            
        }

        // The factory picks the view class, which may be a CommunityImageView, handled below.
        FeedPostTextView feedPostTextView = CommunityViewFactory.create(getActivity(), post);

        feedPostTextView.setNeedChangeBackground(false);

        // Hands the fragment and the three callbacks above to the menu.
        feedPostTextView.setOnMenuButtonClick(new PostMenuListener(this, postMenuCallback,
                unrepostCallback, editCommunityPostCallback));

        feedPostTextView.setOnOtherRepostsClickListener(othersRepostsClickListener);
        feedPostTextView.bindData(post);

        defaultListeners();
        setListeners(feedPostTextView);

        // The image listener is read only here, so setOnImageClickListener must be called before
        // the view is built; a null listener is passed through.
        if (feedPostTextView instanceof CommunityImageView)
            ((CommunityImageView) feedPostTextView).setOnImageClickListener(onImageClickListener);

        trackOpeningPost();

        return feedPostTextView;
    }

    @Override
    protected void initSocialBar() {
        // The post view's own community social bar is hidden if present, and a new bar is built
        // below.
        CommunitySocialView socialViewLayout = (CommunitySocialView) feedPostTextView.findViewById(R.id.socialCommunityView);

        if (socialViewLayout != null) {
            socialViewLayout.setVisibility(View.GONE);
        }

        // Full width, with its height taken from the feed_social_view_height dimension.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                (int) getActivity().getResources().getDimension(R.dimen.feed_social_view_height));

        // Without contentView no BELOW rule is added, so RelativeLayout places the bar at the
        // parent's top.
        if (contentView != null) {
            layoutParams.addRule(RelativeLayout.BELOW, contentView.getId());
        }

        socialView = new CommunitySocialView(getActivity(), FeedSocialView.DETAIL);
        socialView.setLayoutParams(layoutParams);
        socialView.setOnSocialButtonClickListener(onSocialButtonClickListener);
        socialView.setId(0x21);
        socialView.findViewById(R.id.socialShadow).setVisibility(View.VISIBLE);
        // Bound to the current post, which getPostView may have just refreshed.
        socialView.bind(post);
    }

    public void setOnImageClickListener(CommunityImageView.OnImageClickListener onImageClickListener) {
        this.onImageClickListener = onImageClickListener;
    }

    /**
     * Initialized with the instance, so it exists before getPostView hands it to the view; it
     * opens the other reposts with the COMMUNITY_REPOST page type.
     */
    private CommunityRepostedTextView.OnOtherRepostsClickListener othersRepostsClickListener =
            new CommunityRepostedTextView.OnOtherRepostsClickListener() {
                @Override
                public void onClick(ZensanexStreamPost post) {
                    pushFragment(ReactionFragment.newInstance(post, ReactionFragment.PAGE_TYPE.COMMUNITY_REPOST));
                }
            };
}
