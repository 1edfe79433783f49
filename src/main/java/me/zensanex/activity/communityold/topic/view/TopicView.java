/*
 * Renders one community topic as a list row: the constructor inflates the layout named by
 * inflateLayoutId(), styles the children and measures the space left for a cover image, then
 * bindData fills them from a ZensanexCommunityTopic and keeps it in the topic field. The click
 * listeners read that field later and post a NotificationCenter message with an image URL or a
 * profile id. The cover is sized by coverHeight from the width measured at construction, then
 * loaded in the background, and the progress bar is hidden once loading finishes. bindData must
 * follow construction, because it uses the child views found there.
 */
package me.zensanex.activity.communityold.topic.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.EnumSet;

import me.zensanex.R;
import me.zensanex.activity.views.LinkifyTextView;
import me.zensanex.activity.views.TypefaceTextView;
import me.zensanex.api.community.ZensanexCommunityTopic;
import me.zensanex.api.response.ZensanexResponseType;
import me.zensanex.api.response.ZensanexUploadedImage;
import me.zensanex.core.ApplicationLoader;
import me.zensanex.core.Colors;
import me.zensanex.core.Fonts;
import me.zensanex.core.NotificationCenter;
import me.zensanex.core.ScreenUtils;
import me.zensanex.core.TimeUtil;
import me.zensanex.core.thread.ZensanexThreadMedia;
import me.zensanex.core.utils.IThreadCallback;

public class TopicView extends RelativeLayout {

    public LinkifyTextView titleView;
    public LinkifyTextView descriptionView;
    public TypefaceTextView timeView;
    public TextView newReplyCountView;
    public ImageView pinnedImageView;
    public ProgressBar progressBar;
    public ImageView coverImageView;

    private TypefaceTextView postCountView;
    /**
     * Topic from the last bindData call; it is null until the first bind, and both click listeners
     * check for that.
     */
    private ZensanexCommunityTopic topic;
    /**
     * Pixel width the cover may fill: the screen width less the cover's left and right margins,
     * set once in the constructor and used by bindData and coverHeight.
     */
    private float coverWidth = 0.f;


    public TopicView(Context context) {

        super(context);

        LayoutInflater inflater = LayoutInflater.from(context);

        if (inflater != null) {

            // Subclasses can supply another layout through inflateLayoutId(), but it must contain
            // every view id looked up below.
            inflater.inflate(inflateLayoutId(), this);

            titleView = (LinkifyTextView) findViewById(R.id.titleView);
            descriptionView = (LinkifyTextView) findViewById(R.id.descriptionView);
            timeView = (TypefaceTextView) findViewById(R.id.timeView);
            newReplyCountView = (TextView) findViewById(R.id.newReplyCountView);
            pinnedImageView = (ImageView) findViewById(R.id.pinnedView);
            progressBar = (ProgressBar) findViewById(R.id.progressBar);
            coverImageView =  (ImageView) findViewById(R.id.coverImageView);
            postCountView = (TypefaceTextView) findViewById(R.id.postCountView);

            titleView.setTypeface(Fonts.helveticaNeueMedium);
            descriptionView.setTypeface(Fonts.helveticaNeueLight);
            timeView.setTypeface(Fonts.helveticaNeueMedium);
            postCountView.setTypeface(Fonts.helveticaNeueMedium);
            coverImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            progressBar.getIndeterminateDrawable().setColorFilter(Colors.getColorFilter());

            descriptionView.setLinkifyTypes(EnumSet.of(LinkifyTextView.LinkifyType.HASH, LinkifyTextView.LinkifyType.USERNAME));
            titleView.setLinkifyTypes(EnumSet.of(LinkifyTextView.LinkifyType.HASH, LinkifyTextView.LinkifyType.USERNAME));

            titleView.setLinkTextColor(Color.parseColor(ApplicationLoader.getInstance().getHub().getColor()));
            descriptionView.setLinkTextColor(Color.parseColor(ApplicationLoader.getInstance().getHub().getColor()));

            // Tapping the cover posts notification 1 carrying the cover URL under "image_url";
            // nothing is posted when no topic is bound or the topic has no cover.
            coverImageView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {

                    if (topic != null) {

                        if (topic.getCover() != null) {
                            Bundle bundle = new Bundle();
                            bundle.putString("image_url", topic.getCover().getUrl());
                            NotificationCenter.defaultCenter.postNotification(1, bundle);
                        }
                    }
                }
            });

            RelativeLayout.LayoutParams coverParams = (RelativeLayout.LayoutParams) coverImageView.getLayoutParams();
            // Measured once from the screen width, so the value stays fixed for this view's
            // lifetime.
            coverWidth = ScreenUtils.getScreenWidth() - coverParams.leftMargin - coverParams.rightMargin;

