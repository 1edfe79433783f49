/*
 * Builds a horizontal strip of winner avatars for a post, with an "N more" tile that opens the
 * full winners list. Each updateUsers call rebuilds the strip: one round avatar per loaded user,
 * tagged with its index, then the tile if the server count is larger than the loaded count. An
 * avatar click posts a profile notification with the id found through that tag. The tile pushes a
 * UsersScreenFragment in WINNERS mode through the parent fragment, using the id from setPostId, so
 * setPostId and updateUsers must both run before the tile is clicked.
 */
package me.zensanex.activity.feed.detail.usersScreen;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import me.zensanex.R;
import me.zensanex.activity.fragment.BaseFragment;
import me.zensanex.activity.views.urlimageview.RoundedProgressWebImageView;
import me.zensanex.api.challenge.ZensanexChallengeUsers;
import me.zensanex.core.Colors;
import me.zensanex.core.Fonts;
import me.zensanex.core.NotificationCenter;
import me.zensanex.core.ScreenUtils;

public class WinnersBar extends RelativeLayout {

    /**
     * Values are in dp and converted through ScreenUtils.dp. A corner radius of 30 on a 60 square
     * makes each avatar a circle.
     */
    private static final int USER_IMAGE_WIDTH = 60;
    private static final int CORNER_RADIUS = 30;
    /**
     * The first avatar gets half of this (10 dp) as its left margin and the others get the full
     * 20. The tile gets 20 on the left and 10 on the right, so both outer edges of the strip are
     * 10 dp.
     */
    private static final int EDGE_BORDER_WIDTH = 20;

    private HorizontalScrollView scrollView;
    private LinearLayout winnersContainer;

    private TextView winnersTitle;

    private ZensanexChallengeUsers winners;
    private BaseFragment parent;
    private String postId;

    private ProgressBar progressBar;

    public WinnersBar(Context c) {
        super(c);
        init();
    }

