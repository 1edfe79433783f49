/*
 * Callback for a newly received comment and for a change to a stream post.
 */
package me.zensanex.api;

import me.zensanex.api.stream.ZensanexPostComment;
import me.zensanex.api.stream.ZensanexStreamPost;

public interface CommentUpdateListener {

    public void onCommentDidReceive(ZensanexPostComment comment);
    public void onPostDidChange(ZensanexStreamPost post);

}
