/*
 * Shows a feed post's community statistics as a swipeable gallery with a dot indicator, below the
 * text content inherited from FeedPostTextView. The constructor finds the pager and indicator in
 * the layout, styles the indicator and installs a page listener that moves the selected dot along
 * with the pager. Each bindData call builds a new UpdateAdapter over the post's community stat,
 * sets the dot count from getUpdatesCount and returns both widgets to page 0. The adapter maps
 * each page position to a category, a post reply, a topic reply or one popular-topics page, and
 * creates and binds a matching view for it.
 */
package me.zensanex.activity.feed.view;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import me.zensanex.R;
import me.zensanex.activity.feed.view.update.community.CommunityUpdateCategoryView;
import me.zensanex.activity.feed.view.update.community.CommunityUpdateReplyView;
import me.zensanex.activity.views.CirclePageIndicator;
import me.zensanex.api.community.ZensanexCommunityCategory;
import me.zensanex.api.community.ZensanexCommunityPostReplies;
import me.zensanex.api.community.ZensanexCommunityStat;
import me.zensanex.api.community.ZensanexCommunityTopic;
import me.zensanex.api.stream.ZensanexStreamPost;
import me.zensanex.core.ScreenUtils;

public class FeedPostCommunityUpdate extends FeedPostTextView {

    public static final int FEED_COMMUNITY_UPDATE_TOPIC_CLICK   = 700400300;
    public static final int FEED_COMMUNITY_UPDATE_MESSAGE_CLICK = 700400301;
    public static final int FEED_COMMUNITY_UPDATE_ACTION_CLICK  = 700400302;
    public static final int FEED_COMMUNITY_UPDATE_MORE_CLICK    = 700400303;

    private ViewPager        galleryPager;
    private CirclePageIndicator pageIndicator;

    public FeedPostCommunityUpdate(Context context) {
        super(context);

        this.galleryPager = (ViewPager) findViewById(R.id.galleryPager);
        this.pageIndicator = (CirclePageIndicator) findViewById(R.id.circleIndicator);

        int padding = ScreenUtils.dp(16);
        this.pageIndicator.setStrokeWidth(ScreenUtils.dp(1));
        this.pageIndicator.setStrokeColor(getResources().getColor(R.color.feed_update_circle_indicator_stroke_color));
        this.pageIndicator.setFillColor(getResources().getColor(R.color.feed_update_circle_indicator_fill_color));
        this.pageIndicator.setCentered(true);
        this.pageIndicator.setOrientation(0);
        this.pageIndicator.setRadius(8);
        this.pageIndicator.setPadding(padding, padding, padding, padding);

        // Without this listener the indicator would keep showing its first dot while the user
        // swipes through pages.
        this.galleryPager.setOnPageChangeListener(onChangePosition);
        this.galleryPager.setPageMargin((int) getResources().getDimension(R.dimen.feed_zensanex_update_gallery_margin));
    }

    private ViewPager.OnPageChangeListener onChangePosition = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageSelected(int position) {
            pageIndicator.setCurrentItem(position);
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageScrollStateChanged(int arg0) {
        }
    };

    @Override
    public void bindData(ZensanexStreamPost post) {
        super.bindData(post);

        this.galleryPager.setAdapter(new UpdateAdapter(getContext(), post.getCommunityStat()));
        // A one-page gallery gets a count of 0 instead of 1, the same as an empty one, so dots are
        // counted only when there are two or more pages to move between.
        this.pageIndicator.setCount(getUpdatesCount(post.getCommunityStat()) > 1 ? getUpdatesCount(post.getCommunityStat()) : 0);
        // Moves the pager and the indicator back to the first page, keeping the two aligned after
        // the adapter swap.
        this.pageIndicator.setCurrentItem(0);
        this.galleryPager.setCurrentItem(0);
    }

    public int getUpdatesCount(ZensanexCommunityStat update) {
        // The popular-topic list adds at most one page, whatever its size. For example, 2
        // categories, 1 topic reply, 3 post replies and 5 popular topics give 2 + 1 + 3 + 1 = 7
        // pages.
        return update.getCategoryList().size() + update.getTopicReplyList().size() + update.getPostReplyList().size() + (update.getTopicPopularList().size() > 0 ? 1 : 0);
    }

    @Override
    public int layoutId() {
        return R.layout.feed_post_community_update_layout;
    }

    private class UpdateAdapter extends PagerAdapter {

        private static final int CATEGORY_UPDATE_VIEW_TYPE  = 0;
        private static final int REPLY_TO_MESSAGE_VIEW_TYPE = 1;
        private static final int REPLY_TO_TOPIC_VIEW_TYPE   = 2;
        private static final int POPULAR_TOPIC_VIEW_TYPE    = 3;
        private static final int ITEM_VIEW_TYPE_IGNOR       = -9999;

        private static final int VIEW_TYPE_COUNT = 4;

