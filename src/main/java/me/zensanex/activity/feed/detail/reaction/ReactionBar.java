/*
 * Deprecated strip under a feed post that shows avatars of users who reacted to it, in up to five
 * slots, plus a button counting the rest. init inflates the layout, wires five ReactionView slots
 * to a shared click listener and sizes margins and the more button from the screen width. Every
 * slot starts hidden. bind decides from the post's like count how many slots to fill and whether
 * the more button appears, taking users from the post's user list in order. init must have run
 * with a non-null context before bind, since bind uses the views that init looks up.
 */
package me.zensanex.activity.feed.detail.reaction;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import me.zensanex.R;
import me.zensanex.api.stream.ZensanexPostUser;
import me.zensanex.api.stream.ZensanexStreamPost;
import me.zensanex.core.Colors;
import me.zensanex.core.Fonts;
import me.zensanex.core.NotificationCenter;
import me.zensanex.core.ScreenUtils;

@Deprecated
public class ReactionBar extends RelativeLayout {

    /**
     * Slot count, used both for margin sizing and as the like count above which the more button
     * takes the last slot.
     */
    private static final int AMOUNT_OF_REACTION_VIEWS_ON_DISPLAY = 5;

    private ZensanexStreamPost post;
    private ArrayList<ReactionView> reactionViews;
    private Button moreView;
    private TextView textView;

    public ReactionBar(Context context) {
        super(context);

        init(context);
    }

    public ReactionBar(Context context, AttributeSet attributeSet){
        super(context, attributeSet);

        init(context);
    }

    private void init(Context context){
        LayoutInflater inflater = LayoutInflater.from(context);

        if(context != null) {

            inflater.inflate(getLayoutId(), this, true);

            int width = ScreenUtils.getScreenWidth();
            // Gap between slots, derived from screen width: on a 1080 px screen, 1080 / 5 / 4.5
            // gives 48. Slots two to five get half of that, 24 px, as left margin.
            int border = (int) (width / AMOUNT_OF_REACTION_VIEWS_ON_DISPLAY / 4.5f);

            OnClickListener onUserClickListener = new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clicks before the first bind are ignored. A clicked slot posts notification
                    // 2 with its user's id under profile_id. A view that is not a ReactionView is
                    // skipped through the caught cast failure.
                    if(post != null) {
                        try {
                            ReactionView userView = (ReactionView)v;
                            if(userView != null && userView.getUser() != null) {
                                Bundle bundle = new Bundle();
                                bundle.putString("profile_id", userView.getUser().getId());
                                NotificationCenter.defaultCenter.postNotification(2, bundle);
                            }
                        }catch (ClassCastException exc) {}
                    }
                }
            };

            reactionViews = new ArrayList<>();

            ReactionView reactionView = (ReactionView) findViewById(R.id.reaction_view_1);
            reactionView.setOnClickListener(onUserClickListener);
            ((RelativeLayout.LayoutParams)reactionView.getLayoutParams()).leftMargin = width / AMOUNT_OF_REACTION_VIEWS_ON_DISPLAY / 6;
            reactionViews.add(reactionView);

            reactionView.setVisibility(GONE);


            reactionView = (ReactionView) findViewById(R.id.reaction_view_2);
            reactionView.setOnClickListener(onUserClickListener);
            ((RelativeLayout.LayoutParams)reactionView.getLayoutParams()).leftMargin = border/2;
            reactionViews.add(reactionView);

            reactionView.setVisibility(GONE);



            reactionView = (ReactionView) findViewById(R.id.reaction_view_3);
            reactionView.setOnClickListener(onUserClickListener);
            reactionViews.add(reactionView);
            ((RelativeLayout.LayoutParams)reactionView.getLayoutParams()).leftMargin = border/2;

            reactionView.setVisibility(GONE);


            reactionView = (ReactionView) findViewById(R.id.reaction_view_4);
            reactionView.setOnClickListener(onUserClickListener);
            reactionViews.add(reactionView);
            ((RelativeLayout.LayoutParams)reactionView.getLayoutParams()).leftMargin = border/2;

