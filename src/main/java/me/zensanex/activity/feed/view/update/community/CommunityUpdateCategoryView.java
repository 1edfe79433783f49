/*
 * Shows community topics as a feed card, either for one category with a "+ N" more button, or as
 * today's popular list with reply counts. commonInit adds a title at the top, the more button at
 * the bottom and a vertical list between them to the base card. Each bind rebuilds the list from
 * CommunityItemView rows, adding rows while their measured heights fit a fixed 360dp budget less
 * the title. Row taps post the topic, and the more button posts the bound category, through
 * NotificationCenter with FeedPostCommunityUpdate codes.
 */
package me.zensanex.activity.feed.view.update.community;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Html;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

import me.zensanex.R;
import me.zensanex.activity.feed.view.FeedPostCommunityUpdate;
import me.zensanex.api.community.ZensanexCommunityCategory;
import me.zensanex.api.community.ZensanexCommunityTopic;
import me.zensanex.core.Colors;
import me.zensanex.core.Fonts;
import me.zensanex.core.NotificationCenter;
import me.zensanex.core.ScreenUtils;

public class CommunityUpdateCategoryView extends BaseCommunityUpdateView {

    @SuppressWarnings("unused")
    private static final String TAG = CommunityUpdateCategoryView.class.getSimpleName();

    private TextView titleView;
    private TextView moreTextView;
    private LinearLayout containerView;
    private OnClickListener onMoreClickListener;
    /**
     * Read when the more button is clicked, so the click posts the category from the latest
     * bindCommunityUpdate, which may be null.
     */
    private ZensanexCommunityCategory categoryUpdate;

    public CommunityUpdateCategoryView(Context context) {
        super(context);
    }

