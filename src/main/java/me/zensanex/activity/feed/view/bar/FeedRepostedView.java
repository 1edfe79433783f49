/*
 * Shows the "reposted by" line on a stream post, with hashtag, username and custom-string links in
 * white. bindData uses the text supplied with the post or builds one from the reposter's username,
 * adds a suffix saying how many others reposted, and passes both with the post to
 * CommunityRepostedTextView. The follow button is hidden whenever a post with a reposter is bound.
 */
package me.zensanex.activity.feed.view.bar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import java.util.EnumSet;

import me.zensanex.R;
import me.zensanex.activity.community.view.CommunityRepostedTextView;
import me.zensanex.activity.views.LinkifyTextView;
import me.zensanex.api.stream.ZensanexStreamPost;
import me.zensanex.core.Fonts;

public class FeedRepostedView extends RelativeLayout {

    private CommunityRepostedTextView repostedTextView;
    private ImageButton followBtn;
    private CommunityRepostedTextView.OnOtherRepostsClickListener otherRepostsClickListener;

    public FeedRepostedView(Context context) {
        super(context);
        init(context);
    }

    public FeedRepostedView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        if (context != null) {
            inflater.inflate(getLayoutId(), this, true);
            repostedTextView = (CommunityRepostedTextView) findViewById(R.id.txt_community_reported_by);
            repostedTextView.setLinkifyTypes(EnumSet.of(
                    LinkifyTextView.LinkifyType.HASH,
                    LinkifyTextView.LinkifyType.USERNAME,
                    LinkifyTextView.LinkifyType.CUSTOM_STRING));
            repostedTextView.setLinkTextColor(getResources().getColor(R.color.white));
            followBtn = (ImageButton) findViewById(R.id.btn_community_follow);
            repostedTextView.setTypeface(Fonts.helveticaNeue);
        }
    }

    public void bindData(final ZensanexStreamPost post) {
        if (post != null && post.getRepostedBy() != null) {
            if (repostedTextView != null) {
                // The callback is copied into the text view here, so setOtherRepostsCallback must
                // be called before bindData to take effect.
                repostedTextView.setOthersRepostCallback(otherRepostsClickListener);
                String and = null;
                // The suffix counts reposters besides the one named: 2 reposts use and_one_other,
                // 5 reposts format and_few_other with "4", and 1 or fewer pass null.
                if (post.getRepostCounts() == 2) {
                    and = getResources().getString(R.string.and_one_other);
                } else if (post.getRepostCounts() > 2) {
                    and = String.format(getResources().getString(R.string.and_few_other), String.valueOf(post.getRepostCounts() - 1));
                }

                if (post.getRepostedByText() != null) {
                    repostedTextView.setText(post.getRepostedByText(), and, post);
                } else {
                    // The fallback text is the community_reposted_by string, then " @" and the
                    // reposter's username.
                    repostedTextView.setText(getResources().getString(R.string.community_reposted_by) + " @" + post.getRepostedBy().getUsername(), and, post);
                }
            }
            followBtn.setVisibility(View.GONE);
        }
    }

    public void setOtherRepostsCallback(CommunityRepostedTextView.OnOtherRepostsClickListener callback) {
        this.otherRepostsClickListener = callback;
    }

    /**
     * init inflates whatever this returns, so an override changes the layout used.
     */
    public int getLayoutId() {
        return R.layout.reposted_view_layout;
    }
}
