/*
 * A search bar that switches between a collapsed tap target (searchButton) and an open text field
 * (searchEdit) with a cancel label. Tapping the collapsed button hides it, shows cancel, hides the
 * hash button, focuses the field and raises the keyboard. Cancel reverses this, clears the text
 * and hides the keyboard. Searches come from the search icon or the keyboard's search action, and
 * every edit is also forwarded. All of these go to one SearchViewListener field, which can be set
 * after construction because each callback checks it for null when it fires.
 */
package me.zensanex.activity.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import me.zensanex.R;
import me.zensanex.core.Colors;
import me.zensanex.core.Fonts;
import me.zensanex.core.ScreenUtils;
import me.zensanex.core.util.AppUtil;

public class SearchViewLayout extends RelativeLayout {

    /**
     * Unscaled value; getDefaultHeight passes it through ScreenUtils.dp on each call.
     */
    public static final int defaultHeight = 60;

    private RelativeLayout searchEdit;
    private RelativeLayout searchButton;
    private ImageView search;
    private ImageView icoSearchButton;
    private EditText searchText;
    private TextView textHint;
    private TextView cancel;
    private ImageButton hashButton;
    /**
     * Gates every change setVisibilityHash makes. Only the boolean constructor sets it before
     * init, so the other constructors leave it false and init does not make the hash button
     * visible.
     */
    private boolean showHashButton = false;

    public SearchViewLayout(Context context) {
        super(context);

        init(context);
    }

