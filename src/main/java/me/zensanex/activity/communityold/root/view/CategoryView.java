/*
 * A list row that shows one community category. The constructor calls initView, which inflates the
 * layout from inflateLayoutId into this RelativeLayout, looks up the child views and sets their
 * fonts and the badge background; bindData then fills those views from a
 * ZensanexCommunityCategory, and showBigDivider picks which separator is visible. Because initView
 * runs inside the constructor, a subclass override of initView or inflateLayoutId runs before that
 * subclass's field initializers, so fields it assigns there must not have initializers.
 */
package me.zensanex.activity.communityold.root.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import me.zensanex.R;
import me.zensanex.activity.views.Emoji;
import me.zensanex.activity.views.TypefaceTextView;
import me.zensanex.activity.views.urlimageview.RoundedProgressWebImageView;
import me.zensanex.api.community.ZensanexCommunityCategory;
import me.zensanex.core.ApplicationLoader;
import me.zensanex.core.Colors;
import me.zensanex.core.Fonts;
import me.zensanex.core.ScreenUtils;
import me.zensanex.core.thread.ZensanexThreadMedia;

public class CategoryView extends RelativeLayout{
    public TypefaceTextView titleView;
    public TypefaceTextView topicCountView;
    public TypefaceTextView topicCountNewView;
    public RoundedProgressWebImageView iconImageView;
    protected View dividerView;
    protected View bigDividerView;

    private TextView newCountView;

    public CategoryView(Context context) {
        super(context);
        initView();
    }

    /**
     * If no LayoutInflater is available, nothing is inflated and every view field stays null, so
     * later bindData or showBigDivider calls would throw.
     */
    protected void initView() {
        LayoutInflater layoutInflater = LayoutInflater.from(getContext());
        if (layoutInflater != null) {
            layoutInflater.inflate(inflateLayoutId(), this);

            titleView = (TypefaceTextView) findViewById(R.id.titleView);
            topicCountView = (TypefaceTextView) findViewById(R.id.topicCountView);
            topicCountNewView = (TypefaceTextView) findViewById(R.id.topicCountNewView);
            iconImageView = (RoundedProgressWebImageView) findViewById(R.id.iconImageView);

            dividerView = findViewById(R.id.divider);
            bigDividerView = findViewById(R.id.big_divider_view);
            newCountView = (TextView) findViewById(R.id.newCountView);

            // titleView, topicCountView and topicCountNewView are used without null checks, so
            // every layout returned by inflateLayoutId must contain them; newCountView,
            // dividerView and iconImageView may be absent.
            titleView.setTypeface(Fonts.helveticaNeueLight);
            topicCountView.setTypeface(Fonts.helveticaNeueLight);
            topicCountNewView.setTypeface(Fonts.helveticaNeueLight);

            if (newCountView != null) {
                // The badge background is a rounded rectangle built from 21dp, filled with the
                // hub's color string; Color.parseColor throws IllegalArgumentException if that
                // string is not a color it can parse.
                Drawable drawable = Colors.getRounRect(ScreenUtils.dp(21), Color.parseColor(ApplicationLoader.getInstance().getHub().getColor()), 0, 0);
                newCountView.setBackgroundDrawable(drawable);
                newCountView.setTypeface(Fonts.helveticaNeueMedium);
            }
        }
    }

    /**
     * Each call sets every view it touches, so a recycled row never keeps values from the category
     * it showed before.
     */
    public void bindData(ZensanexCommunityCategory category) {
        titleView.setText(Emoji.replaceEmoji(category.getTitle()));
        // Picks the plural by exact count: 1 gives "1 " plus category_topic, while 0 or 5 give "0
        // " or "5 " plus category_topics.
        topicCountView.setText(String.format("%d %s", category.getTopicCount(),
                category.getTopicCount() != 1 ? getResources().getString(R.string.category_topics) :
                getResources().getString(R.string.category_topic)));
        // topicCountNewView is always hidden here, and INVISIBLE keeps its space in the layout.
        topicCountNewView.setVisibility(View.INVISIBLE);

        if (iconImageView != null) {
            if (category.getIcon() != null) {
                // The default icon is set before the download starts, so the row shows the
                // placeholder instead of the previous category's icon until the image arrives.
                iconImageView.setImageResource(R.drawable.community_default_category_icon);
                ZensanexThreadMedia.downloadResizedImage(ApplicationLoader.getInstance().getImageLoader(),
                        category.getIcon().getUrl(), iconImageView, false, null);
            } else
                iconImageView.setImageResource(R.drawable.community_default_category_icon);
        }

        if (newCountView != null) {
            // A count of zero or less hides the badge; for example, 4 shows "4".
            if (category.getCountNew() > 0) {
                newCountView.setVisibility(View.VISIBLE);
                newCountView.setText(String.valueOf(category.getCountNew()));
            } else
                newCountView.setVisibility(View.INVISIBLE);
        }
    }

    protected int inflateLayoutId() {
        return R.layout.community_text_category_list_item_layout;
    }

    /**
     * bigDividerView is used without a null check, so the layout must contain it; dividerView is
     * optional and is toggled opposite to it.
     */
    public void showBigDivider(boolean bigDivider) {
        if (bigDivider) {
            if (dividerView != null)
                dividerView.setVisibility(GONE);
            bigDividerView.setVisibility(VISIBLE);
        } else {
            if (dividerView != null)
                dividerView.setVisibility(VISIBLE);
            bigDividerView.setVisibility(GONE);
        }
    }
}
