/*
 * Bar of like, share and comment buttons under a feed post. bind stores the post and an optional
 * like listener, then styles the buttons: light icons and text on a transparent background for
 * celebrity posts in the feed, dark ones on the bar background otherwise. Taps on the three
 * buttons go through one shared handler, which maps the tapped view to a Social value and passes
 * it to the registered listener, guarded by the isLock flag. rate flips the post's like state
 * locally, redraws the like button and notifies listeners before the server call, and rolls back
 * if that call reports an error. repost passes the post straight to the data source helper.
 */
package me.zensanex.activity.feed.view.bar;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import me.zensanex.R;
import me.zensanex.activity.communityold.datasource.DataSourceCallback;
import me.zensanex.activity.feed.datasource.CelebrityColorScheme;
import me.zensanex.activity.feed.datasource.DefaultColorScheme;
import me.zensanex.activity.feed.datasource.FeedPostDataSourceHelper;
import me.zensanex.activity.feed.datasource.PostColorScheme;
import me.zensanex.activity.feed.detail.FeedDetailFragment;
import me.zensanex.api.response.ZensanexErrors;
import me.zensanex.api.stream.ZensanexStreamPost;
import me.zensanex.core.Fonts;
import me.zensanex.core.ImageProvider;
import me.zensanex.core.utils.IThreadCallback;

public class FeedSocialView extends RelativeLayout {

    private static final String TAG = FeedSocialView.class.getSimpleName();

    /**
     * Static, so every instance reads the same scheme objects, fetched once when the class is
     * loaded.
     */
    private static DefaultColorScheme defaultColorScheme = ImageProvider.getDefaultColorScheme();

    private static CelebrityColorScheme celebrityColorScheme = ImageProvider.getCelebrityColorScheme();

    /**
     * Values for type. Only DETAIL is ever tested, so any other value, including the 0 left by the
     * attribute constructor, is styled as a feed bar.
     */
    public static final int FEED = 1;

    public static final int DETAIL = 2;

    /**
     * The click handler sends NONE for a view other than the three buttons and never produces
     * REPOST.
     */
    public enum Social {NONE, LIKE, SHARE, COMMENT, REPOST};

    /**
     * The first button tap sets this and nothing here clears it, so later taps are dropped until
     * setLock(false) is called.
     */
    protected boolean isLock;

    private OnLikeClickListener onLikeClickListener;

    protected Button emotionButton;

    protected Button shareButton;

    protected Button commentButton;

    protected ZensanexStreamPost post;

    protected OnSocialButtonClickListener onSocialButtonClickListener;

    private int type;

    /**
     * Built in init and used for button text colors. Pressed and selected share one color, and
     * every other state takes the third entry.
     */
    private ColorStateList lightStateList = null;

    private ColorStateList darkStateList = null;


    /**
     * The type given here decides whether bindFeedType may use the celebrity scheme.
     */
    public FeedSocialView(Context context, int type) {
        super(context);
        this.type = type;
        init(context);
    }

    /**
     * Inflation constructor. type stays 0, so the bar is always styled as a non-detail bar.
     */
    public FeedSocialView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * Optimistic like toggle: the new state is shown and both listeners are told before the server
     * replies. For example, rate 0 with 5 likes becomes rate 1 with 6 likes. Unliking at 0 likes
     * leaves the count at 0, so it never goes negative. post must already be set by bind.
     */
    public void rate(final FeedDetailFragment.OnNeedUpdatebarsListener onNeedUpdatebarsListener, boolean isDetailFragment, boolean isCommunityPost) {
        // Captured before any change so the error path can restore the exact earlier values, not
        // just reverse the toggle.
        final int oldRate = post.getInfo().getRate();
        final int oldLikeCount = post.getInfo().getLikeCount();

        int newRate = oldRate == 0 ? 1 : 0;

        post.getInfo().setRate(newRate);

        if (newRate == 0) {
            if (post.getInfo().getLikeCount() > 0)
                post.getInfo().setLikeCount(post.getInfo().getLikeCount() - 1);
        }
        else
            post.getInfo().setLikeCount(post.getInfo().getLikeCount() + 1);

        updatePostLikes();

        FeedPostDataSourceHelper helper = new FeedPostDataSourceHelper();

        if (onLikeClickListener != null) onLikeClickListener.OnLikeClickListener();
        if (onNeedUpdatebarsListener != null) onNeedUpdatebarsListener.onNeedUpdateBars();

        // Only the error branch acts, so on success the state already shown stays as it is.
        helper.rateStreamPostView(post, newRate, isCommunityPost, new DataSourceCallback() {
            @Override
            public void onLoadFinish(ZensanexErrors error) {
                // On failure the previous rate and count are put back and the listeners are told
                // again so the bars redraw.
                if (error != null) {
                    post.getInfo().setRate(oldRate);
                    post.getInfo().setLikeCount(oldLikeCount);
                    updatePostLikes();
                    if (onLikeClickListener != null) onLikeClickListener.OnLikeClickListener();
                    if (onNeedUpdatebarsListener != null) onNeedUpdatebarsListener.onNeedUpdateBars();
                }
            }
        }, isDetailFragment);
    }

