/*
 * Builds and fills the header row of a topic's message list. The constructor inflates the layout,
 * looks up the child views once, and styles them with the app fonts and the hub colour. bindData
 * fills the topic part, and setResponseCountView fills the count strip. The owner wires the
 * load-more row with setOnLoadMoreClickListener and toggles it with startProgressbar and
 * stopProgressBar while earlier messages load.
 */
package me.zensanex.activity.communityold.message.view;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import me.zensanex.R;
import me.zensanex.api.community.ContentType;
import me.zensanex.api.community.ZensanexCommunityTopic;
import me.zensanex.core.ApplicationLoader;
import me.zensanex.core.Colors;
import me.zensanex.core.Fonts;
import me.zensanex.core.TimeUtil;
import me.zensanex.core.thread.ZensanexThreadMedia;

/**
 * First row of a topic's message list: the topic (title, author, time, text and cover), a strip
 * with its reply count, and the row that loads earlier messages, whose text and spinner swap
 * places while loading.
 */
public class MessageHeaderView extends LinearLayout {

    private TextView titleView;
    private TextView usernameView;
    private TextView timeView;
    private TextView descriptionView;
    private ImageView coverImageView;
    private TextView responseCountView;
    private View loadMoreView;
    private TextView loadMoreTextView;
    private ProgressBar progressBar;

    public MessageHeaderView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        // Inflating with this view as the root attaches the layout's children directly under this
        // vertical LinearLayout.
        LayoutInflater.from(context).inflate(R.layout.community_message_header_layout, this);

        titleView = (TextView) findViewById(R.id.titleView);
        usernameView = (TextView) findViewById(R.id.usernameView);
        timeView = (TextView) findViewById(R.id.timeView);
        descriptionView = (TextView) findViewById(R.id.descriptionView);
        coverImageView = (ImageView) findViewById(R.id.coverImageView);
        // The count strip's view has the id postCountView in the layout, and the load-more text
        // below has the generic id textView.
        responseCountView = (TextView) findViewById(R.id.postCountView);
        loadMoreView = findViewById(R.id.loadMoreView);
        loadMoreTextView = (TextView) findViewById(R.id.textView);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);

        titleView.setTypeface(Fonts.helveticaNeueMedium);
        usernameView.setTypeface(Fonts.helveticaNeueBold);
        timeView.setTypeface(Fonts.helveticaNeueLight);
        descriptionView.setTypeface(Fonts.helveticaNeueLight);
        responseCountView.setTypeface(Fonts.helveticaNeue);
        loadMoreTextView.setTypeface(Fonts.helveticaNeue);
        // The strip takes the hub's main colour, and the spinner is tinted with the same colour
        // filter used elsewhere in the app.
        responseCountView.setBackgroundColor(Colors.getColor());
        progressBar.getIndeterminateDrawable().setColorFilter(Colors.getColorFilter());
    }

    public void setOnLoadMoreClickListener(View.OnClickListener listener) {
        loadMoreView.setOnClickListener(listener);
    }

    public void startProgressbar() {
        // INVISIBLE rather than GONE keeps the text's space, so the load-more row does not change
        // height while the spinner shows.
        loadMoreTextView.setVisibility(INVISIBLE);
        progressBar.setVisibility(VISIBLE);
    }

    public void stopProgressBar() {
        // This reverses startProgressbar; both views stay laid out, so the swap never shifts the
        // row.
        progressBar.setVisibility(INVISIBLE);
        loadMoreTextView.setVisibility(VISIBLE);
    }

    /**
     * Takes any View visibility constant; GONE removes the row's space, while INVISIBLE only hides
     * it.
     */
    public void setVisibilityForLoadMore(int visibility) {
        loadMoreView.setVisibility(visibility);
    }

    /**
     * Photo topics count photos, every other type counts replies; only exactly 1 is singular.
     */
    public void setResponseCountView(int count, int type) {
        int word;
        if (type == ContentType.PHOTO) {
            // For example, a count of 0 or 2 picks the plural resource and 1 picks the singular;
            // the same test applies in the reply branch.
            word = count == 1 ? R.string.photo_topic : R.string.photo_topics;
        } else {
            word = count == 1 ? R.string.reply_lowwer_case : R.string.replies_lowwer_case;
        }
        // A count of 3 with the plural reply string gives the number, a space, then the localized
        // word.
        responseCountView.setText(String.format("%d %s", count, getContext().getString(word)));
    }

    /**
     * A topic parsed from JSON has no author and may have no detail; both lines are then left
     * empty or hidden.
     */
    public void bindData(ZensanexCommunityTopic topic) {
        titleView.setText(topic.getTitle());
        // setText(null) leaves the author line empty instead of failing.
        usernameView.setText(topic.getAuthor() != null ? topic.getAuthor().getFullName() : null);
        timeView.setText(TimeUtil.getPostTime(topic.getPublishDate()));

        // Both a null detail and an empty detail hide the description, so no blank gap is left
        // under the title.
        if (topic.getDetail() != null && topic.getDetail().length() > 0) {
            // The detail is rendered as HTML, so its tags become formatting rather than visible
            // text.
            descriptionView.setText(Html.fromHtml(topic.getDetail()));
            descriptionView.setVisibility(VISIBLE);
        } else {
            descriptionView.setVisibility(GONE);
        }

        if (topic.getCover() != null) {
            coverImageView.setVisibility(VISIBLE);
            // The cover URL is fetched through the app-wide image loader straight into the cover
            // view.
            ZensanexThreadMedia.downloadResizedImage(ApplicationLoader.getInstance().getImageLoader(),
                    topic.getCover().getUrl(), coverImageView, false, null);
        } else {
            // With no cover the image view is removed from the layout, so the text above it closes
            // up.
            coverImageView.setVisibility(GONE);
        }
    }
}
