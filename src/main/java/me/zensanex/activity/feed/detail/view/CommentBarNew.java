/*
 * A comment input bar. It watches typing to enable the send button, color @mention and #hashtag
 * runs and pass each keystroke to an optional edit listener. Taps on the camera and send views go
 * to an OnCommentBarListener, and send passes the current text together with the attached image
 * path. addAttachment shows at most one thumbnail and keeps its path until the thumbnail's delete
 * button or clearCommentText removes it. The send button is enabled only while the text is not
 * blank or an attachment is shown.
 */
package me.zensanex.activity.feed.detail.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.Editable;
import android.text.Spannable;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rockerhieu.emojicon.EmojiconEditText;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import me.zensanex.R;
import me.zensanex.activity.community.view.MediaAttachView;
import me.zensanex.activity.feed.detail.CommentBar;
import me.zensanex.core.Colors;
import me.zensanex.core.Fonts;
import me.zensanex.core.ScreenUtils;
import me.zensanex.core.Utils;

public class CommentBarNew extends FrameLayout {
    protected EmojiconEditText commentText;
    protected TextView postButton;
    protected ImageView cameraButton;
    protected LinearLayout attachmentContainer;

    protected CommentBar.OnCommentBarListener onCommentBarListener;
    protected CommentBar.OnCommentEditListener commentEditListener;
    // @mentions and #hashtags get highlighted while typing
    Pattern screenNamePattern = Pattern.compile("(@[\\p{L}\\S]{0,}+)");
    Pattern hashTagsPattern = Pattern.compile("(#[\\p{L}\\S]{0,}+)");
    /**
     * When true, setCameraButtonEnabled does nothing, so the camera button keeps its current
     * state.
     */
    private boolean cameraButtonLocked = false;
    /**
     * This is the path passed with a send, or null when there is no attachment.
     */
    private String attachedImage;


    public CommentBarNew(Context context) {
        super(context);
        init();
    }

    public CommentBarNew(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CommentBarNew(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * All three constructors call this. The send button may be missing from the layout, so every
     * use of it is null-checked. The button starts disabled at half opacity until text or an
     * attachment enables it.
     */
    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.feed_comment_view_new, this, true);

        commentText = (EmojiconEditText ) findViewById(R.id.commentText);
        commentText.addTextChangedListener(textWatcher);
        attachmentContainer = (LinearLayout) findViewById(R.id.commentAttachmentsContainer);

        postButton = (TextView) findViewById(R.id.sendButton);
        if (postButton != null) {
            postButton.setOnClickListener(onClickListener);
            postButton.setTypeface(Fonts.helveticaNeue);
            Drawable bg = Colors.getStateDrawable(Colors.getRounRect(ScreenUtils.dp(5), Colors.getColor(), Colors.getColor(), 0),
                    Colors.getRounRect(ScreenUtils.dp(5), Colors.darkening(Colors.getColor()), Colors.darkening(Colors.getColor()), 0));
            postButton.setBackgroundDrawable(bg);
            postButton.setEnabled(false);
            postButton.setAlpha(0.5f);
        }

        LinearLayout parentContainer = (LinearLayout) findViewById(R.id.commentContainer);
        parentContainer.setBackgroundDrawable(Colors.getDiagonalGradient(Color.WHITE, Color.WHITE, ScreenUtils.dp(5)));

        cameraButton = (ImageView) findViewById(R.id.cameraButton);
        cameraButton.setOnClickListener(onClickListener);
    }

    public void setPostButtonText (String postButtonText) {
        if (postButton != null)
            postButton.setText(postButtonText);
    }

