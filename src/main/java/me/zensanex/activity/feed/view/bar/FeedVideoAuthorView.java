/*
 * Author header for video posts that adds a view count with an eye icon to the parent author view.
 * init creates the count view and attaches it at the bottom, left of the delete container. bind
 * fills in and shows the count, then waits for one layout pass so both views have screen
 * positions. After that pass, the position text is narrowed and ellipsized if the count overlaps
 * it. applyColorScheme tints the count text and icon depending on whether the author has the
 * celebrity role.
 */
package me.zensanex.activity.feed.view.bar;

import android.content.Context;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.text.NumberFormat;
import java.util.Locale;

import me.zensanex.R;
import me.zensanex.activity.feed.datasource.PostColorScheme;
import me.zensanex.activity.feed.view.FeedPostTextView;
import me.zensanex.api.stream.ZensanexStreamPost;
import me.zensanex.api.userProfile.UserRole;
import me.zensanex.core.Colors;
import me.zensanex.core.Fonts;
import me.zensanex.core.ScreenUtils;
import me.zensanex.core.util.AppUtil;

public class FeedVideoAuthorView extends FeedAuthorView {

    private TextView viewsCountTextView;

    public FeedVideoAuthorView(Context context) {
        super(context);
    }

    public FeedVideoAuthorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void init(Context context) {
        super.init(context);

        // Bottom-aligned and placed just left of the delete container, with small dp margins.
        RelativeLayout.LayoutParams viewsCountTextViewParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        viewsCountTextViewParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        viewsCountTextViewParams.addRule(RelativeLayout.LEFT_OF, containerDelete.getId());
        viewsCountTextViewParams.rightMargin = ScreenUtils.dp(context, 4);
        viewsCountTextViewParams.bottomMargin = ScreenUtils.dp(context, 12);

        viewsCountTextView = new TextView(context);
        viewsCountTextView.setId(1101);
        viewsCountTextView.setLayoutParams(viewsCountTextViewParams);
        viewsCountTextView.setTypeface(Fonts.helveticaNeueMedium);
        viewsCountTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.feed_author_view_video_view_count_text_size));
        viewsCountTextView.setTextColor(getResources().getColor(R.color.feed_author_view_position_text_color));
        // mutate() gives this view its own drawable state, so the color filter set in
        // applyColorScheme does not tint other uses of the eye icon.
        viewsCountTextView.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.icn_eye).mutate(), null, null, null);
        viewsCountTextView.setCompoundDrawablePadding(ScreenUtils.dp(context, 9));
        // INVISIBLE rather than GONE keeps the count's space in the layout even when no count is
        // shown.
        viewsCountTextView.setVisibility(View.INVISIBLE);

        contentView.addView(viewsCountTextView);
    }

    @Override
    public void bind(ZensanexStreamPost post, FeedPostTextView.OnDeleteButtonClick onDeleteButtonClick, FeedPostTextView.OnMenuButtonClick onMenuButtonClick, boolean isReposted, String repostedById, boolean isCommunityPost) {
        super.bind(post, onDeleteButtonClick, onMenuButtonClick, isReposted, repostedById, isCommunityPost);

        // Clear any width fixed for an earlier post so the position text is measured at its natural width.
        if (positionView != null) {
            positionView.setMinWidth(0);
            positionView.setMaxWidth(Integer.MAX_VALUE);
        }

        if (post.getInfo().getViewsCount() > 0) {
            // Formatted with US grouping, so 12345 views shows as 12,345.
            viewsCountTextView.setText(NumberFormat.getNumberInstance(Locale.US).format(post.getInfo().getViewsCount()));
            viewsCountTextView.setVisibility(View.VISIBLE);
        }
        else {
            viewsCountTextView.setVisibility(View.INVISIBLE);
        }

        // Added on every bind and removed after its first call, so the overlap check runs once,
        // after the new text has been laid out and placed on screen.
        viewsCountTextView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                optimizePositionViewBehavior();

                // removeOnGlobalLayoutListener exists only from Jelly Bean on; earlier releases
                // offer only the older-named method.
                if(AppUtil.hasJellyBean()) {
                    viewsCountTextView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
                else {
                    viewsCountTextView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
            }
        });
    }

    /**
     * Runs only when both views exist and the count is visible. offset is the horizontal gap from
     * the position text's right edge to the count's left edge, in screen coordinates.
     */
    private void optimizePositionViewBehavior() {
        Rect positionViewRect = new Rect();
        Rect viewsCountViewRect = new Rect();

        if (positionView != null && viewsCountTextView.getVisibility() == View.VISIBLE) {
            positionView.getGlobalVisibleRect(positionViewRect);
            viewsCountTextView.getGlobalVisibleRect(viewsCountViewRect);

            int offset = viewsCountViewRect.left - positionViewRect.right;
            // Negative means overlap. For example, a position right edge of 300 and a count left
            // edge of 280 give -20, so a 200 px wide position view shrinks to 180 and ends with an
            // ellipsis.
            if (offset < 0) {
                positionView.setWidth(positionView.getWidth() + offset);
                positionView.setEllipsize(TextUtils.TruncateAt.END);
            }
            else if (offset == 0) {
                positionView.setEllipsize(TextUtils.TruncateAt.END);
            }
            else {
                // A real gap means the text fits, so any ellipsis left from an earlier post is
                // cleared.
                positionView.setEllipsize(null);
            }
        }
    }

    @Override
    public void applyColorScheme(PostColorScheme scheme) {
        super.applyColorScheme(scheme);

        // Index 0 of getCompoundDrawables is the left drawable, which is the eye icon set in init.
        if (author != null && author.getUserRole().contains(UserRole.ERoleType.CELEBRITY)) {
            viewsCountTextView.setTextColor(getResources().getColor(R.color.feed_author_view_position_text_color));
            viewsCountTextView.getCompoundDrawables()[0].setColorFilter(Colors.getColorFilter(getResources().getColor(R.color.feed_author_view_position_text_color)));
        }
        else {
            viewsCountTextView.setTextColor(Colors.getColor());
            viewsCountTextView.getCompoundDrawables()[0].setColorFilter(Colors.getColorFilter());
        }
    }
}