    /**
     * Inflates getLayoutId() into this view, so a subclass may supply another layout as long as it
     * holds the likeButton, shareButton and commentButton ids.
     */
    protected void init(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);

        if (context != null) {
            inflater.inflate(getLayoutId(), this, true);

            View.OnClickListener onButtonClickListener = new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Sets the lock before notifying, so a second tap that arrives before the
                    // listener finishes is ignored.
                    if (!isLock) {
                        isLock = true;
                        if (onSocialButtonClickListener != null) {
                            Social social = Social.NONE;

                            // Matches by object identity against the three stored buttons.
                            if(v == commentButton) social = Social.COMMENT; else
                                if(v== emotionButton) social = Social.LIKE; else
                                    if(v== shareButton) social = Social.SHARE;

                            onSocialButtonClickListener.onSocialButtonClick(FeedSocialView.this, v,social);

                        }
                    }
                }
            };

            emotionButton = (Button) findViewById(R.id.likeButton);
            emotionButton.setOnClickListener(onButtonClickListener);
            emotionButton.setFocusable(false);
            emotionButton.setTypeface(Fonts.helveticaNeue);

            shareButton = (Button) findViewById(R.id.shareButton);
            shareButton.setOnClickListener(onButtonClickListener);
            shareButton.setFocusable(false);
            shareButton.setTypeface(Fonts.helveticaNeue);

            commentButton = (Button) findViewById(R.id.commentButton);
            commentButton.setOnClickListener(onButtonClickListener);
            commentButton.setFocusable(false);
            commentButton.setTypeface(Fonts.helveticaNeue);

            // Order matters: ColorStateList uses the first entry whose states match, so the empty
            // default entry must come last.
            int[][] states = new int[][] {
                    new int[] { android.R.attr.state_pressed},
                    new int[] {android.R.attr.state_selected},
                    new int[] {}
            };

            int[] lightColors = new int[] {
                    Color.parseColor("#929292"),
                    Color.parseColor("#929292"),
                    Color.WHITE
            };

            lightStateList = new ColorStateList(states, lightColors);

            int[] darkColors = new int[] {
                    Color.parseColor("#494949"),
                    Color.parseColor("#494949"),
                    Color.parseColor("#929292")
            };

            darkStateList = new ColorStateList(states, darkColors);
        }
    }

    public void bind(ZensanexStreamPost post) {
        bind(post,null);
    }

    public void bind(ZensanexStreamPost post, OnLikeClickListener onLikeClickListener) {
        this.post = post;
        this.onLikeClickListener = onLikeClickListener;
        bindFeedType();
    }

    /**
     * Does nothing while no post is bound. Detail bars always get the default scheme. Feed bars
     * get the celebrity scheme only for celebrity posts.
     */
    protected void bindFeedType() {
        if (post != null) {
            boolean isCelebrity = post.getInfo().isCelebrity();

            if (type == DETAIL) {
                applyColorScheme(defaultColorScheme, false);
            }
            else {
                applyColorScheme(isCelebrity ? celebrityColorScheme : defaultColorScheme, isCelebrity);
            }
        }
    }

    /**
     * When isCelebrity is true, uses light icons, light text and a transparent background.
     * Otherwise uses dark ones on the bar background color. The like button shows the filled icon
     * and the liked text when rate is above 0. Reads post, so a post must be bound first.
     */
    public void applyColorScheme(PostColorScheme scheme, boolean isCelebrity) {
        Resources res = getContext().getResources();

        setBackgroundColor(getResources().getColor(R.color.feed_social_background_color));
        if(isCelebrity) setBackgroundColor(Color.TRANSPARENT); else setBackgroundColor(getResources().getColor(R.color.feed_social_background_color));

        // Set share button color scheme
        Drawable drawable = isCelebrity ? res.getDrawable(R.drawable.ic_feed_light_share) : res.getDrawable(R.drawable.ic_feed_share);
        shareButton.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
        shareButton.setTextColor(isCelebrity ? lightStateList : darkStateList);

        // Set like button color scheme
        drawable = isCelebrity ? res.getDrawable(R.drawable.ic_feed_light_like) : res.getDrawable(R.drawable.ic_feed_like);
        if (post.getInfo().getRate() > 0) {
            drawable = isCelebrity ? res.getDrawable(R.drawable.btn_like_on_dark) : res.getDrawable(R.drawable.btn_like);
            emotionButton.setText(getResources().getString(R.string.feed_liked));
        }
        else {
            emotionButton.setText(getResources().getString(R.string.feed_like));
        }

        emotionButton.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
        emotionButton.setTextColor(isCelebrity ? lightStateList : darkStateList);

        // Set comment button color scheme
        drawable = isCelebrity ? res.getDrawable(R.drawable.ic_feed_light_comment) : res.getDrawable(R.drawable.ic_feed_comment);
        commentButton.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
        commentButton.setTextColor(isCelebrity ? lightStateList : darkStateList);
    }

    public void setOnSocialButtonClickListener(OnSocialButtonClickListener onSocialButtonClickListener) {
        this.onSocialButtonClickListener = onSocialButtonClickListener;
    }

    /**
     * Redraws only the like button from the current rate. Unlike applyColorScheme, it also falls
     * back to the dark style for prediction, poll and trivia posts and for detail bars. The filled
     * liked icon still depends on isCelebrity alone.
     */
    public void updatePostLikes() {
        boolean isQuestion = false;

        if(post.getInfo().getType().equals("prediction") ||
                post.getInfo().getType().equals("poll") ||
                post.getInfo().getType().equals("trivia")) {

            isQuestion = true;
        }

        boolean isCelebrity = post.getInfo().isCelebrity();

        boolean isDetail = false;

        if(this.type == DETAIL) isDetail = true;

        Drawable drawable = isCelebrity && !isQuestion && !isDetail ? getResources().getDrawable(R.drawable.ic_feed_light_like) : getResources().getDrawable(R.drawable.ic_feed_like);
        if (post.getInfo().getRate() > 0) {
            drawable = isCelebrity ? getResources().getDrawable(R.drawable.btn_like_on_dark) : getResources().getDrawable(R.drawable.btn_like);
            emotionButton.setText(getResources().getString(R.string.feed_liked));
        }
        else {
            emotionButton.setText(getResources().getString(R.string.feed_like));
        }

        emotionButton.setTextColor(isCelebrity && !isQuestion && !isDetail ? lightStateList : darkStateList);
        emotionButton.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
    }

    public int getLayoutId() {
        return R.layout.feed_social_bar_layout;
    }

    public static interface OnSocialButtonClickListener {
        void onSocialButtonClick(FeedSocialView feedSocialView, View view, Social button);
    }

    /**
     * Passing false lets the shared button handler respond again after a tap has set the lock.
     */
    public void setLock(boolean isLock) {
        this.isLock = isLock;
    }

    public ZensanexStreamPost getPost() {
        return post;
    }

    public interface OnLikeClickListener {
        void OnLikeClickListener();
    }

    /**
     * Uses the bound post and reports the outcome only through repostCallback. Nothing in this
     * view changes.
     */
    public void repost(boolean isDetailFragment, IThreadCallback repostCallback) {
        FeedPostDataSourceHelper helper = new FeedPostDataSourceHelper();
        helper.repostStreamPostView(post, repostCallback, isDetailFragment);
    }

}
