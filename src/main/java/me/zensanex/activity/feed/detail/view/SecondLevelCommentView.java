/*
 * Wraps a single CommentView as a section-list cell, for reply rows under a header. The
 * constructor calls setOffset before any bind so attachments get a width, and both bind overloads
 * delegate unchanged to the inner view.
 */
package me.zensanex.activity.feed.detail.view;

import android.content.Context;

import me.zensanex.activity.feed.detail.FeedDetailFragment;
import me.zensanex.activity.fragment.BaseFragment;
import me.zensanex.activity.views.sectionlistview.model.IndexPath;
import me.zensanex.activity.views.sectionlistview.view.SectionListCellView;
import me.zensanex.api.community.ZensanexCommunityPostReplies;
import me.zensanex.api.stream.ZensanexPostComment;

public class SecondLevelCommentView extends SectionListCellView {

    private CommentView commentView;

    public SecondLevelCommentView(Context context, IndexPath indexPath) {
        super(context, indexPath);
        commonInit(context);
    }

    /**
     * setOffset must run after the CommentView is built and before the first bind, or attachments
     * are sized zero.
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
