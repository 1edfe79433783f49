/*
 * Holds the touch handler for the links in a message's text. The fragment attaches it to the text
 * view of each message row. On a down or up event it maps the touch point to a character offset
 * and looks for a clickable span there. If one is found, it either highlights the link on down or
 * reports a click or long press to the fragment's OnLinkListener on up.
 */
package me.zensanex.activity.communityold.message.view;

import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.TextView;

import me.zensanex.activity.communityold.message.fragment.MessageFragment;
import me.zensanex.api.community.ZensanexCommunityPostReplies;

/**
 * Only the nested touch class is in here; the outer class has no members of its own.
 */
public class MessageView {

    /**
     * Touch handler for a message's text. A tap on a link opens it; holding a link for the
     * long-press time opens the message's options instead, since the link keeps the touch from
     * the row's own long click. Touches elsewhere are left to the text view and the row.
     */
    public static class LinkMovementMethodOverride implements View.OnTouchListener {

        private MessageFragment.OnLinkListener onLinkListener;
        private ZensanexCommunityPostReplies message;

        public LinkMovementMethodOverride(MessageFragment.OnLinkListener onLinkListener,
                                          ZensanexCommunityPostReplies message) {
            this.onLinkListener = onLinkListener;
            this.message = message;
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // The listener must be set on a TextView, or this cast fails.
            TextView widget = (TextView) v;
            CharSequence text = widget.getText();
            if (text instanceof Spanned) {
                // A Spanned text that is not Spannable is copied so that a selection can be set;
                // the selection then lands on the copy.
                Spannable buffer = text instanceof Spannable ? (Spannable) text : new SpannableString(text);
                int action = event.getAction();
                // Move events and every other action skip the link lookup and fall through to
                // return false.
                if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_DOWN) {
                    // Touch point in layout coordinates: padding removed, scroll added.
                    int x = (int) event.getX() - widget.getTotalPaddingLeft() + widget.getScrollX();
                    int y = (int) event.getY() - widget.getTotalPaddingTop() + widget.getScrollY();
                    Layout layout = widget.getLayout();
                    int line = layout.getLineForVertical(y);
                    // The line is found from y, then the character offset on that line from x.
                    int off = layout.getOffsetForHorizontal(line, x);
                    // Only spans covering the exact character offset count, so a touch in the
                    // blank space after a link's line does not hit it.
                    ClickableSpan[] link = buffer.getSpans(off, off, ClickableSpan.class);
                    if (link.length != 0) {
                        if (action == MotionEvent.ACTION_UP) {
                            if (onLinkListener != null) {
                                // For example, with a 500 ms long-press timeout, a link held from
                                // down to up for 600 ms opens the message options, while 200 ms
                                // opens the link.
                                if (event.getEventTime() - event.getDownTime() >= ViewConfiguration.getLongPressTimeout()) {
                                    onLinkListener.onLongClick(message);
                                } else {
                                    // The first span found is taken to be a URLSpan for its URL.
                                    onLinkListener.onLinkClick(((URLSpan) link[0]).getURL());
                                }
                            }
                        } else {
                            // On down, selecting the link's whole range highlights it until the
                            // finger lifts.
                            Selection.setSelection(buffer, buffer.getSpanStart(link[0]), buffer.getSpanEnd(link[0]));
                        }
                        // Consuming both the down and the up on a link keeps the row's own click
                        // and long-click handlers from firing as well.
                        return true;
                    }
                }
            }
            // Returning false lets the text view and the row handle touches that miss a link.
            return false;
        }
    }
}