    public SearchViewLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        init(context);
    }

    public SearchViewLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        init(context);
    }

    public SearchViewLayout(Context context, boolean showHashButton) {
        super(context);

        // Assigned before init because init reads the flag to decide whether to show the hash
        // button.
        this.showHashButton = showHashButton;
        init(context);
    }

    private void init(final Context context) {
        final LayoutInflater layoutInflater = LayoutInflater.from(context);

        if (layoutInflater != null) {
            // With this as root, the inflated views are attached directly to this layout, so the
            // findViewById calls below can find them.
            layoutInflater.inflate(R.layout.search_view_layout, this);
        }

        searchEdit = (RelativeLayout) findViewById(R.id.searchEdit);
        searchEdit.setBackgroundDrawable(Colors.getRounRect(ScreenUtils.dp(5), Color.WHITE, 0, 0));
        search = (ImageView) searchEdit.findViewById(R.id.search);
        searchText = (EditText) searchEdit.findViewById(R.id.searchText);
        searchText.setTypeface(Fonts.helveticaNeue);
        cancel = (TextView) findViewById(R.id.cancel);
        cancel.setTypeface(Fonts.helveticaNeue);
        searchButton = (RelativeLayout) findViewById(R.id.searchButton);
        searchButton.setBackgroundDrawable(Colors.getRounRect(ScreenUtils.dp(5), Color.WHITE, 0, 0));
        icoSearchButton = (ImageView) searchButton.findViewById(R.id.ico_search_button);
        textHint = (TextView) searchButton.findViewById(R.id.text_hint);
        textHint.setTypeface(Fonts.helveticaNeue);

        hashButton = (ImageButton) findViewById(R.id.hashButton);
        // The corner radius here is 5 raw pixels, unlike the ScreenUtils.dp(5) radius used on the
        // two containers above.
        final GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(Colors.getColor());
        drawable.setCornerRadius(5);
        // setBackground exists only from API 16, so older versions fall back to
        // setBackgroundDrawable.
        if (!AppUtil.hasJellyBean()) {
            hashButton.setBackgroundDrawable(drawable);
        } else {
            hashButton.setBackground(drawable);
        }

        if (showHashButton) {
            hashButton.setVisibility(VISIBLE);
        }

        // Restores the collapsed state. Clearing the text fires textChangeListener, so the
        // listener gets onTextChange("") before onCancel, unless disableEditTextListener was
        // called.
        cancel.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                searchButton.setVisibility(VISIBLE);
                cancel.setVisibility(GONE);
                setVisibilityHash(true);
                searchText.setText("");
                searchEdit.clearFocus();
                final InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(searchText.getWindowToken(), 0);

                if (searchViewListener != null) {
                    searchViewListener.onCancel();
                }
            }

        });

        // Opens the search state. onOpen fires before the field takes focus and the keyboard is
        // requested.
        searchButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                searchButton.setVisibility(GONE);
                cancel.setVisibility(VISIBLE);
                setVisibilityHash(false);

                if (searchViewListener != null) {
                    searchViewListener.onOpen();
                }

                searchText.requestFocus();

                final InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                // SHOW_IMPLICIT makes this a non-forced request, which the system may decline.
                imm.showSoftInput(searchText, InputMethodManager.SHOW_IMPLICIT);
            }

        });

        // Sends the current text as it stands, including an empty string, and leaves the keyboard
        // open.
        search.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (searchViewListener != null) {
                    searchViewListener.onSearch(searchText.getText().toString());
                }
            }

        });
        searchText.addTextChangedListener(textChangeListener);
        searchText.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean consumed = false;

                // Only the search action is consumed. Returning false for other actions leaves
                // them to the default handling. The keyboard is hidden before onSearch runs.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    final InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(searchText.getWindowToken(), 0);
                    if (searchViewListener != null) {
                        searchViewListener.onSearch(searchText.getText().toString());
                    }

                    consumed = true;
                }

                return consumed;
            }

        });
    }

    /**
     * Holds a single listener; setting another replaces it, and null turns all callbacks off.
     */
    private SearchViewListener searchViewListener;

    public void setOnSearchViewListener(SearchViewListener searchViewListener) {
        this.searchViewListener = searchViewListener;
    }

    /**
     * Writes the same textHint view as setSearchHint, so the two have the same effect.
     */
    public void setButtonText(String text) {
        textHint.setText(text);
    }

    public int getDefaultHeight() {
        return ScreenUtils.dp(defaultHeight);
    }

    /**
     * After this, edits no longer reach onTextChange, including the ones made by cancel,
     * setSearchText and emptySearchText. No method in this class adds the watcher back.
     */
    public void disableEditTextListener() {
        searchText.removeTextChangedListener(textChangeListener);
    }

    private void setVisibilityHash(boolean show) {
        // Does nothing at all while showHashButton is false, for hiding as well as showing.
        if (hashButton != null && showHashButton) {
            if (show) {
                hashButton.setVisibility(VISIBLE);
            } else {
                hashButton.setVisibility(GONE);
            }
        }
    }

    public void setOnHashClickListener(OnClickListener listener) {
        if (hashButton != null && listener != null) {
            hashButton.setOnClickListener(listener);
        }
    }

    /**
     * When turning off, the button is hidden first while the flag is still true, since
     * setVisibilityHash ignores calls once it is false. For example, show=false hides the button,
     * clears the flag, and the second call is then a no-op. When turning on, the button becomes
     * visible even if the search state is open.
     */
    public void setShowHashButton(boolean show) {
        if (!show) {
            setVisibilityHash(false);
        }
        this.showHashButton = show;
        setVisibilityHash(show);
    }

    public void setSearchHint(String searchHint) {
        textHint.setText(searchHint);
    }

    /**
     * Setting the text fires onTextChange, and the cursor moves to the end. performClick then runs
     * the open handler as if tapped: onOpen, focus and the keyboard request.
     */
    public void setSearchText(String text) {
        searchText.setText(text);
        searchText.setSelection(searchText.getText().length());
        searchButton.performClick();
    }

    /**
     * Clears the field without changing the open or collapsed state or hiding the keyboard,
     * leaving the cursor at 0.
     */
    public void emptySearchText() {
        searchText.setText("");
        searchText.setSelection(searchText.getText().length());
    }

    public ImageButton getHashButton() {
        return hashButton;
    }

    /**
     * Passes the whole current text, not the changed range. For example, typing "c" after "ab"
     * delivers "abc".
     */
    private TextWatcher textChangeListener = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (searchViewListener != null) {
                searchViewListener.onTextChange(String.valueOf(s));
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
        }

    };

    public interface SearchViewListener {
        void onTextChange(String text);

        void onCancel();

        void onOpen();

        void onSearch(String text);
    }
}
