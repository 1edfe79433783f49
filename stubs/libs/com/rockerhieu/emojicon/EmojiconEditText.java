// Stand-in for the emojicon library's com.rockerhieu.emojicon.EmojiconEditText: a plain EditText
// (emoji drawn by the system font) that shows and hides the soft keyboard and knows whether it
// asked for it.
package com.rockerhieu.emojicon;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class EmojiconEditText extends EditText {

    private boolean keyboardShown;

    public EmojiconEditText(Context context) {
        super(context);
    }

    public EmojiconEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** True after showKeyboard or once the field took focus, until hideKeyboard or focus loss. */
    public boolean isShownKeyboard() {
        return keyboardShown;
    }

    public void showKeyboard(Activity activity) {
        requestFocus();
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(this, InputMethodManager.SHOW_IMPLICIT);
        keyboardShown = true;
    }

    public void hideKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getWindowToken(), 0);
        keyboardShown = false;
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        keyboardShown = focused;
    }
}