    /**
     * Clicks are dropped when no OnCommentBarListener is set.
     */
    protected View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (onCommentBarListener != null) {
                switch (v.getId()) {
                    case R.id.cameraButton:
                    case R.id.commentBottomBar:
                        onCommentBarListener.onUploadPhotoDialogShow();
                        break;
                    case R.id.sendButton:
                        onCommentBarListener.onSendTextComment(getComment(), attachedImage);
                        break;
                }
            }
        }
    };

    public void setOnCommentBarListener(CommentBar.OnCommentBarListener onCommentBarListener) {
        this.onCommentBarListener = onCommentBarListener;
    }

    public void setOnCommentEditListener(CommentBar.OnCommentEditListener onCommentEditListener) {
        this.commentEditListener = onCommentEditListener;
    }

    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // The listener is notified only when the text is longer than one character and the
            // caret is not at position 0.
            if (s.length() > 1) {
                if (commentText.getSelectionEnd() != 0) {
                    if (commentEditListener != null)
                        commentEditListener.beforeCommentSymbolAdded(s);
                }
            }
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // The character passed on is the one just before the caret, which is usually the one
            // just typed. For "ab" with the caret at 2 it passes 'b'. With the caret at 0 it
            // passes the first character, and when the text is empty it passes a space.
            if (s.length() > 0) {
                if (commentEditListener != null) {
                    char nextChar;
                    if (commentText.getSelectionEnd() > 0)
                        nextChar = s.charAt(commentText.getSelectionEnd() - 1);
                    else
                        nextChar = s.charAt(commentText.getSelectionEnd());

                    commentEditListener.onCommentSymbolAdded(s, nextChar);
                }
            } else {
                if (commentEditListener != null)
                    commentEditListener.onCommentSymbolAdded(s, ' ');
            }


        }

        @Override
        public void afterTextChanged(Editable s) {
            // For whitespace-only text with no attachment the button is disabled. The spans are
            // rebuilt after every edit.
            setActionButtonEnabled(s.toString().trim().length() > 0 || isAttachmentSelected());
            setInputTextStyle(s);
        }
    };

    public String getComment() {
        return commentText.getEditableText().toString();
    }

    /**
     * The attachment is removed before the text is cleared. The setText call then triggers
     * afterTextChanged with no attachment, which disables the send button.
     */
    public void clearCommentText() {
        attachmentContainer.removeAllViews();
        attachedImage = null;
        commentText.setText("");
    }

    public void showKeyboard(Activity activity) {
        commentText.requestFocus();
        commentText.showKeyboard(activity);
    }

    public EmojiconEditText getCommentText() {
        return commentText;
    }

    /**
     * The button is touched only when its state actually changes, and its opacity follows that
     * state.
     */
    public void setActionButtonEnabled(boolean enabled) {
        if (postButton != null) {
            if (enabled != postButton.isEnabled()) {
                postButton.setEnabled(enabled);
                postButton.setAlpha(enabled ? 1.0f : 0.5f);
            }
        }
    }

    public void setCameraButtonEnabled(boolean enabled) {
        if (!cameraButtonLocked && cameraButton != null) {
            if (enabled != cameraButton.isEnabled()) {
                cameraButton.setEnabled(enabled);
                cameraButton.setAlpha(enabled ? 1.0f : 0.5f);
            }
        }
    }

    /**
     * Every old color span is removed first, so text that no longer matches, such as an edited
     * mention, loses its color. All ForegroundColorSpans are removed, not only those this method
     * added.
     */
    private void setInputTextStyle(Editable text) {
        for (ForegroundColorSpan oldSpan : text.getSpans(0, text.length(), ForegroundColorSpan.class)) {
            text.removeSpan(oldSpan);
        }
        Matcher matcher = screenNamePattern.matcher(text);
        while (matcher.find()) {
            int startWordIndex = matcher.start();
            int stopWordIndex = matcher.end();
            ForegroundColorSpan foregroundSpan = new ForegroundColorSpan(Colors.getColor());
            text.setSpan(foregroundSpan, startWordIndex, stopWordIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        matcher = hashTagsPattern.matcher(text);
        while (matcher.find()) {
            int startWordIndex = matcher.start();
            int stopWordIndex = matcher.end();
            ForegroundColorSpan foregroundSpan = new ForegroundColorSpan(Colors.getColor());
            text.setSpan(foregroundSpan, startWordIndex, stopWordIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    public void setCameraButtonLocked(boolean flag) {
        cameraButtonLocked = flag;
    }

    public void addAttachment(String filepath) {
        if (attachmentContainer.getChildCount() > 0) {
            attachmentContainer.removeAllViews();
        }
        MediaAttachView view = new MediaAttachView(getContext());
        view.setImageViewSize(ScreenUtils.dp(50), ScreenUtils.dp(50));
        view.setmMaxHeight(ScreenUtils.dp(50));
        view.setmMaxWidth(ScreenUtils.dp(50));
        view.clearMargins();
        view.setImageScaleType(ImageView.ScaleType.CENTER_CROP);
        view.setDelegate(mDelegate);
        attachmentContainer.addView(view);
        attachmentContainer.setVisibility(VISIBLE);
        setActionButtonEnabled(true);
        if (Uri.parse(filepath).getScheme() == null) {
            view.displayImage("file://" + filepath);
        } else {
            view.displayImage(filepath);
        }

        attachedImage = filepath;
    }

    /**
     * Presence is judged by the thumbnail container's child count, not by attachedImage.
     */
    public boolean isAttachmentSelected() {
        return attachmentContainer != null && attachmentContainer.getChildCount() > 0;
    }

    private MediaAttachView.MediaAttachViewDelegate mDelegate = new MediaAttachView.MediaAttachViewDelegate() {
        @Override
        public void onLoadComplete(MediaAttachView view) {

        }

        @Override
        public void onDeleteButtonClick(MediaAttachView view) {
            view.clearUploadedImage();
            attachedImage = null;
            attachmentContainer.removeAllViews();
            attachmentContainer.setVisibility(GONE);
            // With the attachment gone, send stays enabled only if the comment text is not blank.
            setActionButtonEnabled(getComment().trim().length() > 0);
        }

        @Override
        public void onImageClick(MediaAttachView view) {

        }
    };
}