    public WinnersBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public WinnersBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        final LayoutInflater inflater = LayoutInflater.from(getContext());
        if (inflater != null) {
            inflater.inflate(R.layout.challenges_winners_bar, this);

            winnersTitle = (TextView) findViewById(R.id.winnersTitle);
            winnersTitle.setTypeface(Fonts.helveticaNeueMedium);

            scrollView = (HorizontalScrollView) findViewById(R.id.horizontalScrollView);

            winnersContainer = (LinearLayout) findViewById(R.id.winnersContainer);

            progressBar = (ProgressBar) findViewById(R.id.progressBar);
        }
    }


    public void updateUsers(BaseFragment parent, ZensanexChallengeUsers winners) {
        this.parent = parent;
        this.winners = winners;

        // displayCount is how many users were loaded; challengeUsersCount is the total the server
        // reports.
        int displayCount = this.winners.getUsers().size();
        int challengeUsersCount = this.winners.getUsersCount();

        // Cleared first, so repeated calls replace the strip instead of appending to it.
        winnersContainer.removeAllViews();

        for (int i = 0, count = displayCount; i < count; i++) {
            View userView = createUser(winners.getUsers().get(i).getProfileImage(), i);
            // onUserClickListener reads this index tag to find the user.
            userView.setTag(i);

            winnersContainer.addView(userView);
        }

        // With 12 winners and 5 loaded, the tile shows 7. The gravity is reset so the strip starts
        // at the left and can scroll.
        int more = challengeUsersCount - displayCount;
        if (more > 0) {
            winnersContainer.addView(createMore(more));
            ((FrameLayout.LayoutParams) winnersContainer.getLayoutParams()).gravity = Gravity.NO_GRAVITY;

            if (scrollView != null) {
                // Posted so the scroll runs after the new children are laid out. It then shifts
                // the strip by 20 dp.
                scrollView.post(new Runnable() {
                    @Override
                    public void run() {
                        int scrollTo = ScreenUtils.dp(EDGE_BORDER_WIDTH);
                        scrollView.scrollTo(scrollTo, 0);
                    }
                });
            }
        } else {
            // Every user fits, so the strip is centred instead.
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) winnersContainer.getLayoutParams();
            params.gravity = 1; //Gravity.CENTER_HORIZONTAL
        }
    }

    private RoundedProgressWebImageView createUser(String userImgUrl, int index) {
        RoundedProgressWebImageView imageView = new RoundedProgressWebImageView(getContext());

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ScreenUtils.dp(USER_IMAGE_WIDTH), ScreenUtils.dp(USER_IMAGE_WIDTH));

        // Only the first avatar gets the half margin, matching the tile's half right margin.
        int leftMargin = (index == 0) ? EDGE_BORDER_WIDTH / 2 : EDGE_BORDER_WIDTH;

        params.setMargins(ScreenUtils.dp(leftMargin), 0, 0, 0);
        imageView.setLayoutParams(params);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView.setCornerRadius(ScreenUtils.dp(CORNER_RADIUS));
        imageView.setDefaultResource(R.drawable.avatar_default_grey_small);
        imageView.setIsAvatar(true);
        imageView.setUrl(userImgUrl);

        imageView.setOnClickListener(onUserClickListener);

        return imageView;
    }

    private TextView createMore(int count) {
        TextView moreTextView = new TextView(getContext());
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ScreenUtils.dp(USER_IMAGE_WIDTH), ScreenUtils.dp(USER_IMAGE_WIDTH));

        params.setMargins(ScreenUtils.dp(EDGE_BORDER_WIDTH), 0, ScreenUtils.dp(EDGE_BORDER_WIDTH / 2), 0);
        moreTextView.setLayoutParams(params);
        moreTextView.setGravity(Gravity.CENTER);
        moreTextView.setText(count + " more");
        // Line spacing of 0.8 tightens the text inside the 60 dp square.
        moreTextView.setLineSpacing(0, 0.8f);
        moreTextView.setTypeface(Fonts.helveticaNeue);
        moreTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);

        Drawable background = Colors.getRounRect(ScreenUtils.dp(5), 0, getResources().getColor(R.color.challenges_winners_bar_more_color), ScreenUtils.dp(1));
        moreTextView.setBackgroundDrawable(background);

        moreTextView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Passes the loaded count as the total. The data source replaces it with the
                // server count after its first successful load. The data source builds its list
                // only for a non-empty postId, so setPostId must have been called.
                parent.pushFragment(UsersScreenFragment.newInstance(postId, winners.getUsers().size(), UsersScreenFragment.WINNERS));
            }
        });

        moreTextView.setTextColor(Colors.textSelector(getContext().getResources().getColor(R.color.challenges_winners_bar_more_color)));

        return moreTextView;
    }

    OnClickListener onUserClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            // Ignored until updateUsers has set winners.
            if (winners != null && v != null) {
                try {
                    if (v.getTag() != null) {
                        // Avatars built in updateUsers always carry an Integer tag, and the catch
                        // covers any other tag type.
                        int position = (Integer) v.getTag();

                        Bundle bundle = new Bundle();
                        // The tag indexes the same users list the avatars were built from.
                        // updateUsers rebuilds the avatars each time it replaces winners, so the
                        // index stays valid.
                        bundle.putString("profile_id", winners.getUsers().get(position).getId());
                        // 2: profile click notification
                        NotificationCenter.defaultCenter.postNotification(2, bundle);
                    }
                } catch (ClassCastException e) {
                    //do nothing
                }

            }
        }
    };

    public void setPostId(String postId) {
        this.postId = postId;
    }

    public void showProgress() {
        progressBar.setVisibility(VISIBLE);
    }

    public void hideProgress() {
        // GONE frees the spinner's space, unlike the INVISIBLE used elsewhere for progress.
        progressBar.setVisibility(GONE);
    }
}
