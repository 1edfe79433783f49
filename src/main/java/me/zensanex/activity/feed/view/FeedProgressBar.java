/*
 * Shows a feed row holding only an indeterminate progress spinner. The constructor inflates
 * layoutId into this view and tints the spinner's drawable with the app colour filter. bindData is
 * deliberately empty, so any post handed to it is ignored.
 */
package me.zensanex.activity.feed.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.ProgressBar;

import me.zensanex.R;
import me.zensanex.api.stream.ZensanexStreamPost;
import me.zensanex.core.Colors;

public class FeedProgressBar extends FeedPostTextView
{
    public FeedProgressBar(final Context context)
    {
        super(context);
    
        LayoutInflater inflater = LayoutInflater.from(context);
        // Only inflates and tints when an inflater is returned; without one the row stays empty.
        if (inflater != null)
        {
            inflater.inflate(layoutId(), this, true);
            ProgressBar progressBar = (ProgressBar) findViewById(R.id.progressBar);
            progressBar.getIndeterminateDrawable().setColorFilter(Colors.getColorFilter());
        }
    }
    
    @Override
    public void bindData(final ZensanexStreamPost post)
    {
        
    }
    
    @Override
    public int layoutId()
    {
        return R.layout.feed_post_progress_bar;
    }
}
