/*
 * Estimates the soft keyboard's height on every measure pass and reports it to an optional
 * listener before the normal RelativeLayout measurement runs. The estimate is the root view height
 * minus the status bar, less the height of the visible window frame.
 */
package me.zensanex.activity.views;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import me.zensanex.core.ScreenUtils;

public class SizeNotifierRelativeLayout extends RelativeLayout {

    private OnSoftKeyboardListener onSoftKeyboardListener;
    /**
     * Reused on each measure pass to receive the visible frame, instead of allocating a new Rect.
     */
    private Rect rect = new Rect();

    public SizeNotifierRelativeLayout(Context context) {
        super(context);
    }

    public SizeNotifierRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SizeNotifierRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setOnSoftKeyboardListener(OnSoftKeyboardListener onSoftKeyboardListener) {
        this.onSoftKeyboardListener = onSoftKeyboardListener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int proposedheight = View.MeasureSpec.getSize(heightMeasureSpec);
        final int actualHeight = getHeight();
        int keyboardHeight = 0;

        // Height is estimated only when the view is shorter than the screen or taller than the
        // proposed height; otherwise 0 is reported. For example, root 1920 minus status bar 72
        // gives 1848, and a visible frame from 72 to 1100 spans 1028, so keyboardHeight is 820.
        if (actualHeight < ScreenUtils.getScreenHeight() || actualHeight > proposedheight) {
            final int usableViewHeight = getRootView().getHeight() - ScreenUtils.getStatusBarHeight();
            getWindowVisibleDisplayFrame(rect);
            keyboardHeight = usableViewHeight - (rect.bottom - rect.top);
        }

        // Fires on every measure, including repeated or zero values.
        if (onSoftKeyboardListener != null) {
            onSoftKeyboardListener.onSizeChanged(keyboardHeight);
        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public interface OnSoftKeyboardListener {
        void onSizeChanged(int keyboardHeight);
    }
}
