/*
 * Shows a placeholder for a live stream that has ended, with the author's avatar and a formatted
 * label. Each constructor calls init, which inflates the layout and caches the avatar and label
 * views. bindInfo then fills them from the post's author and swaps the foreground and background
 * colours depending on whether the author is a celebrity.
 */
package me.zensanex.activity.feed.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import me.zensanex.R;
import me.zensanex.activity.views.urlimageview.RoundedProgressWebImageView;
import me.zensanex.api.stream.ZensanexStreamPost;
import me.zensanex.core.Colors;
import me.zensanex.core.Fonts;

public class LiveStreamEndPlaceholderView extends LinearLayout {

    private TextView label;
    private RoundedProgressWebImageView avatarView;

    public LiveStreamEndPlaceholderView(Context context) {
        super(context);
        init();
    }

    public LiveStreamEndPlaceholderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public LiveStreamEndPlaceholderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // Inflates into this view, so the ids looked up below belong to the inflated layout.
        LayoutInflater.from(getContext()).inflate(R.layout.live_stream_ended_placeholder, this);

        avatarView = (RoundedProgressWebImageView) findViewById(R.id.avatarImage);
        // Shown until an author image is set, or if bindInfo never sets one.
        avatarView.setDefaultResource(R.drawable.avatar_default_grey);

        label = (TextView) findViewById(R.id.label);
        label.setTypeface(Fonts.helveticaNeueBold);
    }

    public void bindInfo(ZensanexStreamPost streamPost) {
        // With no info or no author, nothing is changed and the view keeps whatever it showed
        // before.
        if (streamPost.getInfo() != null && streamPost.getInfo().getAuthor() != null) {
            avatarView.setUrl(streamPost.getInfo().getAuthor().getProfileImage());
            label.setText(String.format(getResources().getString(R.string.live_stream_label_format), streamPost.getInfo().getAuthor().getFullName()));

            // Celebrity authors get a white label on the app colour; other authors get the app
            // colour on white.
            if (streamPost.getInfo().getAuthor().isCelebrity()) {
                findViewById(R.id.rootView).setBackgroundColor(Colors.getColor());
                label.setTextColor(Color.WHITE);
            } else {
                label.setTextColor(Colors.getColor());
                findViewById(R.id.rootView).setBackgroundColor(Color.WHITE);
            }
        }

    }

}
