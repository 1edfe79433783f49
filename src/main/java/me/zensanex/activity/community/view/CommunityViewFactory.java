/*
 * Chooses the post view class from the post's type string, and uses a plain community text view
 * for any type it does not know.
 */
package me.zensanex.activity.community.view;

import android.content.Context;

import me.zensanex.activity.feed.view.FeedPostTextView;
import me.zensanex.activity.feed.view.FeedProgressBar;
import me.zensanex.api.stream.ZensanexStreamPost;

public class CommunityViewFactory {


    public static FeedPostTextView create(Context context, ZensanexStreamPost post) {
        FeedPostTextView postView;
        // Type strings must match exactly, including case. A null type makes the String switch
        // throw a NullPointerException.
        switch (post.getInfo().getType()) {
            case "progress_bar":
                postView = new FeedProgressBar(context);
                break;
            case "video":
                postView = new CommunityVideoView(context);
                break;
            case "image":
                postView = new CommunityImageView(context);
                break;
            default:
                postView = new CommunityTextView(context);
                break;
        }

        return postView;
    }
}