    public CommunityUpdateCategoryView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void commonInit(Context context) {
        // Must run first, because it creates contentView, which the children below are added to.
        super.commonInit(context);

        onMoreClickListener = new OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle bundle = new Bundle();
                bundle.putParcelable("category_update", categoryUpdate);
                NotificationCenter.defaultCenter.postNotification(FeedPostCommunityUpdate.FEED_COMMUNITY_UPDATE_MORE_CLICK, bundle);
            }
        };

        Resources res = getResources();
        LayoutParams titleViewLayoutParams = new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        titleViewLayoutParams.leftMargin = res.getDimensionPixelSize(R.dimen.feed_update_category_title_left_margin);
        titleViewLayoutParams.topMargin = res.getDimensionPixelSize(R.dimen.feed_update_category_title_top_margin);
        titleViewLayoutParams.rightMargin = res.getDimensionPixelSize(R.dimen.feed_update_category_title_right_margin);
        titleViewLayoutParams.bottomMargin = res.getDimensionPixelSize(R.dimen.feed_update_category_title_bottom_margin);

        titleView = new TextView(context);
        titleView.setLayoutParams(titleViewLayoutParams);
        titleView.setTypeface(Fonts.helveticaNeue);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.feed_title_view_text_size));
        titleView.setGravity(Gravity.CENTER);
        titleView.setTextColor(Colors.getColor());
        // Ids 1 and 2 are the anchors for the list's BELOW and ABOVE rules; they only need to be
        // unique inside contentView.
        titleView.setId(1);

        LayoutParams moreTextLayoutParams = new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        moreTextLayoutParams.leftMargin = res.getDimensionPixelSize(R.dimen.feed_update_category_more_left_margin);
        moreTextLayoutParams.rightMargin = res.getDimensionPixelSize(R.dimen.feed_update_category_more_right_margin);
        moreTextLayoutParams.topMargin = res.getDimensionPixelSize(R.dimen.feed_update_category_more_top_margin);
        moreTextLayoutParams.bottomMargin = res.getDimensionPixelSize(R.dimen.feed_update_category_more_bottom_margin);
        moreTextLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

        // A Button is kept in a TextView field; only TextView methods are used on it.
        moreTextView = new Button(context);
        moreTextView.setLayoutParams(moreTextLayoutParams);
        moreTextView.setGravity(Gravity.CENTER);
        moreTextView.setSingleLine(true);
        moreTextView.setTextColor(res.getColorStateList(R.color.button_text_gray_black));
        moreTextView.setBackgroundResource(R.color.transparent);
        moreTextView.setTypeface(Fonts.helveticaNeueMedium);
        moreTextView.setId(2);
        moreTextView.setClickable(true);
        moreTextView.setOnClickListener(onMoreClickListener);

        LayoutParams containerViewLayoutParams = new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        containerViewLayoutParams.leftMargin = res.getDimensionPixelSize(R.dimen.feed_update_category_container_left_margin);
        containerViewLayoutParams.rightMargin = res.getDimensionPixelSize(R.dimen.feed_update_category_container_right_margin);
        containerViewLayoutParams.addRule(RelativeLayout.BELOW, titleView.getId());
        // The list is bounded by the title above and the more button below.
        containerViewLayoutParams.addRule(RelativeLayout.ABOVE, moreTextView.getId());

        containerView = new LinearLayout(context);
        containerView.setLayoutParams(containerViewLayoutParams);
        containerView.setOrientation(LinearLayout.VERTICAL);
        containerView.setClipChildren(false);
        containerView.setClipToPadding(false);

        contentView.addView(titleView);
        contentView.addView(moreTextView);
        contentView.addView(containerView);
    }

    public void bindCommunityUpdate(ZensanexCommunityCategory update) {
        categoryUpdate = update;
        if (update != null) {
            titleView.setText(Html.fromHtml(String.format("%s <b>%s</b>", getResources().getString(R.string.feed_category_update_title), update.getTitle())));
            // The button shows only when more topics exist than are listed. For example, countNew
            // 7 with 3 topics shows "+ 7 …", while countNew 3 with 3 topics hides it. The label
            // shows the full countNew, not the difference.
            if (update.getCountNew() <= update.getTopics().size()) {
                moreTextView.setVisibility(View.GONE);
            } else {
                moreTextView.setText(String.format("+ %d %s", update.getCountNew(), getResources().getString(R.string.feed_category_update_more)));
                moreTextView.setVisibility(View.VISIBLE);
            }

            fillContainerWithMessages(update.getTopics());
        }
    }

    /**
     * Leaves categoryUpdate unchanged and shows reply counts on each row. A null list leaves the
     * card as it was.
     */
    public void bindPopularCommunityUpdate(List<ZensanexCommunityTopic> popularList) {
        if (popularList != null) {
            titleView.setText(getResources().getString(R.string.feed_update_popular_today));
            moreTextView.setVisibility(View.GONE);

            fillContainerWithMessages(popularList, true);
        }
    }

    private void fillContainerWithMessages(List<ZensanexCommunityTopic> topics) {
        fillContainerWithMessages(topics, false);
    }

    private void fillContainerWithMessages(List<ZensanexCommunityTopic> topics, boolean shouldShowPostCount) {
        // Clears the rows of any earlier bind before rebuilding.
        containerView.removeAllViewsInLayout();

        // Measured after the bind has set the title text, so the budget reflects the current title
        // height.
        int freeH = getFreeHeight();

        // One params instance is shared by every row.
        ViewGroup.LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        for (final ZensanexCommunityTopic topic : topics) {
            CommunityItemView messageView = new CommunityItemView(getContext());
            // Rows show only their bottom separators, so adjacent rows get a single divider
            // between them.
            messageView.setTopSeparatorVisibility(GONE);
            messageView.setLayoutParams(params);
            messageView.bind(topic);
            messageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    Bundle data = new Bundle();
                    data.putParcelable("topic", topic);
                    NotificationCenter.defaultCenter.postNotification(FeedPostCommunityUpdate.FEED_COMMUNITY_UPDATE_TOPIC_CLICK, data);
                }
            });
            // Called for both cases, so every row's bottom separator is re-anchored below its
            // reply count view.
            messageView.setPostCountViewVisibility(shouldShowPostCount ? VISIBLE : GONE);
            // Measures with no width or height limit, so the height used is the row's
            // unconstrained height, not its height at the card's width.
            messageView.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
            int viewH = messageView.getMeasuredHeight();

            // Stops at the first row that does not fit, without trying later, shorter rows. For
            // example, a budget of 300 with rows of 120 keeps two rows and leaves 60 unused.
            if (freeH < viewH) {
                break;
            }

            containerView.addView(messageView);
            freeH -= viewH;
        }
    }

    /**
     * Returns ScreenUtils.dp(360) less the title's unconstrained measured height; a tall title
     * leaves less room for rows.
     */
    private int getFreeHeight() {
        titleView.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
        int freeH = ScreenUtils.dp(360) - titleView.getMeasuredHeight();
        return freeH;
    }
}