            // Gives the new-reply badge a filled circle in the hub color behind white text.
            Drawable drawable = Colors.getCircle(Color.parseColor(ApplicationLoader.getInstance().getHub().getColor()), Paint.Style.FILL, 0);
            newReplyCountView.setBackgroundDrawable(drawable);
            newReplyCountView.setTextColor(Color.WHITE);
        }
    }
    public void bindData(ZensanexCommunityTopic topic) {

        this.topic = topic;

        titleView.setText(topic.getTitle(), TextView.BufferType.SPANNABLE);

        RelativeLayout.LayoutParams titleParams = (RelativeLayout.LayoutParams) titleView.getLayoutParams();
        RelativeLayout.LayoutParams descriptionParams = (RelativeLayout.LayoutParams) descriptionView.getLayoutParams();

        // The badge appears only when there are new replies and shows the count as plain text.
        if (topic.getReplyCountNew() == 0) {

            newReplyCountView.setVisibility(GONE);
        }
        else {

            newReplyCountView.setText("" + topic.getReplyCountNew());
            newReplyCountView.setVisibility(VISIBLE);
        }

        if (topic.getDetail().length() > 0) {

            // The detail is parsed as HTML, and web URLs inside it become links.
            Spannable sp   = new SpannableString(Html.fromHtml(topic.getDetail()));
            Linkify.addLinks(sp, Linkify.WEB_URLS);
            // The author's trimmed full name and ": " are put in front of the detail. For the name
            // "Ann" the prefix is "Ann: ", which is 5 characters long.
            Spannable descriptionSpan = new SpannableStringBuilder(topic.getAuthor().getFullName().trim() + ": ").append(sp);

            // Colors characters 0 to nameLength+1, the name and its colon, in the hub color. For
            // "Ann" that is the range 0 to 4.
            descriptionSpan.setSpan(new ForegroundColorSpan(Color.parseColor(ApplicationLoader.getInstance().getHub().getColor())),
                                    0,
                                    topic.getAuthor().getFullName().trim().length() + 1,
                                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            // Everything from the space after the colon to the end is gray, so the detail keeps
            // the link colors set above.
            descriptionSpan.setSpan(new ForegroundColorSpan(Color.parseColor("#6C6C6C")),
                    topic.getAuthor().getFullName().trim().length() + 1,
                    descriptionSpan.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            descriptionView.setText(descriptionSpan, TextView.BufferType.SPANNABLE);

            descriptionView.setVisibility(VISIBLE);
        }
        else {

            descriptionView.setVisibility(GONE);
        }

        if (topic.getCover() == null) {

            coverImageView.setVisibility(GONE);
            progressBar.setVisibility(GONE);
        }
        else {

            RelativeLayout.LayoutParams coverViewParams = (RelativeLayout.LayoutParams) coverImageView.getLayoutParams();

            // The cover spans the measured width, and its height keeps the image's aspect ratio
            // through coverHeight.
            coverViewParams.width = (int) coverWidth;
            coverViewParams.height = (int) coverHeight(topic.getCover());

            coverImageView.setVisibility(VISIBLE);

            RelativeLayout.LayoutParams progressParams = (RelativeLayout.LayoutParams) progressBar.getLayoutParams();
            // Places the spinner half the cover's height below the cover's current Y position.
            progressParams.topMargin = (int) (coverViewParams.height / 2 + coverImageView.getY());
            progressBar.setVisibility(VISIBLE);

            // The callback hides the spinner whether the download succeeds or fails.
            ZensanexThreadMedia.downloadResizedImage(ApplicationLoader.getInstance().getImageLoader(), topic.getCover().getUrl(), coverImageView, false, new IThreadCallback() {

                @Override
                public void onFinish(Object param, ZensanexResponseType error) {
                    progressBar.setVisibility(GONE);
                }
            });
        }

        pinnedImageView.setVisibility(topic.isPinned() ? VISIBLE : GONE);

        timeView.setText(String.format("%s %s", getContext().getString(R.string.last_post_time), TimeUtil.getPostTime(topic.getPublishDate())));
        // The label is plural for every count except 1, so 0 gives "0 replies" and 1 gives "1
        // reply".
        postCountView.setText(String.format("%d %s", topic.getReplyCount(), topic.getReplyCount() != 1 ? getContext().getString(R.string.replies_lowwer_case) : getContext().getString(R.string.reply_lowwer_case)));

        postCountView.setVisibility(VISIBLE);
    }
    protected int inflateLayoutId() {

        return R.layout.community_topic_list_item_layout;
    }
    /**
     * Scales the image's height by the same factor that fits its width to coverWidth. With a
     * coverWidth of 1000 and a 2000x1500 image, coeff is 2 and the result is 750. An image width
     * of 0 makes coeff 1, so the height is returned as it is.
     */
    protected float coverHeight(ZensanexUploadedImage image) {

        float coeff = (image.getWidth() != 0 ? image.getWidth() : coverWidth) / coverWidth;

        return image.getHeight() / coeff;
    }

    /**
     * Posts notification 2 with the author's id under "profile_id" when a topic with an author is
     * bound.
     */
    private OnClickListener usernameClickListener = new OnClickListener() {
        @Override
        public void onClick(View view) {

            if (topic != null && topic.getAuthor() != null) {

                Bundle bundle = new Bundle();
                bundle.putString("profile_id", topic.getAuthor().getId());
                NotificationCenter.defaultCenter.postNotification(2, bundle);
            }
        }
    };
}
