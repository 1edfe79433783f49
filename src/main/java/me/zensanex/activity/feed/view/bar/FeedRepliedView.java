/*
 * Shows a "replied by" marker on a stream post: the celebrity's avatar, then a pill-shaped label
 * with their first name and the community_replied string, tinted with the celebrity's own color
 * when that color parses. bindData rebuilds the layout parameters, image settings and background
 * on each call, and it makes the whole view clickable, handing the bound post to the listener set
 * through setOnRepliedClickListener. When the post or its celebrity reply is null, bindData leaves
 * every child as it was.
 */
package me.zensanex.activity.feed.view.bar;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import me.zensanex.R;
import me.zensanex.activity.community.view.CommunityTextView;
import me.zensanex.activity.views.urlimageview.RoundedProgressWebImageView;
import me.zensanex.api.stream.ZensanexStreamPost;
import me.zensanex.core.Fonts;
import me.zensanex.core.Utils;
import me.zensanex.core.util.AppUtil;

public class FeedRepliedView extends RelativeLayout {

    private TextView celebrityRepliedTextView;
    private RoundedProgressWebImageView celebrityAvatar;

    private CommunityTextView.OnRepliedClickListener onRepliedClickListener;

    public FeedRepliedView(Context context) {
        super(context);
    }

    public FeedRepliedView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * Inflates whatever getLayoutId returns, so an override must keep the txt_replied_by and
     * img_avatar ids, or those views stay null and bindData skips them.
     */
    private void init(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        if (context != null) {
            inflater.inflate(getLayoutId(), this, true);
            celebrityRepliedTextView = (TextView) findViewById(R.id.txt_replied_by);
            celebrityAvatar = (RoundedProgressWebImageView) findViewById(R.id.img_avatar);
            if (celebrityRepliedTextView != null)
                celebrityRepliedTextView.setTypeface(Fonts.helveticaNeueMedium);
        }
    }

    public void bindData(final ZensanexStreamPost post) {
        if (post != null && post.getCelebrityReplied() != null) {
            if (celebrityAvatar != null) {
                // The default grey avatar is shown first and also set as the fallback resource
                // while the profile image URL loads.
                celebrityAvatar.setImageDrawable(getResources().getDrawable(R.drawable.avatar_default_grey_small));
                // The avatar is a square with sides of feed_author_user_view_size and has only a
                // left margin.
                RelativeLayout.LayoutParams layoutParams_ = new RelativeLayout.LayoutParams((int) getResources().getDimension(R.dimen.feed_author_user_view_size), (int) getResources().getDimension(R.dimen.feed_author_user_view_size));
                layoutParams_.leftMargin = (int) (getResources().getDimension(R.dimen.feed_author_user_view_left_margin));
                layoutParams_.rightMargin = 0;
                celebrityAvatar.setLayoutParams(layoutParams_);
                celebrityAvatar.setCornerRadius((int) (getResources().getDimension(R.dimen.feed_author_user_view_radius)));
                celebrityAvatar.setBorderWidth(Utils.convertDpToPixel(1));
                celebrityAvatar.setBorderColor(getContext().getResources().getColor(R.color.community_replied_border));
                celebrityAvatar.setDefaultResource(R.drawable.avatar_default_grey_small);
                celebrityAvatar.setIsAvatar(true);
                celebrityAvatar.setUrl(post.getCelebrityReplied().getProfileImage());
            }
            if (celebrityRepliedTextView != null) {
                celebrityRepliedTextView.setText(post.getCelebrityReplied().getFirstName());
                celebrityRepliedTextView.append(" ");
                celebrityRepliedTextView.append(getContext().getString(R.string.community_replied));

                RelativeLayout.LayoutParams layoutParams_ = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, (int) getResources().getDimension(R.dimen.feed_author_user_text_view_size));
                layoutParams_.leftMargin = (int) (getResources().getDimension(R.dimen.feed_replied_margin_left));
                layoutParams_.topMargin = (int) (getResources().getDimension(R.dimen.feed_replied_margin_top));
                celebrityRepliedTextView.setGravity(Gravity.CENTER);
                celebrityRepliedTextView.setLayoutParams(layoutParams_);
                // mutate gives this view its own copy of the drawable, so setting its color does
                // not tint other views that use the same resource.
                GradientDrawable gradientDrawable = (GradientDrawable) getResources().getDrawable(R.drawable.rounded_highlight_username).mutate();
                try {
                    if (!Utils.isEmpty(post.getCelebrityReplied().getCelebrityColor())) {
                        gradientDrawable.setColor(Color.parseColor(post.getCelebrityReplied().getCelebrityColor()));
                    }
                } catch (IllegalArgumentException ignored) {
                }
                setBackground(celebrityRepliedTextView, gradientDrawable);
                celebrityRepliedTextView.setPadding((int) getResources().getDimension(R.dimen.feed_replied_padding_left), 0, (int) getResources().getDimension(R.dimen.feed_replied_padding_right), 0);
            }
            // The listener field is read at click time, so setOnRepliedClickListener works whether
            // it is called before or after bindData.
            setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onRepliedClickListener != null) {
                        onRepliedClickListener.onClick(post);
                    }
                }
            });
        }
    }

    public int getLayoutId() {
        return R.layout.celebrety_replied_view_layout;
    }

    /**
     * View.setBackground exists only from Jelly Bean on, so older versions get
     * setBackgroundDrawable; a null view or drawable does nothing.
     */
    @SuppressWarnings("deprecation")
    @SuppressLint("NewApi")
    private void setBackground(View view, Drawable drawable) {
        if (view != null && drawable != null) {
            if (AppUtil.hasJellyBean()) {
                view.setBackground(drawable);
            } else {
                view.setBackgroundDrawable(drawable);
            }
        }
    }

    public void setOnRepliedClickListener(CommunityTextView.OnRepliedClickListener onRepliedClickListener) {
        this.onRepliedClickListener = onRepliedClickListener;
    }
}
