/*
 * Wraps a single CommentView as a section-list header, so a top-level comment or message row can
 * appear in a sectioned list. The constructor runs setOffset before any bind so attachments get a
 * width, and both bind overloads pass straight through to the inner view.
 */
package me.zensanex.activity.feed.detail.view;

import android.content.Context;

import me.zensanex.activity.feed.detail.FeedDetailFragment;
import me.zensanex.activity.fragment.BaseFragment;
import me.zensanex.activity.views.sectionlistview.model.IndexPath;
import me.zensanex.activity.views.sectionlistview.view.SectionListHeaderView;
import me.zensanex.api.community.ZensanexCommunityPostReplies;
import me.zensanex.api.stream.ZensanexPostComment;

public class FirstLevelCommentView extends SectionListHeaderView {

    private CommentView commentView;

    public FirstLevelCommentView(Context context, IndexPath indexPath) {
        super(context, indexPath);
        commonInit(context);
    }

    /**
     * setOffset reads layout params set by inflation, so it must follow the CommentView
     * constructor and come before the first bind.
     */
    private void commonInit(Context context) {
        this.commentView = new CommentView(context);
        commentView.setOffset();
        addView(commentView);
    }

    public void bind(ZensanexPostComment comment, BaseFragment fragment, FeedDetailFragment.OnCommentLinkListener onCommentLinkListener) {
        commentView.bind(comment, fragment, onCommentLinkListener);
    }

    public void bind(ZensanexCommunityPostReplies message, BaseFragment fragment) {
        commentView.bind(message, fragment);
    }
}
