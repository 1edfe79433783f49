/*
 * Callback for a tap on one image of a post's gallery, giving the post view, the tapped view and
 * the image's position.
 */
package me.zensanex.activity.feed.listener;

import android.view.View;

import me.zensanex.activity.feed.view.FeedPostTextView;

public interface FeedPostImageClickListener {
    void onGalleryItemClickListener(FeedPostTextView sender, View view, int imageIndex);
}
