/*
 * A feed item view that inflates the centered load-more layout into itself and shows no post data.
 */
package me.zensanex.activity.feed.view;

import android.content.Context;
import android.view.LayoutInflater;

import me.zensanex.R;
import me.zensanex.api.stream.ZensanexStreamPost;

public class FeedPostCenterLoadMore extends FeedPostTextView {

    public FeedPostCenterLoadMore(Context context) {
        super(context);
        LayoutInflater inflater = LayoutInflater.from(context);
        if (inflater != null){
            inflater.inflate(layoutId(), this, true);
        }
    }

    /**
     * Left empty, so the item looks the same for every post passed in.
     */
    @Override
    public void bindData(ZensanexStreamPost post) {
    }

    @Override
    public int layoutId(){
        return R.layout.feed_post_center_load_more;
    }
}
