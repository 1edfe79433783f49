/*
 * Controls the "new posts" banner found in a parent view, setting its count text and sliding it in
 * or out. The visible flag changes as soon as show or hide is called, not when the animation ends.
 */
package me.zensanex.activity.feed.view;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;
import android.widget.TextView;

import me.zensanex.R;
import me.zensanex.core.Colors;
import me.zensanex.core.Fonts;

public class FeedPostAlert {

    private RelativeLayout layout;
    private TextView postCount;
    private boolean visible;

    public FeedPostAlert(View parent) {
        layout = (RelativeLayout) parent.findViewById(R.id.newPostAlert);
        layout.setBackgroundColor(Colors.getColor());
        postCount = (TextView) parent.findViewById(R.id.newPostCount);
        postCount.setTypeface(Fonts.helveticaNeueMedium);
    }

    /**
     * Plural string for counts above 1, singular for everything else, so 3 gives "3 " plus the
     * plural string while 0 and 1 use the singular.
     */
    public void updateCount(int newCount) {
        String s;
        if (newCount > 1) {
            s = newCount + " " + layout.getContext().getString(R.string.feed_new_posts);
        } else {
            s = newCount + " " + layout.getContext().getString(R.string.feed_new_post);
        }
        postCount.setText(s);
    }

    /**
     * Made visible immediately, while the push-down animation plays.
     */
    public void show() {
        visible = true;
        Animation animation = AnimationUtils.loadAnimation(layout.getContext(), R.anim.push_down_out);
        layout.startAnimation(animation);
        layout.setVisibility(View.VISIBLE);
    }

    /**
     * Stays visible until the push-up animation ends, when the listener sets GONE.
     */
    public void hide() {
        visible = false;
        Animation animation = AnimationUtils.loadAnimation(layout.getContext(), R.anim.push_up_out);
        animation.setAnimationListener(animationListener);
        layout.startAnimation(animation);
    }

    public boolean isVisible() {
        return visible;
    }

    public void setOnClickListener(View.OnClickListener onClickListener) {
        layout.setOnClickListener(onClickListener);
    }

    private Animation.AnimationListener animationListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            layout.setVisibility(View.GONE);
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }
    };
}
