/*
 * A comment input bar with a growing text field, a send button and a camera button, all inflated
 * from a layout that subclasses can swap through getLayoutId. One TextWatcher drives most of the
 * behaviour. On each edit it resizes the field by line count, reports the character at the cursor
 * to an edit listener, and toggles the buttons so that send is active only with non-blank text and
 * camera only with empty text. It also recolours @names and #tags. Clicks on the camera, on the
 * bottom bar or on send are routed to a single OnCommentBarListener.
 */
package me.zensanex.activity.feed.detail;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rockerhieu.emojicon.EmojiconEditText;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import me.zensanex.R;
import me.zensanex.core.Colors;
import me.zensanex.core.Fonts;
import me.zensanex.core.ScreenUtils;

@Deprecated
public class CommentBar extends RelativeLayout {
    /**
     * Cap on visible lines; initializeHeight multiplies it by the field's line height to get the
     * height limit.
     */
    private static final int MAX_LINE_AMOUNT = 8;

    protected RelativeLayout commentBottomBar;

    protected EmojiconEditText commentText;

    protected TextView postButton;

    protected ImageView cameraButton;
    /**
     * While true, setCameraButtonEnabled does nothing, so the camera button keeps whatever state
     * it had when the lock was set.
     */
    private boolean cameraButtonLocked = false;

    protected OnCommentBarListener onCommentBarListener;
    protected OnCommentEditListener commentEditListener;

    /**
     * Height limit in pixels, set by initializeHeight and used to clamp the growing field in
     * onTextChanged.
     */
    private int containerHeight;

    Pattern screenNamePattern = Pattern.compile("(@[\\p{L}\\S]{0,}+)");
    Pattern hashTagsPattern = Pattern.compile("(#[\\p{L}\\S]{0,}+)");

