/*
 * Drop-down list popup that shows username or hashtag suggestions across the full width. setData
 * picks an adapter by mode for a non-empty list and shows the popup if it is hidden. show tells an
 * optional listener, removes list dividers and sizes the list to the popup height before the popup
 * appears.
 */
package me.zensanex.activity.views.suggestion;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListPopupWindow;

import java.util.List;

import me.zensanex.R;

public class SuggestionsPopup extends ListPopupWindow {
    public static final int SUGGEST_USERNAMES = 2;
    public static final int SUGGEST_HASHTAGS = 1;
    private Context context;
    /**
     * Last mode accepted by setData; the switch in show has only a default branch, so every mode
     * is shown the same way.
     */
    private int currentMode = 0;
    private OnPopupShownListener listener;

    public SuggestionsPopup(Context context) {
        super(context, null, 0, 0);
        this.context = context;
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setBackgroundDrawable(context.getResources().getDrawable(R.drawable.suggestion_background));
        setInputMethodMode(INPUT_METHOD_NEEDED);
    }

    public void setData(Object data, int mode) {
        // Anything other than a non-empty List is ignored, leaving the adapter, mode and
        // visibility as they were; an unknown mode still records the mode and shows the popup with
        // the old adapter.
        if (data instanceof List && ((List) data).size() > 0) {
            currentMode = mode;
            if (mode == SUGGEST_USERNAMES) {
                setAdapter(new SuggestUsersAdapter(this.context, (List) data));
            } else if (mode == SUGGEST_HASHTAGS) {
                setAdapter(new SuggestHashtagAdapter(this.context, (List) data));
            }
            if (!isShowing()) {
                show();
            }
        }
    }

    public void show() {
        // The listener is told before the popup is displayed.
        if (listener != null) {
            listener.onPopupShown();
        }

        switch (currentMode) {
            default:
                // ListPopupWindow builds its list during show, so before the first show there is
                // no list and the divider and size changes are skipped.
                if (getListView() != null) {
                    getListView().setDividerHeight(0);
                    ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, getHeight());
                    getListView().setLayoutParams(new FrameLayout.LayoutParams(params));
                }
                super.show();
                return;
        }
    }

    public void setListener(OnPopupShownListener listener) {
        this.listener = listener;
    }

    public interface OnPopupShownListener {
        void onPopupShown();
    }
}