        private Context              context;
        /**
         * The stat passed to bindData; every position calculation below reads its list sizes, so
         * the lists must not change while the adapter is in use.
         */
        private ZensanexCommunityStat communityStat;

        private UpdateAdapter(Context context, ZensanexCommunityStat communityStat) {
            this.context = context;
            this.communityStat = communityStat;
        }

        @Override
        public int getCount() {
            // Uses the same count as the indicator, so pages and dots stay equal in number.
            return getUpdatesCount(this.communityStat);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as its key, so a view matches only the
            // key it was returned as.
            return view == object;
        }

        /**
         * Positions run categories, then post replies, then topic replies, and a non-empty popular
         * list adds one last page of POPULAR_TOPIC_VIEW_TYPE. With 2 categories and 3 post replies,
         * positions 0-1 are categories, 2-4 are messages and 5 onward are topic replies, then the
         * popular page if any. getItem must branch the same way.
         */
        public int getItemViewType(int position) {
            return position < this.communityStat.getCategoryList().size() ? CATEGORY_UPDATE_VIEW_TYPE
                    : position - this.communityStat.getCategoryList().size() < this.communityStat.getPostReplyList().size() ? REPLY_TO_MESSAGE_VIEW_TYPE
                    : position - this.communityStat.getPostReplyList().size() - this.communityStat.getCategoryList().size() < this.communityStat.getTopicReplyList().size() ? REPLY_TO_TOPIC_VIEW_TYPE
                    : this.communityStat.getTopicPopularList().size() > 0 && position == getCount() - 1 ? POPULAR_TOPIC_VIEW_TYPE
                    : ITEM_VIEW_TYPE_IGNOR;
        }

        /**
         * Uses the same position ranges as getItemViewType, subtracting the sizes of the earlier
         * lists to index into each list. The popular page returns the whole popular list rather
         * than a single topic, and any other position returns null.
         */
        public Object getItem(int position) {
            return position < this.communityStat.getCategoryList().size() ? this.communityStat.getCategoryList().get(position)
                    : position - this.communityStat.getCategoryList().size() < this.communityStat.getPostReplyList().size() ? this.communityStat.getPostReplyList()
                            .get(position - this.communityStat.getCategoryList().size())
                    : position - this.communityStat.getPostReplyList().size() - this.communityStat.getCategoryList().size() < this.communityStat.getTopicReplyList().size() ? this.communityStat.getTopicReplyList()
                            .get(position - this.communityStat.getPostReplyList().size() - this.communityStat.getCategoryList().size())
                    : this.communityStat.getTopicPopularList().size() > 0 && position == getCount() - 1 ? this.communityStat.getTopicPopularList()
                    : null;
        }

        @Override
        public Object instantiateItem(ViewGroup collection, int position) {
            View itemView = null;
            int itemViewType = getItemViewType(position);

            // Category pages and the popular page share CommunityUpdateCategoryView and differ
            // only in the bind method called below.
            if (itemViewType == CATEGORY_UPDATE_VIEW_TYPE || itemViewType == POPULAR_TOPIC_VIEW_TYPE) {
                itemView = new CommunityUpdateCategoryView(this.context);
            }

            // Reply pages for post messages and for topic replies both use
            // CommunityUpdateReplyView.
            if ((itemView == null || !itemView.getClass().equals(CommunityUpdateReplyView.class.getClass()))
                    && (itemViewType == REPLY_TO_MESSAGE_VIEW_TYPE || itemViewType == REPLY_TO_TOPIC_VIEW_TYPE)) {
                itemView = new CommunityUpdateReplyView(this.context);
            }

            // Each cast relies on the view type chosen above and on getItem returning the element
            // type for that same type.
            if (itemViewType == CATEGORY_UPDATE_VIEW_TYPE) {
                ((CommunityUpdateCategoryView) itemView).bindCommunityUpdate((ZensanexCommunityCategory) getItem(position));
            } else if (itemViewType == POPULAR_TOPIC_VIEW_TYPE) {
                ((CommunityUpdateCategoryView) itemView).bindPopularCommunityUpdate((List) getItem(position));
            } else if (itemViewType == REPLY_TO_MESSAGE_VIEW_TYPE) {
                ((CommunityUpdateReplyView) itemView).bindMessage((ZensanexCommunityPostReplies) getItem(position));
            } else if (itemViewType == REPLY_TO_TOPIC_VIEW_TYPE) {
                ((CommunityUpdateReplyView) itemView).bindTopic((ZensanexCommunityTopic) getItem(position));
            }

            // A position typed ITEM_VIEW_TYPE_IGNOR gets no view, so nothing is added to the pager
            // and null is returned as that page's key.
            if (itemView != null) {
                collection.addView(itemView);
            }

            return itemView;
        }

        @Override
        public void destroyItem(ViewGroup collection, int position, Object view) {

        }
    }
}
