/*
 * Shows a post's badges and suggested users as a swipeable gallery with a dot indicator, below the
 * inherited text content. The constructor styles the indicator and links it to the pager with a
 * page listener, and it does so in the same way as the community update view. Each bindData call
 * creates a new UpdateAdapter from the post's updates, sets the dot count from the adapter's page
 * count and returns to the first page. Badge pages come before suggested-user pages. Only badge
 * pages receive the get-it-too click listener.
 */
package me.zensanex.activity.feed.view;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

import me.zensanex.R;
import me.zensanex.activity.feed.view.update.ZensanexUpdateReplyView;
import me.zensanex.activity.views.CirclePageIndicator;
import me.zensanex.activity.views.urlimageview.RoundedProgressWebImageView;
import me.zensanex.api.stream.ZensanexPostBadge;
import me.zensanex.api.stream.ZensanexPostSuggestedUser;
import me.zensanex.api.stream.ZensanexStreamPost;
import me.zensanex.api.stream.ZensanexUpdates;
import me.zensanex.core.ScreenUtils;

public class FeedPostZensanexUpdate extends FeedPostTextView {

    private ViewPager        galleryPager;
    private CirclePageIndicator pageIndicator;
    /**
     * The adapter reads this field when it creates each page. It should therefore be set before
     * pages are created, because pages that already exist keep the listener they were given.
     */
    public View.OnClickListener onGetItTooClickListener;

    public FeedPostZensanexUpdate(Context context) {
        super(context);

        this.galleryPager = (ViewPager) findViewById(R.id.galleryPager);
        this.pageIndicator = (CirclePageIndicator) findViewById(R.id.circleIndicator);

        int padding = ScreenUtils.dp(16);
        this.pageIndicator.setStrokeWidth(ScreenUtils.dp(context,1 ));
        this.pageIndicator.setStrokeColor(getResources().getColor(R.color.feed_update_circle_indicator_stroke_color));
        this.pageIndicator.setFillColor(getResources().getColor(R.color.feed_update_circle_indicator_fill_color));
        this.pageIndicator.setCentered(true);
        this.pageIndicator.setOrientation(0);
        this.pageIndicator.setRadius(8);
        this.pageIndicator.setPadding(padding, padding, padding, padding);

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

        this.galleryPager.setAdapter(new UpdateAdapter(getContext(), post.getZensanexUpdates()));
        // A single page gets a count of 0 instead of 1, the same as an empty gallery.
        this.pageIndicator.setCount(this.galleryPager.getAdapter().getCount() > 1 ? this.galleryPager.getAdapter().getCount() : 0);
        // A rebound row starts again at the first page.
        this.pageIndicator.setCurrentItem(0);
        // The indicator's current page was just set to 0, so the pager also goes back to its first
        // page.
        this.galleryPager.setCurrentItem(this.pageIndicator.getCurrentPage());
    }

    @Override
    public int layoutId() {
        // Reuses the community update layout, which provides the galleryPager and circleIndicator
        // ids found in the constructor.
        return R.layout.feed_post_community_update_layout;
    }

    public void setOnGetItTooClickListener(View.OnClickListener onGetItTooClickListener) {
        this.onGetItTooClickListener = onGetItTooClickListener;
    }

    private class UpdateAdapter extends PagerAdapter {

        private static final int USER  = 0;
        private static final int BADGE = 1;

        private Context                  context;
        private List<ZensanexPostBadge>         badgeList      = new ArrayList<>();
        private List<ZensanexPostSuggestedUser> suggestedUsers = new ArrayList<>();

        private UpdateAdapter(Context context, ZensanexUpdates zensanexUpdates) {
            this.context = context;
            // When the updates are null, both lists stay empty and the gallery has no pages.
            if (zensanexUpdates != null) {
                this.badgeList = zensanexUpdates.getBadgeList();
                this.suggestedUsers = zensanexUpdates.getSuggestedUserList();
            }
        }

        public int getItemViewType(int position) {
            // Badges fill the first positions and suggested users follow. With 2 badges and 3
            // users, positions 0 to 1 are badges and positions 2 to 4 are users.
            return position < badgeList.size() ? BADGE : USER;
        }

        @Override
        public int getCount() {
            return suggestedUsers.size() + badgeList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup collection, int position) {
            ZensanexUpdateReplyView itemView = new ZensanexUpdateReplyView(this.context);

            int itemViewType = getItemViewType(position);

            switch (itemViewType) {
                case USER:
                    // User pages subtract the badge count from the position: with 2 badges,
                    // position 3 shows suggestedUsers[1].
                    itemView.bindDataAsSuggestedUser(suggestedUsers.get(position - badgeList.size()));
                    break;
                case BADGE:
                    itemView.bindDataAsBadge(badgeList.get(position));
                    // A badge page gets the click listener, shows the badge image and hides the
                    // avatar, while a user page keeps the view's default visibility.
                    itemView.setOnGetItTooClickListener(onGetItTooClickListener);
                    RoundedProgressWebImageView avaImage = (RoundedProgressWebImageView) itemView.findViewById(R.id.avaImage);
                    ImageView bagdeImageView = (ImageView) itemView.findViewById(R.id.badgeImage);
                    bagdeImageView.setVisibility(View.VISIBLE);
                    avaImage.setVisibility(View.GONE);
                    break;
            }

            collection.addView(itemView);
            return itemView;
        }

        @Override
        public void destroyItem(ViewGroup collection, int position, Object view) {
            // Removes the page view from the pager when the page is no longer kept, so the pager
            // does not keep views for pages it has dropped.
            collection.removeView((ZensanexUpdateReplyView) view);
        }

    }

}
