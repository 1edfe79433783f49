/*
 * Builds and binds the feed card for a text post. The constructor inflates the layout from
 * layoutId() and looks up child views that a layout may lack, so later steps null-check each one
 * before use. bindData stores the post, fills the text, the location-and-time line, and the
 * author, challenge and social bars, then applies a color scheme and refreshes the comment and
 * reaction counters. Touches on the card go through a GestureDetector that forwards single and
 * double taps to a GestureListener, while web links in the text are caught by a separate touch
 * listener. Premium posts can be covered by an overlay with an unlock seek bar, shown by
 * bindOverlayIfNeed and faded out by hideUnlockSeekBarWithAnimation.
 */
package me.zensanex.activity.feed.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.AnticipateOvershootInterpolator;
import android.view.animation.Transformation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;

import java.util.EnumSet;
import java.util.Random;

import me.zensanex.R;
import me.zensanex.activity.community.view.CommunityRepostedTextView;
import me.zensanex.activity.feed.FeedFragment;
import me.zensanex.activity.feed.datasource.PostColorScheme;
import me.zensanex.activity.feed.view.bar.FeedAuthorView;
import me.zensanex.activity.feed.view.bar.FeedChallengeView;
import me.zensanex.activity.feed.view.bar.FeedSocialView;
import me.zensanex.activity.views.BlinkAnimationView;
import me.zensanex.activity.views.GestureListener;
import me.zensanex.activity.views.LinkifyTextView;
import me.zensanex.api.post.ZensanexPost;
import me.zensanex.api.stream.ZensanexStreamPost;
import me.zensanex.api.userProfile.ZensanexUserProfile;
import me.zensanex.api.userProfile.UserRole;
import me.zensanex.core.ApplicationLoader;
import me.zensanex.core.Colors;
import me.zensanex.core.Fonts;
import me.zensanex.core.ImageProvider;
import me.zensanex.core.TimeUtil;

/**
 * Subclasses can override layoutId() to inflate another layout; since the constructor calls it, an
 * override runs before the subclass's own field initializers.
 */
public class FeedPostTextView extends RelativeLayout {

    /**
     * Post from the last bindData call. It is read later by the like listener, applyColorScheme
     * and appendSocialCountText, so those need a bind with a non-null post first.
     */
    protected ZensanexStreamPost post;
    protected FeedSocialView socialView;
    protected FeedChallengeView challengeView;
    protected FeedAuthorView authorView;
    protected RelativeLayout contentView;
    protected RelativeLayout background;
    protected LinearLayout challengeJoinedBar;
    protected TextView timeView;
    protected TextView commentCountView;
    protected TextView reactionCountView;
    protected LinkifyTextView textView;
    protected CommunityRepostedTextView.OnOtherRepostsClickListener onOtherRepostsClickListener;
    protected RelativeLayout premiumOverlayView;
    protected UnlockSeekBar unlockSeekBar;
    protected BlinkAnimationView blinkAnimationView;

    protected FeedFragment.OnTryUnlockPostListener onTryUnlockPostListener;

    protected ImageView footer;

    private OnDeleteButtonClick onDeleteButtonClick;
    private OnMenuButtonClick onMenuButtonClick;
    private OnMoreLikeReactionClick onMoreLikeReactionClick;
    /**
     * Static, so one value is shared by every instance. LinkMovementMethodOverride reads it when
     * it was built without a listener of its own.
     */
    protected static OnLinkClickListener onLinkClickListener;
    private GestureListener gestureListener;
    private GestureDetector gestureDetector;