            reactionView.setVisibility(GONE);


            reactionView = (ReactionView) findViewById(R.id.reaction_view_5);
            reactionView.setOnClickListener(onUserClickListener);
            reactionViews.add(reactionView);
            ((RelativeLayout.LayoutParams)reactionView.getLayoutParams()).leftMargin = border/2;

            reactionView.setVisibility(GONE);

            moreView = (Button) findViewById(R.id.reaction_more_view);


            moreView.setTextColor(Colors.textSelector(Colors.getColor()));

            // The more button is two thirds of one slot width tall and twice that wide, with slots
            // measured after a 10 dp margin on each side. For a 1080 px screen with 30 px margins,
            // slots are 1020 / 5 = 204 px, so the button is 136 by 272 px.
            int all_w = ScreenUtils.getScreenWidth()-(ScreenUtils.getDP(getContext(),10)*2);
            int imageWidth = all_w/AMOUNT_OF_REACTION_VIEWS_ON_DISPLAY;
            int userImageSize = (imageWidth/3)*2;

            ((RelativeLayout.LayoutParams)moreView.getLayoutParams()).height = userImageSize;
            ((RelativeLayout.LayoutParams)moreView.getLayoutParams()).width = 2*userImageSize;

            ((RelativeLayout.LayoutParams)moreView.getLayoutParams()).rightMargin =
                    width / AMOUNT_OF_REACTION_VIEWS_ON_DISPLAY / 6;

            moreView.setVisibility(GONE);

            textView = (TextView) findViewById(R.id.text_view);
            textView.setTypeface(Fonts.helveticaNeue);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.detail_load_more_text_size));
        }
    }

    public void bind(ZensanexStreamPost post, OnClickListener onCLickListener){
        this.post = post;
        int counter = 0;

        textView.setTextColor(getResources().getColor(R.color.challenges_color));

        // With no likes, every view is hidden, and the empty-state text and grey colour go onto
        // the hidden text view.
        if(post.getInfo().getLikeCount() == 0) {
            textView.setVisibility(GONE);
            moreView.setVisibility(GONE);

            textView.setText(getContext().getString(R.string.detail_reaction_empty));

            textView.setTextColor(Color.parseColor("#989898"));

            for (ReactionView reactionView:reactionViews) {
                reactionView.setVisibility(GONE);
            }
        }else if(post.getInfo().getLikeCount() > AMOUNT_OF_REACTION_VIEWS_ON_DISPLAY) {
            // Above five likes, only four slots are filled and the more button takes the fifth
            // place, showing the rest. For example, 12 likes gives four avatars and +8.
            counter = AMOUNT_OF_REACTION_VIEWS_ON_DISPLAY -1;
            int rest = post.getInfo().getLikeCount() - counter;

            String text = getContext().getString(R.string.reaction_more);

            moreView.setText("+"+rest+" " + text);
            moreView.setTypeface(Fonts.helveticaNeue);
            textView.setVisibility(GONE);
            moreView.setVisibility(VISIBLE);

            for (ReactionView reactionView:reactionViews) {
                reactionView.setVisibility(GONE);
            }
        }else {
            // From one to five likes, each like gets one slot.
            counter = post.getInfo().getLikeCount();
            moreView.setVisibility(GONE);
            textView.setVisibility(GONE);

            for (ReactionView reactionView:reactionViews) {
                reactionView.setVisibility(GONE);
            }
        }

        // Slots are filled only while the post's user list has entries, so a list shorter than the
        // like count leaves the remaining slots hidden.
        for (int curr = 0;curr < counter; curr++){
            if(curr < post.getInfo().getUserList().size()) {
                reactionViews.get(curr).setVisibility(VISIBLE);
                reactionViews.get(curr).bind(post.getInfo().getUserList().get(curr));
            }
        }

        // The caller's listener goes onto the more button on every bind and replaces the previous
        // one.
        this.moreView.setOnClickListener(onCLickListener);
    }

    public int getLayoutId() {
        return R.layout.feed_detail_reaction_bar_layout;
    }

    public ZensanexStreamPost getPost() {
        return post;
    }
}
