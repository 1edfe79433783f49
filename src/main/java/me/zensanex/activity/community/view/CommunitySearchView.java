/*
 * Combines a text field and a cancel button into a search bar that reports to a single optional
 * delegate. Focus gain, every text change, the search or enter key and cancel taps each become a
 * delegate call, skipped while the delegate is null. The owner controls the cancel button through
 * setShowsCancelButton. Its visibility also serves as the canceled state that isCanceled reads.
 */
package me.zensanex.activity.community.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import me.zensanex.R;

public class CommunitySearchView extends LinearLayout implements View.OnFocusChangeListener, TextWatcher, View.OnClickListener, TextView.OnEditorActionListener {

    /**
     * Package-visible and read at each event, so it can be replaced at any time.
     */
    CommunitySearchViewDelegate delegate;

    EditText editText;
    Button cancelButton;

    //============================================================================================
    // Constructor
    //============================================================================================

    public CommunitySearchView(Context context) {
        super(context);

        LayoutInflater inflater = LayoutInflater.from(context);
        // Views are looked up only after inflation succeeds. The other methods use editText and
        // cancelButton as set here.
        if (inflater != null) {
            inflater.inflate(R.layout.community_search_view_layout, this);
            this.editText = (EditText) findViewById(R.id.inputField);
            // Asks the soft keyboard to show a search action in place of a plain enter key.
            this.editText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
            this.editText.setOnEditorActionListener(this);
            this.cancelButton = (Button) findViewById(R.id.cancelButton);
            // Starts hidden, so isCanceled returns true until setShowsCancelButton(true) is
            // called.
            this.cancelButton.setVisibility(GONE);
            this.cancelButton.setOnClickListener(this);
            this.editText.setOnFocusChangeListener(this);
            this.editText.addTextChangedListener(this);
        }

    }

    //============================================================================================
    // View.OnFocusChangeListener Impl
    //============================================================================================

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Only gaining focus is reported; losing focus sends no callback.
        if (delegate != null && hasFocus) {
            delegate.onSearchViewDidBeginEditing(this);
        }
    }

    //============================================================================================
    // TextWatcher Impl
    //============================================================================================

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // Nothing to do
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Fires for programmatic setText calls as well as typing, so the delegate sees the new
        // text in both cases.
        if (delegate != null)
            delegate.onSearchViewTextDidChange(this, s.toString());
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Nothing to do
    }

    //============================================================================================
    // Help
    //============================================================================================

    public void setDelegate(CommunitySearchViewDelegate delegate) {
        this.delegate = delegate;
    }

    //============================================================================================
    // Delegate
    //============================================================================================

    public interface CommunitySearchViewDelegate {
        void onSearchViewTextDidChange(CommunitySearchView searchView, String newText);

        void onSearchViewDidBeginEditing(CommunitySearchView searchView);

        void onSearchViewDidEndEditing(CommunitySearchView searchView);

        void onSearchViewSearchButtonClick(CommunitySearchView searchView);

        void onSearchViewCancelButtonClick(CommunitySearchView searchView);
    }

    //============================================================================================
    // View.OnClickListener Impl
    //============================================================================================

    @Override
    public void onClick(View v) {
        // Only the cancel button uses this listener, so other ids fall through with no effect.
        switch (v.getId()) {
            case R.id.cancelButton:
                if (delegate != null) {
                    delegate.onSearchViewCancelButtonClick(this);
                }
                break;
        }
    }

    //============================================================================================
    // TextView.OnEditorActionListener Impl
    //============================================================================================

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Search or enter key notifies the delegate
        if (event != null && (event.getKeyCode() == 84 || event.getKeyCode() == 66)) {
            // Only key events are handled, so an IME action delivered with a null event does not
            // reach the delegate.
            if (delegate != null) {
                delegate.onSearchViewSearchButtonClick(this);

            }
        }

        // Returning false lets the field go on with its default handling of the action.
        return false;
    }

    //============================================================================================
    // Help
    //============================================================================================

    public void setShowsCancelButton(boolean state) {
        // Hiding the button also takes focus from the field, so the next tap into it reports
        // begin-editing again.
        cancelButton.setVisibility(state ? VISIBLE : GONE);
        if (!state)
            editText.clearFocus();
    }

    public void hideKeyboard() {
        InputMethodManager in = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // HIDE_NOT_ALWAYS leaves a keyboard open if it was forced open.
        if (in != null)
            in.hideSoftInputFromWindow(editText.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    public boolean isCanceled() {
        // Canceled means the cancel button is hidden, not that the text is empty.
        return cancelButton.getVisibility() == GONE;
    }

    public void setText(CharSequence text) {
        editText.setText(text);
    }

    public CharSequence getText() {
        return editText.getText();
    }
}
