/*
 * Renders one comment row for a feed post or a community message: author name, handle, avatar,
 * time, text and an optional attached picture. The owner must call setOffset once after
 * construction, then either bind overload per row. setOffset computes attachWidth, which both
 * binds use to size the attachment. Each bind stores its model and fragment in fields that the
 * shared click listeners read later, and the listener posts a NotificationCenter event. For post
 * comments, the author's role picks a colour scheme, a reply-to name is prefixed to the text, and
 * link taps are routed to the caller's listener.
 */
package me.zensanex.activity.feed.detail.view;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.StrikethroughSpan;
import android.text.util.Linkify;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.EnumSet;

import me.zensanex.R;
import me.zensanex.activity.feed.detail.FeedDetailFragment;
import me.zensanex.activity.feed.view.FeedPostTextView;
import me.zensanex.activity.feed.view.style.TypeFaceSpan;
import me.zensanex.activity.fragment.BaseFragment;
import me.zensanex.activity.fragment.listeners.UserNameClickListener;
import me.zensanex.activity.views.LinkifyTextView;
import me.zensanex.activity.views.urlimageview.ProgressWebImageView;
import me.zensanex.activity.views.urlimageview.RoundedProgressWebImageView;
import me.zensanex.api.community.ZensanexCommunityPostReplies;
import me.zensanex.api.response.ZensanexUploadedImage;
import me.zensanex.api.stream.ZensanexPostComment;
import me.zensanex.api.userProfile.UserRole;
import me.zensanex.core.ApplicationLoader;
import me.zensanex.core.Colors;
import me.zensanex.core.Fonts;
import me.zensanex.core.NotificationCenter;
import me.zensanex.core.ScreenUtils;
import me.zensanex.core.TimeUtil;
import me.zensanex.core.Utils;

public class CommentView extends RelativeLayout {
    public  TextView timeView;
    public  LinkifyTextView textView;
    public  RoundedProgressWebImageView userImageView;
    protected ImageView star;
    /**
     * One density-independent pixel converted to whole pixels (truncated), set in the constructor.
     */
    protected int oneDP = 0;
    /**
     * Widest the attachment may be, in pixels; stays 0 until setOffset runs, and then every
     * attachment is sized 0 wide and 0 high.
     */
    protected float attachWidth = 0;
    public ProgressWebImageView attachImageView;
    public TextView fullUserName;
    private BaseFragment fragment;
    private ZensanexPostComment comment;
    private ZensanexCommunityPostReplies message;