    /**
     * Shared by the camera button, the send button and, in subclasses, the bottom bar; every click
     * is ignored while no OnCommentBarListener is set.
     */
    protected OnClickListener onClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (onCommentBarListener != null) {
                switch (v.getId()) {
                    case R.id.commentBottomBar:
                    case R.id.cameraButton:
                        onCommentBarListener.onUploadPhotoDialogShow();
                        break;
                    case R.id.sendButton:
                        // Blank or whitespace-only input never reaches the listener, but non-blank
                        // text is passed untrimmed, and the address argument is always null.
                        if (!commentText.getEditableText().toString().trim()
                                .isEmpty()) {
                            onCommentBarListener.onSendTextComment(
                                    getComment(), null);
                        }
                        break;
                }
            }
        }
    };

    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
            // Fires only when the text is longer than one character and the cursor is not at
            // position 0.
            if (s.length() > 1 && commentText.getSelectionEnd() != 0
                    && commentEditListener != null) {
                commentEditListener.beforeCommentSymbolAdded(s);
            }
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            int h;
            int lines = commentText.getLineCount();
            // Resizing happens only when the line count changed, and never for zero lines. Each
            // line beyond the first adds one text size to the base bar height; for example, a 48px
            // base with 30px text and 3 lines gives 48 + 60 = 108.
            if (lineCount != lines && lines > 0) {
                h = (int) getContext().getResources().getDimension(
                        R.dimen.feed_detail_comment_bar_height)
                        + (int) (commentText.getTextSize() * (lines - 1));
                // Clamp so the field never grows past MAX_LINE_AMOUNT lines' worth of height.
                h = h >= containerHeight ? containerHeight : h;
                commentText.getLayoutParams().height = h;
                commentText.requestLayout();
                getLayoutParams().height = h;
            }
            lineCount = lines;

            if (s.length() > 0) {
                if (commentEditListener != null) {
                    // Reports the character just before the cursor, for example '@' after typing
                    // "hi @". With the cursor at 0 it falls back to the first character.
                    char c = commentText.getSelectionEnd() > 0 ? s
                            .charAt(commentText.getSelectionEnd() - 1) : s
                            .charAt(commentText.getSelectionEnd());
                    commentEditListener.onCommentSymbolAdded(s, c);
                }
            } else {
                if (commentEditListener != null) {
                    // Emptied text is reported with a space as the symbol, so the listener still
                    // gets a call when everything is deleted.
                    commentEditListener.onCommentSymbolAdded(s, ' ');
                }
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Send and camera are mutually exclusive: any non-blank text enables send and disables
            // camera, and clearing the text does the reverse.
            setActionButtonEnabled(s.toString().trim().length() > 0);
            setCameraButtonEnabled(s.toString().trim().length() == 0);
            // Colour spans are rebuilt on every edit.
            setInputTextStyle(s);
        }
    };
    /**
     * Line count seen on the previous edit; onTextChanged compares against it to skip resizing
     * when nothing wrapped or unwrapped.
     */
    private int lineCount;

    public void setPostButtonText(String postButtonText) {
        if (postButton != null) {
            postButton.setText(postButtonText);
        }
    }

    public interface OnCommentBarListener {
        public void onUploadPhotoDialogShow();

        public void onSendTextComment(String text, String address);
    }

    public interface OnCommentEditListener {
        public void beforeCommentSymbolAdded(CharSequence s);

        public void onCommentSymbolAdded(CharSequence s, char symbol);
    }

    public CommentBar(Context context) {
        super(context);
        init(context);
    }

    public CommentBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * Called from both constructors. Because getLayoutId is overridable, a subclass's layout is
     * the one inflated here.
     */
    protected void init(Context context) {
        lineCount = 0;
        LayoutInflater inflater = LayoutInflater.from(context);
        if (context != null) {
            inflater.inflate(getLayoutId(), this, true);
            commentBottomBar = (RelativeLayout) findViewById(R.id.commentBottomBar);
            cameraButton = (ImageView) findViewById(R.id.cameraButton);
            cameraButton.setOnClickListener(onClickListener);

            commentText = (EmojiconEditText) findViewById(R.id.commentText);
            commentText.setTypeface(Fonts.helveticaNeueLight);
            commentText.addTextChangedListener(textWatcher);
            commentText.setBackgroundDrawable(Colors.getDiagonalGradient(
                    Color.WHITE, Color.WHITE, ScreenUtils.dp(5)));
            commentText.requestFocus();

            postButton = (TextView) findViewById(R.id.sendButton);

            // The send button is optional in the inflated layout, so every use of postButton is
            // null-checked.
            if (postButton != null) {
                postButton.setOnClickListener(onClickListener);
                postButton.setTypeface(Fonts.helveticaNeue);
                Drawable bg = Colors.getStateDrawable(Colors.getRounRect(ScreenUtils.dp(5), Colors.getColor(), Colors.getColor(), 0),
                        Colors.getRounRect(ScreenUtils.dp(5), Colors.darkening(Colors.getColor()), Colors.darkening(Colors.getColor()), 0));
                postButton.setBackgroundDrawable(bg);
                // Starts disabled and dimmed to match the empty field; afterTextChanged enables it
                // once text appears.
                postButton.setEnabled(false);
                postButton.setAlpha(0.5f);
            }

            // Must run after commentText is looked up, since the limit comes from its line height.
            initializeHeight();
        }
    }

    public int getLayoutId() {
        return R.layout.post_detail_comment_bar;
    }

    private void initializeHeight() {
        containerHeight = commentText.getLineHeight() * MAX_LINE_AMOUNT;
        commentText.setMaxHeight(containerHeight);
    }

    public void setOnCommentBarListener(OnCommentBarListener onCommentBarListener) {
        this.onCommentBarListener = onCommentBarListener;
    }

    public void setOnCommentEditListener(
            OnCommentEditListener onCommentEditListener) {
        this.commentEditListener = onCommentEditListener;
    }

    public String getComment() {
        return commentText.getEditableText().toString();
    }


    public void clearCommentText() {
        commentText.setText("");
        // Only the bar's height is reset to the base dimension here; the text field's height is
        // adjusted by the watcher reacting to the emptied text.
        getLayoutParams().height = (int) getContext().getResources().getDimension(R.dimen.feed_detail_comment_bar_height);
    }

    public void showKeyboard(Activity activity) {
        commentText.requestFocus();
        commentText.showKeyboard(activity);
    }

    public EmojiconEditText getCommentText() {
        return commentText;
    }

    public void setActionButtonEnabled(boolean enabled) {
        // Updates only on an actual state change. The alpha mirrors the state: half transparent
        // when disabled.
        if (postButton != null && enabled != postButton.isEnabled()) {
            postButton.setEnabled(enabled);
            postButton.setAlpha(enabled ? 1f : 0.5f);
        }
    }

    public void setCameraButtonEnabled(boolean enabled) {
        // A locked camera button, or a layout without one, ignores this call.
        if (!cameraButtonLocked && cameraButton != null && enabled != cameraButton.isEnabled()) {
            cameraButton.setEnabled(enabled);
            cameraButton.setAlpha(enabled ? 1f : 0.5f);
        }
    }

    private void setInputTextStyle(Editable text) {
        // Old colour spans are cleared first, so a tag that is edited into plain text loses its
        // colour.
        for (ForegroundColorSpan span : text.getSpans(0, text.length(),
                ForegroundColorSpan.class)) {
            text.removeSpan(span);
        }
        // Both patterns run over the whole text and each match gets its own span in the theme
        // colour.
        Matcher m = screenNamePattern.matcher(text);
        while (m.find()) {
            int s = m.start();
            int e = m.end();
            text.setSpan(new ForegroundColorSpan(Colors.getColor()), s, e,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        m = hashTagsPattern.matcher(text);
        while (m.find()) {
            int s = m.start();
            int e = m.end();
            text.setSpan(new ForegroundColorSpan(Colors.getColor()), s, e,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    /**
     * Lets callers pin the camera button's current state regardless of text changes.
     */
    public void setCameraButtonLocked(boolean locked) {
        this.cameraButtonLocked = locked;
    }
}
