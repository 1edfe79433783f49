/*
 * A variant of the comment bar that inflates a photo-specific layout by overriding getLayoutId.
 * Tapping its bottom bar asks the listener to show the upload-photo dialog.
 */
package me.zensanex.activity.feed.detail;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.rockerhieu.emojicon.EmojiconEditText;

import me.zensanex.R;

public class CommentBarPhoto extends CommentBar {

    private EmojiconEditText commentText;
    private TextView postButton;
    private ImageView cameraButton;

    public CommentBarPhoto(Context context) {
        super(context);
        init(context);
        // The click listener is a superclass field initialised before this constructor body runs,
        // so it is available to attach here.
        if (commentBottomBar != null
                && onClickListener != null) {
            commentBottomBar.setOnClickListener(onClickListener);
        }
    }

    public CommentBarPhoto(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);

        // Only the attribute-set constructor hides the camera button and text field.
        if (super.cameraButton != null) {
            super.cameraButton.setVisibility(View.GONE);
        }

        if (super.commentText != null) {
            super.commentText.setVisibility(View.GONE);
        }

        if (commentBottomBar != null
                && onClickListener != null) {
            commentBottomBar.setOnClickListener(onClickListener);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.post_detail_comment_photos_bar;
    }

}