    public CommentView(Context context) {
        super(context);

        LayoutInflater inflater = LayoutInflater.from(context);
        // If no inflater is returned, nothing is inflated and every view field stays null, so any
        // later bind throws.
        if (inflater != null) {
            // inflateLayoutId may be overridden, and the override runs here before a subclass's
            // own field initializers, so it must not rely on subclass fields.
            inflater.inflate(inflateLayoutId(), this);
            timeView = (TextView) findViewById(R.id.timeView);
            textView = (LinkifyTextView) findViewById(R.id.textView);
            userImageView = (RoundedProgressWebImageView) findViewById(R.id.userImageView);
            star = (ImageView) findViewById(R.id.star);
            attachImageView = (ProgressWebImageView) findViewById(R.id.attachImageView);
            fullUserName = (TextView) findViewById(R.id.fullUserName);
            oneDP = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1f,
                    getResources().getDisplayMetrics());
            fullUserName.setTypeface(Fonts.helveticaNeueMedium);
            timeView.setTypeface(Fonts.helveticaNeue);
            textView.setTypeface(Fonts.helveticaNeue);
            // Color.parseColor throws IllegalArgumentException if the hub colour string is not a
            // colour it can parse.
            textView.setLinkTextColor(Color.parseColor(ApplicationLoader.getInstance().getHub().getColor()));
            textView.setLinkifyTypes(EnumSet.of(LinkifyTextView.LinkifyType.USERNAME, LinkifyTextView.LinkifyType.HASH));
        }
    }

    /**
     * Call before any bind.
     */
    public void setOffset() {
        // Subtracts the horizontal padding, both views' side margins and the avatar width from the
        // screen width. Example: screen 1080, no padding, attachment margins 10+10, avatar margins
        // 20+20, avatar width 100 gives 920. The avatar's layout width must be a fixed pixel size,
        // because the MATCH_PARENT and WRAP_CONTENT constants are negative.
        attachWidth = (ScreenUtils.getScreenWidth() - getPaddingLeft() - getPaddingRight()
                - ((LayoutParams) attachImageView.getLayoutParams()).leftMargin
                - ((LayoutParams) attachImageView.getLayoutParams()).rightMargin
                - ((LayoutParams) userImageView.getLayoutParams()).leftMargin
                - ((LayoutParams) userImageView.getLayoutParams()).rightMargin
                - ((LayoutParams) userImageView.getLayoutParams()).width);
    }

    public void bind(final ZensanexPostComment comment, BaseFragment fragment, final FeedDetailFragment.OnCommentLinkListener onCommentLinkListener) {

        this.comment = comment;
        this.fragment = fragment;

        // Celebrity is checked first, so an author holding both roles gets the celebrity scheme.
        if (comment.getAuthor().getUserRole().contains(UserRole.ERoleType.CELEBRITY)) {
            applyCelebrityScheme();
        } else if (comment.getAuthor().getUserRole().contains(UserRole.ERoleType.MANAGER)) {
            applyManagerScheme();
        } else {
            applyDefaultScheme();
        }

        String messageText;

        // An inactive author's text is replaced by the banned message, and the attachment below is
        // hidden.
        if (!comment.getAuthor().isActive()){
            messageText =  getResources().getString(R.string.banned_message);
        } else {
            messageText = comment.getText();
        }

        // A null or blank reply-to name leaves the text alone; otherwise the trimmed name and a
        // space come before it.
        if (comment.getReplyToUser() != null && !comment.getReplyToUser().trim().isEmpty()) {
            textView.setText(appendNameText(comment.getReplyToUser(), messageText, comment.getAuthor().isActive()).toString(), TextView.BufferType.SPANNABLE);
        } else {
            textView.setText(messageText, TextView.BufferType.SPANNABLE);
        }
        // Web links open through the fragment's comment link listener.
        Linkify.addLinks(textView, Linkify.WEB_URLS);
        textView.setOnTouchListener(new FeedPostTextView.LinkMovementMethodOverride(new FeedPostTextView.OnLinkClickListener() {
            @Override
            public void onLinkClick(String url) {
                onCommentLinkListener.onLinkClick(url);
            }
        }));
        // Shows the full name, a space, then the dog string resource joined to the username.
        fullUserName.setText(appendUserNameText(comment.getAuthor().getFullName(),
                getResources().getString(R.string.dog) + comment.getAuthor().getUserName()));
        timeView.setText(TimeUtil.getPostTime(comment.getPublishDate()));
        userImageView.setDefaultResource(R.drawable.avatar_default_grey_small);
        userImageView.setIsAvatar(true);
        userImageView.setUrl(comment.getAuthor().getProfileImage());

        // Attachments are shown only for active authors.
        if (comment.getAuthor().isActive()) {
            if (comment.getPictureUrl() != null) {
                LayoutParams attachParams = (LayoutParams) attachImageView.getLayoutParams();
                attachParams.width = comment.getPictureWidth() <= attachWidth ? comment.getPictureWidth() : (int) attachWidth;
                attachParams.height = (int) ((float) attachParams.width /
                        comment.getPictureWidth() * comment.getPictureHeight());

                // The attachment always takes the full attachWidth, and its height keeps the
                // picture's aspect ratio.
                attachParams.width = (int) (attachWidth);
                attachParams.height = getAttachHeight(comment.getPictureWidth(), comment.getPictureHeight(), attachParams.width);

                if (comment.getPictureUrl() != null) {
                    attachImageView.setOnClickListener(attachImageListener);
                    attachImageView.setUrl(comment.getPictureUrl());
                }
                attachImageView.setVisibility(View.VISIBLE);
            } else {
                attachImageView.setVisibility(View.GONE);
            }
        } else {
            attachImageView.setVisibility(View.GONE);
        }

        // One listener instance serves both the name and the avatar, opening the comment author.
        UserNameClickListener clickListener =
                new UserNameClickListener(comment.getAuthor().getId(), comment.getAuthor().getUserRole());

        fullUserName.setOnClickListener(clickListener);
        userImageView.setOnClickListener(clickListener);

        // The text view is hidden only when both the text and the reply-to name are empty. An
        // inactive author always has the banned message here, so their text stays visible.
        textView.setVisibility(Utils.isEmpty(messageText) && Utils.isEmpty(comment.getReplyToUser()) ? View.GONE : View.VISIBLE);

    }

    /**
     * An old community message (MessageAdapter's rows): its author, time, text and first picture;
     * a tap on the name or the avatar opens the author.
     */
    public void bind(ZensanexCommunityPostReplies message, BaseFragment fragment) {
        this.message = message;
        this.fragment = fragment;
        // This bind applies no role scheme, reply prefix or web-link handling.
        textView.setText(message.getAuthor().isActive() ? message.getText() : getResources().getString(R.string.banned_message), TextView.BufferType.SPANNABLE);
        fullUserName.setText(appendUserNameText(message.getAuthor().getFullName(),
                getResources().getString(R.string.dog) + message.getAuthor().getUserName()));
        timeView.setText(TimeUtil.getPostTime(message.getPublishDate()));
        userImageView.setDefaultResource(R.drawable.avatar_default_grey_small);
        userImageView.setIsAvatar(true);
        userImageView.setUrl(message.getAuthor().getProfileImage());
        fullUserName.setOnClickListener(usernameMessageClickListener);
        userImageView.setOnClickListener(usernameMessageClickListener);
        // Only the first picture of the list is shown. Its height is scaled to attachWidth the
        // same way as for post comments.
        if (message.getAuthor().isActive() && !message.getPictureList().isEmpty()) {
            LayoutParams attachParams = (LayoutParams) attachImageView.getLayoutParams();
            attachParams.width = (int) attachWidth;
            attachParams.height = getAttachHeight(message.getPictureList().get(0), attachParams.width);
            attachImageView.setOnClickListener(attachImageListener);
            attachImageView.setUrl(message.getPictureList().get(0).getUrl());
            attachImageView.setVisibility(View.VISIBLE);
        } else {
            attachImageView.setVisibility(View.GONE);
        }
    }

    /**
     * Shared by both binds. If a message is bound, its first picture's URL wins over the
     * comment's.
     */
    View.OnClickListener attachImageListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            String url = null;
            // An empty string or the literal text "null" counts as no picture.
            if (comment != null && comment.getPictureUrl() != null && !comment.getPictureUrl().equals("") && !comment.getPictureUrl().equals("null")) {
                url = comment.getPictureUrl();
            }
            if (message != null && message.getAuthor() != null && message.getAuthor().isActive() && !message.getPictureList().isEmpty()) {
                // The first element of the picture list must be a ZensanexUploadedImage, or this cast
                // throws.
                ZensanexUploadedImage image = message.getPictureList().get(0);
                url = image.getUrl();
            }
            if (!Utils.isEmpty(url)) {
                // The keyboard is hidden only when a fragment was bound.
                if (fragment != null) {
                    fragment.hideKeyboard();
                }
                Bundle bundle = new Bundle();
                bundle.putString("image_url", url);
                // notification 1: show the attached image
                NotificationCenter.defaultCenter.postNotification(1, bundle);
            }
        }
    };

    /**
     * Attached only by the message bind, and does nothing until a message with an author is bound.
     */
    View.OnClickListener usernameMessageClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (message != null && message.getAuthor() != null) {
                Bundle bundle = new Bundle();
                bundle.putString("profile_id", message.getAuthor().getId());
                bundle.putSerializable("profile_role", message.getAuthor().getUserRole());
                // notification 2: open the author's profile
                NotificationCenter.defaultCenter.postNotification(2, bundle);
            }
        }
    };

    /**
     * Returns the trimmed name, a space, then the text. The name gets a bold span in the app
     * colour, and a strikethrough as well when the author is inactive. Example: name " Ann " and
     * text "hi" give "Ann hi", with both spans covering 0 to 3. The name must not be null.
     */
    public SpannableStringBuilder appendNameText(final String name, final String text, boolean active) {

        final StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(name.trim()).append(" ").append(text);
        final int firstBorder = name.trim().length();

        SpannableStringBuilder ssb = new SpannableStringBuilder(stringBuilder);
        TypeFaceSpan tfs = new TypeFaceSpan("helveticaNeueBold", Fonts.helveticaNeueBold, Colors.getColor());
        ssb.setSpan(tfs, 0, firstBorder, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        if (!active) {
            ssb.setSpan(new StrikethroughSpan(), 0, firstBorder, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        }
        return ssb;
    }

    /**
     * Both parts are trimmed. The light span starts at the end of the name and so covers the space
     * and the second part. Example: "Ann" and "x" give "Ann x", with the span covering 3 to 5.
     */
    public SpannableStringBuilder appendUserNameText(final String name, final String text) {

        final StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(name.trim()).append(" ").append(text.trim());
        final int firstBorder = name.trim().length();

        SpannableStringBuilder ssb = new SpannableStringBuilder(stringBuilder);
        TypeFaceSpan tfs = new TypeFaceSpan("helveticaNeueLight", Fonts.helveticaNeueLight, getResources().getColor(R.color.feed_comment_username));
        ssb.setSpan(tfs, firstBorder, stringBuilder.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        return ssb;
    }

    protected int getAttachHeight(final ZensanexUploadedImage image, final int coverWidth) {
        // Scale is image width over cover width, and height is image height divided by scale.
        // Example: a 600x400 image in a 920 cover gives scale 0.652 and height 613. A width of 0
        // gives scale 1, so the raw height is kept.
        float scale = (image.getWidth() != 0 ? image.getWidth() : coverWidth) / (float) coverWidth;
        return (int) (image.getHeight() / scale);
    }

    /**
     * Same arithmetic as the image overload, with the dimensions passed in directly.
     */
    protected int getAttachHeight(final int imageWidth, final int imageHeight, final int coverWidth) {
        float scale = (imageWidth != 0 ? imageWidth : coverWidth) / (float) coverWidth;
        return (int) (imageHeight / scale);
    }

    /**
     * Subclasses override this to inflate a different layout; it must contain every id the
     * constructor looks up.
     */
    protected int inflateLayoutId() {
        return R.layout.feed_comment_view_layout;
    }


    /**
     * The background alpha of 13 out of 255 tints the row faintly, about 5%. The avatar gets a
     * 2.5dp border in the app colour.
     */
    private void applyCelebrityScheme() {
        textView.setTextColor(Colors.getColor());
        fullUserName.setTextColor(getResources().getColor(R.color.feed_comment_celebrity_name));
        setBackgroundColor(Colors.getColor());
        getBackground().setAlpha(13);
        userImageView.setBorderColor(Colors.getColor());
        userImageView.setBorderWidth(ScreenUtils.getDP(getContext(), 2.5f));
        star.setVisibility(VISIBLE);
    }

    /**
     * Differs from the default scheme only in showing the star.
     */
    private void applyManagerScheme() {
        textView.setTextColor(getResources().getColor(R.color.feed_comment_text));
        fullUserName.setTextColor(Colors.getColor());
        userImageView.setBorderColor(Color.TRANSPARENT);
        userImageView.setBorderWidth(0);
        star.setVisibility(VISIBLE);
    }

    /**
     * Hides the star and clears the avatar border.
     */
    private void applyDefaultScheme() {
        textView.setTextColor(getResources().getColor(R.color.feed_comment_text));
        fullUserName.setTextColor(Colors.getColor());
        userImageView.setBorderColor(Color.TRANSPARENT);
        userImageView.setBorderWidth(0);
        star.setVisibility(GONE);
    }

}
