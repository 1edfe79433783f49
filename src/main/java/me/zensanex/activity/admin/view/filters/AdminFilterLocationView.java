/*
 * Autocomplete text field for a text-autocomplete post filter, backed by a LocationDatasource that
 * is given both this view and the filter. Typing three or more characters cancels the current
 * lookup and starts a new one for the text; shorter input is ignored. Any lookup still running is
 * cancelled again when the view leaves the window.
 */
package me.zensanex.activity.admin.view.filters;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;

import me.zensanex.R;
import me.zensanex.activity.admin.adapter.LocationAutocompleteAdapter;
import me.zensanex.activity.admin.datasource.LocationDatasource;
import me.zensanex.api.post.filters.ZensanexPostFilterTextAutocomplete;

public class AdminFilterLocationView extends AutoCompleteTextView {

    protected ZensanexPostFilterTextAutocomplete filter;
    protected AdminFilterView.OnChangeListener onChangeListener;
    /**
     * Created for every instance, including ones built by the framework constructors, but only
     * linked to this view and the filter by initView.
     */
    protected LocationDatasource datasource = new LocationDatasource();
    protected LocationAutocompleteAdapter adapter;

    public AdminFilterLocationView(Context context) {
        super(context);
    }

    public AdminFilterLocationView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AdminFilterLocationView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Only this constructor runs initView, and the filter must be non-null because initView reads
     * its formatted value.
     */
    public AdminFilterLocationView(Context context, ZensanexPostFilterTextAutocomplete filterTextAutocomplete, AdminFilterView.OnChangeListener onChangeListener) {
        super(context);

        this.filter = filterTextAutocomplete;
        this.onChangeListener = onChangeListener;

        initView();
    }

    public void initView() {
        datasource.setAutocomplete(this);
        datasource.setFilter(filter);
        this.setTextColor(getResources().getColor(R.color.admin_filters_font_color));
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        this.setLayoutParams(params);
        this.setHint(R.string.select_your_location);
        // Pre-fills any value the filter already holds. The text is set before the watcher is
        // added, so this does not start a search.
        if(filter.getFormattedValue() != null) {
            this.setText(filter.getFormattedValue());
        }
        this.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
                // Threshold example: "ber" (3 characters) starts a search, but "be" (2) does not.
                if(charSequence.toString().length() > 2) {
                    // Cancels with false before each new lookup; the true variant is used only
                    // when the view is detached.
                    datasource.cancelLocationSearch(false);
                    datasource.onTextChange(getContext(), charSequence.toString());
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Cancels with true so no lookup keeps running for a view that is no longer shown.
        datasource.cancelLocationSearch(true);
    }
}
