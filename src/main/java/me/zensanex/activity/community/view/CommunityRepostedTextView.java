/*
 * Shows a repost line in two parts, where the second part can be tapped. setText stores the post
 * and sets customStringPattern to match that second part. reactOnCustomString, the base class
 * hook, then forwards the stored post to the OnOtherRepostsClickListener. The listener and the
 * post are kept in fields and read only when a tap is handled.
 */
package me.zensanex.activity.community.view;

import android.content.Context;
import android.util.AttributeSet;

import java.util.regex.Pattern;

import me.zensanex.activity.views.LinkifyTextView;
import me.zensanex.api.stream.ZensanexStreamPost;
import me.zensanex.core.Utils;

public class CommunityRepostedTextView extends LinkifyTextView {

    private ZensanexStreamPost post;
    private OnOtherRepostsClickListener othersRepostClickListener;

    //============================================================================================
    // Constructor
    //============================================================================================
    public CommunityRepostedTextView(Context context) {
        super(context);
    }

    public CommunityRepostedTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CommunityRepostedTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    //============================================================================================
    // LinkifyTextView Impl
    //============================================================================================

    public void setText(String firstPart, String secondPart, ZensanexStreamPost post) {

        this.post = post;

        // The two parts are joined by one space. If Utils.isEmpty reports the second part as
        // empty, only the first part is shown and the custom pattern is cleared.
        if (!Utils.isEmpty(secondPart)) {
            // The second part is matched as literal text. The pattern is assigned before
            // setText, so new text is never paired with the previous pattern.
            customStringPattern = Pattern.compile(Pattern.quote(secondPart));
            super.setText(firstPart + " " + secondPart);
        } else {
            customStringPattern = null;
            super.setText(firstPart);
        }
    }

    @Override
    public void reactOnCustomString(String string) {
        // The matched string is ignored and the tap always reports the whole post. Nothing happens
        // until both a post and a listener are present.
        if (post != null && othersRepostClickListener != null)
            othersRepostClickListener.onClick(post);
    }

    //============================================================================================
    // Helpers
    //============================================================================================

    public void setOthersRepostCallback(OnOtherRepostsClickListener othersRepostClickListener) {
        // Can be set before or after setText, because it is read only when the tap is handled.
        this.othersRepostClickListener = othersRepostClickListener;
    }

    //============================================================================================
    // Callback
    //============================================================================================

    public interface OnOtherRepostsClickListener {
        void onClick(ZensanexStreamPost post);
    }
}