    /**
     * Forwards confirmed single taps and double taps to gestureListener, with this card as the
     * source, then returns the base listener's default result.
     */
    protected GestureDetector.SimpleOnGestureListener simpleGestureListener = new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            if (gestureListener != null) {
                gestureListener.onSingleTapConfirmed(FeedPostTextView.this, e);
            }
            return super.onSingleTapConfirmed(e);
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            if (gestureListener != null) {
                gestureListener.onDoubleTap(FeedPostTextView.this, e);
            }
            return super.onDoubleTap(e);
        }
    };

    /**
     * Only stored and returned here; callers set it through setPosition.
     */
    private int position = 0;

    /**
     * With true, celebrity posts outside communities get the celebrity scheme and white counter
     * digits. It is set by setNeedChangeBackground and read by the one-argument bindData.
     */
    protected boolean isFeedType = true;



    public FeedPostTextView(final Context context) {
        super(context);
        // Inflating with attachToRoot true makes this view the parent, so the findViewById calls
        // below search the inflated children. With a null inflater, no child is looked up and no
        // gesture detector is created.
        final LayoutInflater inflater = LayoutInflater.from(context);
        if (inflater != null) {
            inflater.inflate(layoutId(), this, true);
            setClickable(false);

            textView = (LinkifyTextView) findViewById(R.id.textView);
            timeView = (TextView) findViewById(R.id.timeView);
            authorView = (FeedAuthorView) findViewById(R.id.authorView);
            socialView = (FeedSocialView) findViewById(R.id.socialView);
            challengeView = (FeedChallengeView) findViewById(R.id.challengeView);
            contentView = (RelativeLayout) findViewById(R.id.contentView);
            background = (RelativeLayout) findViewById(R.id.background);
            commentCountView = (TextView) findViewById(R.id.commentCountView);
            reactionCountView = (TextView) findViewById(R.id.reactionCountView);

            if (reactionCountView != null) {
                reactionCountView.setTypeface(Fonts.helveticaNeue);
            }
            if (commentCountView != null) {
                commentCountView.setTypeface(Fonts.helveticaNeue);
            }

            // The overlay is looked up only when the layout has an unlock seek bar. Otherwise
            // premiumOverlayView stays null and bindOverlayIfNeed never shows it.
            unlockSeekBar = (UnlockSeekBar) findViewById(R.id.unlock_seek_bar);
            if (unlockSeekBar != null) {
                premiumOverlayView = (RelativeLayout) findViewById(R.id.feed_premium_overlay);
            }

            if (textView != null) {
                // Adds no extra pixels and multiplies line height by 1.1, so a 20 px line becomes
                // 22 px tall.
                textView.setLineSpacing(0f, 1.1f);
                textView.setTypeface(Fonts.helveticaNeueLight);
                // The hub's color string is parsed to an int. In bindData the post's own hub color
                // may replace it, and applyColorScheme then sets the scheme's link color last.
                if (ApplicationLoader.getInstance().getHub() != null) {
                    textView.setLinkTextColor(Color.parseColor(ApplicationLoader.getInstance().getHub().getColor()));
                }
                // The LinkifyTextView turns hashtags and user names into spans; bindData adds web
                // URLs separately.
                textView.setLinkifyTypes(EnumSet.of(LinkifyTextView.LinkifyType.HASH, LinkifyTextView.LinkifyType.USERNAME));
                // A tap on plain text counts as a single tap on the whole card. A tap that hit a
                // span only clears the span flag, so the next plain tap is seen as plain again.
                textView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (view instanceof LinkifyTextView) {
                            if (!((LinkifyTextView) view).isClickedSpan()) {
                                if (gestureListener != null) {
                                    gestureListener.onSingleTapConfirmed(FeedPostTextView.this, null);
                                }
                            } else {
                                ((LinkifyTextView) view).setClickedSpan(false);
                            }
                        }
                    }
                });

            }

            if (timeView != null) {
                timeView.setTypeface(Fonts.helveticaNeue);
            }

            // Created after simpleGestureListener is initialized; onTouchEvent feeds every event
            // to it.
            gestureDetector = new GestureDetector(getContext(), simpleGestureListener);

        }
    }

    @Override
    protected boolean getChildStaticTransformation(View child, Transformation t) {
        return super.getChildStaticTransformation(child, t);
    }

    /**
     * Uses the stored isFeedType, which setNeedChangeBackground sets.
     */
    public void bindData(ZensanexStreamPost post) {
        bindData(post, isFeedType);
    }

    /**
     * A null post only clears the stored post and leaves every child view as the previous bind
     * left it.
     */
    protected void bindData(final ZensanexStreamPost post, boolean isFeedType) {
        this.post = post;
        if (post != null) {
            ZensanexPost info = post.getInfo();



            if (textView != null) {
                // A missing or empty description hides the text view, so the card gives no space
                // to text.
                if (post.getInfo().getDescription() != null && post.getInfo().getDescription().length() != 0) {
                    if (post.getInfo() != null && post.getInfo().getZensanexHub() != null && post.getInfo().getZensanexHub().getColor() != null) {
                        textView.setLinkTextColor(Color.parseColor(post.getInfo().getZensanexHub().getColor()));
                    }
                    // The SPANNABLE buffer lets Linkify.addLinks add URLSpans to the shown text;
                    // LinkMovementMethodOverride looks for those spans.
                    textView.setText(info.getDescription(), TextView.BufferType.SPANNABLE);
                    Linkify.addLinks(textView, Linkify.WEB_URLS);
                    textView.setVisibility(VISIBLE);
                } else {
                    textView.setVisibility(GONE);
                }
            }


            if (timeView != null) {
                // A location such as "Paris" gives "Paris · " followed by the post time; with no
                // location, only the time is shown.
                timeView.setText(getLocationTimeText(info));
            }

            if (authorView != null) {
                authorView.setIsFeedType(isFeedType);

                // The reposting user's id is passed only when a reposter profile is present;
                // otherwise the argument is null.
                ZensanexUserProfile repostedBy = post.getRepostedBy();
                if (repostedBy == null) {
                    authorView.bind(post, onDeleteButtonClick, onMenuButtonClick, post.isReposted(), null, post.isCommunityPost());
                } else {
                    authorView.bind(post, onDeleteButtonClick, onMenuButtonClick, post.isReposted(), repostedBy.getId(), post.isCommunityPost());
                }

            }


            if (challengeView != null) {
                onChallangePost(info, isFeedType);
            }

            if (socialView != null) {
                // The social bar calls onLikeClickListener back, so this view can refresh the
                // reaction count after a like.
                socialView.bind(post, onLikeClickListener);
            }

            if (reactionCountView != null) {
                // The listener is rebuilt on each bind so that it captures the post now bound.
                reactionCountView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (onMoreLikeReactionClick != null) {
                            onMoreLikeReactionClick.onClick(post);
                        }
                    }
                });
            }

            final boolean isCelebrity = post.getInfo().isCelebrity();

            // Community posts, and any bind with isFeedType false, get the default scheme with no
            // celebrity background. Only feed posts outside communities can get the celebrity
            // scheme.
            if (isFeedType && !post.isCommunityPost()) {
                applyColorScheme(isCelebrity ? ImageProvider.getCelebrityColorScheme() : ImageProvider.getDefaultColorScheme(), isCelebrity);
            } else {
                applyColorScheme(ImageProvider.getDefaultColorScheme(), false);
            }
            // The same condition picks the counter digit color. appendSocialCountText makes the
            // digits white only when this flag is true and the post is not a bites post.
            updateCounters(isCelebrity && isFeedType && !post.isCommunityPost());
        }
    }

    /**
     * Re-reads the like count from the stored post, so it needs a prior bind and a layout
     * containing reactionCountView. Here the celebrity flag comes from the author's roles, not
     * from isCelebrity as in bindData.
     */
    protected FeedSocialView.OnLikeClickListener onLikeClickListener = new FeedSocialView.OnLikeClickListener() {
        @Override
        public void OnLikeClickListener() {
            if (post.getInfo().getLikeCount() > 0) {
                reactionCountView.setVisibility(VISIBLE);
                reactionCountView.setText(appendSocialCountText(post.getInfo().getLikeCount(), R.string.stream_reaction, post.getInfo().getAuthor().getUserRole().contains(UserRole.ERoleType.CELEBRITY) && !post.isCommunityPost()));
            } else {
                reactionCountView.setVisibility(GONE);
            }
        }
    };

    /**
     * The challenge bar receives isFeedType as its background switch.
     */
    private void onChallangePost(ZensanexPost info, boolean needChangeBackground) {
        challengeView.bind(info, needChangeBackground);
        makeBoldText();
    }

    private void makeBoldText() {
    }

    /**
     * Picks one of three blurred backgrounds at random with a new Random on each call, so two
     * binds of the same post may show different images.
     */
    public int randomBackgroundImage() {
        int[] backgroundResource = new int[]{R.drawable.feed_lock_blur1, R.drawable.feed_lock_blur2, R.drawable.feed_lock_blur3};
        Random rand = new Random();
        return backgroundResource[rand.nextInt(backgroundResource.length)];
    }

    /**
     * Shows the overlay and returns true only for posts that are not free, not bought and not
     * challenges. Otherwise it hides any overlay and returns false. The post must be non-null.
     */
    protected boolean bindOverlayIfNeed(final ZensanexStreamPost post, UnlockSeekBar.OnSwipeEndedListener onSwipeEndedListener) {
        if (premiumOverlayView != null && !post.getInfo().isFree() && !post.getInfo().isBought() && !post.getInfo().isChallenge()) {

            ImageView background = (ImageView) premiumOverlayView.findViewById(R.id.backgroundUnlockImage);
            // If setting the background image fails, the failure is logged to Crashlytics and the
            // overlay is still shown.
            try {
                background.setBackgroundResource(randomBackgroundImage());
            } catch (Exception e) {
                Crashlytics.logException(e);
            }
             // The absolute value makes a stored -50 and 50 both display as 50.
             int coins = Math.abs(post.getInfo().getCoins());

            // The title is the type-specific phrase, a space, then the coin count.
            unlockSeekBar.bind(post, getUnlockTitle(post.getInfo().getPostType()) + " " + coins, onSwipeEndedListener);

            premiumOverlayView.setVisibility(VISIBLE);
            return true;
        } else if (premiumOverlayView != null) {
            premiumOverlayView.setVisibility(GONE);
        }

        return false;
    }

    /**
     * Text posts, unknown types and a missing type get the "read" title.
     */
    private String getUnlockTitle(String postType) {
        Resources res = getResources();
        String title = res.getString(R.string.swipe_to_read_for);
        // A null type maps to the empty string because switching on a null String throws
        // NullPointerException.
        switch (postType == null ? "" : postType) {
            case "photo":
            case "gallery":
                title = res.getString(R.string.swipe_to_view_for);
                break;
            case "video":
                title = res.getString(R.string.swipe_to_watch_for);
                break;
            case "music":
                title = res.getString(R.string.swipe_to_listen_for);
                break;
        }
        return title;
    }

    /**
     * The constructor calls this, so an override picks the inflated layout.
     */
    public int layoutId() {
        return R.layout.feed_post_text_layout;
    }

    /**
     * Works only when both count views exist. Each view is hidden at zero and filled only when its
     * count is positive; for example, 3 comments and 0 likes shows only the comment view.
     */
    public void updateCounters(boolean isCelebrity) {
        if (commentCountView != null && reactionCountView != null) {
            commentCountView.setVisibility(post.getInfo().getCommentCount() > 0 ? View.VISIBLE : View.GONE);
            reactionCountView.setVisibility(post.getInfo().getLikeCount() > 0 ? View.VISIBLE : View.GONE);

            if (post.getInfo().getCommentCount() > 0) {
                commentCountView.setText(appendSocialCountText(post.getInfo().getCommentCount(), R.string.stream_comment, isCelebrity));
            }
            if (post.getInfo().getLikeCount() > 0) {
                reactionCountView.setText(appendSocialCountText(post.getInfo().getLikeCount(), R.string.stream_reaction, isCelebrity));
            }
        }
    }

    /**
     * Builds count, space, label and, for counts above 1, the plural string. For example, 5 gives
     * "5 " + label + plural, while 1 gives "1 " + label with no plural.
     */
    public SpannableStringBuilder appendSocialCountText(int socialCount, int stringResId, boolean isCelebrity) {
        String divider = " ";
        StringBuilder stringBuilder = new StringBuilder();

        if (socialCount > 0) {
            stringBuilder.append(socialCount)
                    .append(' ')
                    .append(getContext().getString(stringResId))
                    .append(socialCount > 1 ? getContext().getString(R.string.plural) : "");
        }

        // Both callers here pass only positive counts, so a space is present and firstBorder
        // equals the number of digits; for example, 12 gives 2.
        int firstBorder = stringBuilder.indexOf(divider);

        SpannableStringBuilder result = new SpannableStringBuilder(stringBuilder);

        // Only the count number itself is colored
        ForegroundColorSpan colorSpan;
        // Digits are white only for celebrity feed posts that are not bites posts; every other
        // case uses the app color.
        if (isCelebrity && !post.getInfo().isBitesPost() && isFeedType) {
            colorSpan = new ForegroundColorSpan(Color.WHITE);
        } else {
            colorSpan = new ForegroundColorSpan(Colors.getColor());
        }
        // With INCLUSIVE_EXCLUSIVE, text inserted at the start would take the color and text added
        // right after the digits would not.
        result.setSpan(colorSpan, 0, firstBorder, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

        return result;
    }

    private String getLocationTimeText(ZensanexPost post) {
        StringBuilder builder = new StringBuilder();

        // The middle-dot separator follows only a non-empty location.
        if (post.getLocation() != null && post.getLocation().length() > 0) {
            builder.append(post.getLocation())
                    .append(" \u00b7 ");
        }

        builder.append(TimeUtil.getPostTime(post.getPublishDate()));

        return builder.toString();
    }

    public void stop() {

    }

    public void play() {

    }

    /**
     * Does nothing unless a subclass assigns blinkAnimationView; this class never sets it.
     */
    public void showBlink() {
        if (blinkAnimationView != null) {
            blinkAnimationView.start();
        }
    }

    public void updateFooter(int footer) {

    }

    public FeedSocialView getSocialView() {
        return socialView;
    }

    public FeedChallengeView getChallengeView() {
        return challengeView;
    }

    public ZensanexStreamPost getPost() {
        return post;
    }


    /**
     * The base card has no underlay and returns null.
     */
    public View getUnderlayView() {
        return null;
    }

    public void setOnSocialButtonClickListener(FeedSocialView.OnSocialButtonClickListener onLikeClickListener) {
        if (socialView != null) {
            socialView.setOnSocialButtonClickListener(onLikeClickListener);
        }
    }

    /**
     * This writes a static field shared by every instance, so the last listener set wins for all
     * of them. This view's web links open through the listener given here.
     */
    public void setOnLinkClickListener(OnLinkClickListener onLinkClickListener) {
        FeedPostTextView.onLinkClickListener = onLinkClickListener;
        // Each call installs a new touch listener holding the given listener, so this card's web
        // links keep using it even after another card changes the static field.
        if (textView != null) textView.setOnTouchListener(new LinkMovementMethodOverride(onLinkClickListener));
    }

    /**
     * Needs a bound post for the background check. Text, link, time and counter colors come from
     * the scheme. The background gets the app color only for celebrity posts with neither updates
     * flag set; otherwise it is white.
     */
    public void applyColorScheme(PostColorScheme postColorScheme, final boolean isCelebrity) {
        if (textView != null) {
            textView.setTextColor(postColorScheme.getChallengesTextColor());
            textView.setLinkTextColor(postColorScheme.getHyperlinkTextColor());
        }
        if (timeView != null) {
            timeView.setTextColor(postColorScheme.getTimeColor());
        }
        if (commentCountView != null) {
            commentCountView.setTextColor(postColorScheme.getChallengesTextColor());
        }
        if (reactionCountView != null) {
            reactionCountView.setTextColor(postColorScheme.getChallengesTextColor());
        }

        if (background != null) background.setBackgroundColor(Color.WHITE);

        if (background != null) {
            if (isCelebrity && !post.getInfo().isZensanexUpdates() && !post.getInfo().isCommunityUpdates()) {
                background.setBackgroundColor(Colors.getColor());
            } else {
                background.setBackgroundColor(Color.WHITE);
            }
        }
    }

    /**
     * Stores the challenge joined bar, then binds with the stored feed flag.
     */
    public void bindData(ZensanexStreamPost post, LinearLayout challengeJoinedBar) {
        this.challengeJoinedBar = challengeJoinedBar;
        bindData(post);
    }

    public void setOnTryUnlockPostListener(FeedFragment.OnTryUnlockPostListener onTryUnlockPostListener) {
        this.onTryUnlockPostListener = onTryUnlockPostListener;
    }

    /**
     * Installs a link handler that does nothing, so hashtag and user-name taps lead nowhere; web
     * links still go through the touch listener. textView must exist.
     */
    public void disableLinkifyTransitions() {
        textView.setLinkClickListener(new LinkifyTextView.OnLinkClickListener() {
            @Override
            public void onLinkClick(View view, String clickedString, LinkifyTextView.LinkifyType type) {

            }
        });
    }

    public void setGestureListener(GestureListener gestureListener) {
        this.gestureListener = gestureListener;
    }

    /**
     * Feeds every event to the detector and always returns true, so this view keeps getting the
     * rest of each gesture, which the detector needs to tell single taps from double taps.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        gestureDetector.onTouchEvent(event);

        return true;
    }

    /**
     * Sets isFeedType, which the next bindData(post) call uses.
     */
    public void setNeedChangeBackground(boolean isFeedType) {
        this.isFeedType = isFeedType;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }



    /**
     * Touch listener for the text view that turns touches on URLSpans into onLinkClick calls with
     * the span's URL. Touches elsewhere return false, so the TextView handles them as usual.
     */
    public static class LinkMovementMethodOverride implements View.OnTouchListener
    {
        private OnLinkClickListener onLinkListener;

        public LinkMovementMethodOverride(OnLinkClickListener onLinkListener) {
            this.onLinkListener = onLinkListener;
        }

        @Override
        public boolean onTouch(View v, MotionEvent event)
        {
            TextView widget = (TextView) v;
            CharSequence text = widget.getText();
            if (text instanceof Spanned)
            {
                // Text set as SPANNABLE is already Spannable; other Spanned text is wrapped in a
                // new SpannableString.
                Spannable buffer = text instanceof Spannable ? (Spannable) text : new SpannableString(text);
                int action = event.getAction();
                if (action == MotionEvent.ACTION_UP
                        || action == MotionEvent.ACTION_DOWN)
                {
                    // Moves the touch point from view coordinates into layout coordinates by
                    // removing padding and adding scroll. For example, x 100 with 16 px left
                    // padding and no scroll gives 84.
                    int x = (int) event.getX();
                    int y = (int) event.getY();
                    x -= widget.getTotalPaddingLeft();
                    y -= widget.getTotalPaddingTop();
                    x += widget.getScrollX();
                    y += widget.getScrollY();
                    Layout layout = widget.getLayout();
                    int line = layout.getLineForVertical(y);
                    // Character offset under the touch; getSpans(off, off) returns spans that
                    // cover or touch that offset.
                    int off = layout.getOffsetForHorizontal(line, x);
                    // Only web links are taken here; hashtags and @names go on to the TextView.
                    ClickableSpan[] link = buffer.getSpans(off, off, URLSpan.class);
                    if (link.length != 0)
                    {
                        if (action == MotionEvent.ACTION_UP)
                        {
                            // Falls back to the shared listener when none was given
                            if (onLinkListener != null) {
                                onLinkListener.onLinkClick(((URLSpan) link[0]).getURL());
                            } else {
                                onLinkListener = onLinkClickListener;
                                onLinkListener.onLinkClick(((URLSpan) link[0]).getURL());
                            }
                        } else if (action == MotionEvent.ACTION_DOWN)
                        {
                            // On press, the link's text is selected; the click itself fires only
                            // on release.
                            Selection.setSelection(buffer,
                                    buffer.getSpanStart(link[0]),
                                    buffer.getSpanEnd(link[0]));
                        }
                        // Press and release on a web link are both consumed, so the text view's
                        // own click listener does not run for them.
                        return true;
                    }
                }
            }
            return false;
        }
    }

    /**
     * Fades the overlay with an anticipate-overshoot curve of tension 0.75, then hides it in
     * onAnimationEnd. Without that step, the view would reappear once the animation ends, since a
     * view animation does not change visibility.
     */
    protected void hideUnlockSeekBarWithAnimation() {
        if (premiumOverlayView != null) {
            Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.fade_out);
            animation.setInterpolator(new AnticipateOvershootInterpolator(0.75f));
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    premiumOverlayView.setVisibility(GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            premiumOverlayView.startAnimation(animation);
        }
    }

    public void setOnMoreLikeReactionClick(OnMoreLikeReactionClick onMoreLikeReactionClick) {
        this.onMoreLikeReactionClick = onMoreLikeReactionClick;
    }

    public void setOnDeleteButtonClick(OnDeleteButtonClick onDeleteButtonClick) {
        this.onDeleteButtonClick = onDeleteButtonClick;
    }

    public void onParentScroll() {

    }

    public void setOnMenuButtonClick(OnMenuButtonClick onMenuButtonClick) {
        this.onMenuButtonClick = onMenuButtonClick;
    }

    public void setOnOtherRepostsClickListener(CommunityRepostedTextView.OnOtherRepostsClickListener onOtherRepostsClickListener) {
        this.onOtherRepostsClickListener = onOtherRepostsClickListener;
    }

    public interface OnMoreLikeReactionClick {
        void onClick(ZensanexStreamPost post);
    }

    public interface OnDeleteButtonClick {
        void onClick(ZensanexPost post);
    }

    public interface OnMenuButtonClick {
        void onClick(ZensanexStreamPost post, View view, boolean isReposted, boolean isCommunityPost, String repostedUserId);
    }

    /**
     * Receives the URL of the web link that was released on.
     */
    public interface OnLinkClickListener {
        void onLinkClick(String url);
    }
}
