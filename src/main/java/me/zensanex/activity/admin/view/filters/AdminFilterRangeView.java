/*
 * Two numeric text fields for the lower and upper bounds of a range post filter. Construction
 * inflates the fields, then createFilter fills them from the range and attaches watchers. Each
 * edit parses the text and writes it to the range. If the text is not a whole number, it falls
 * back to the initial bound and shows a toast. After each edit it fires the shared change
 * listener. Both fields are capped at the digit count of the initial upper bound.
 */
package me.zensanex.activity.admin.view.filters;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import me.zensanex.R;
import me.zensanex.api.post.filters.ZensanexPostFilterRange;

public class AdminFilterRangeView extends LinearLayout {

    private ZensanexPostFilterRange range;
    private AdminFilterView.OnChangeListener onChangeListener;

    private EditText from;
    private EditText to;

    /**
     * Calls the single-argument constructor first so the fields exist before createFilter fills
     * them.
     */
    public AdminFilterRangeView(Context context, ZensanexPostFilterRange range, AdminFilterView.OnChangeListener onChangeListener) {
        this(context);
        this.range = range;
        this.onChangeListener = onChangeListener;
        createFilter();
    }

    /**
     * The framework constructors inflate the fields but never call createFilter, so no values or
     * watchers are set.
     */
    public AdminFilterRangeView(Context context) {
        super(context);
        initView();
    }

    public AdminFilterRangeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.admin_filter_range_layout, this, true);

        from = (EditText) findViewById(R.id.from);
        to = (EditText) findViewById(R.id.to);
        from.setTextColor(getResources().getColor(R.color.admin_filters_font_color));
        to.setTextColor(getResources().getColor(R.color.admin_filters_font_color));
    }

    public void createFilter() {
        if(range != null) {
            // Shows the current lower value; for example, initial 18 with value 25 shows "25", and
            // value 18 shows "18".
            if(range.getFromInitial() != range.getFromValue()) {
                from.setText(String.valueOf(range.getFromValue()));
            } else {
                from.setText(String.valueOf(range.getFromInitial()));
            }

            if(range.getToInitial() != range.getToValue()) {
                to.setText(String.valueOf(range.getToValue()));
            } else {
                to.setText(String.valueOf(range.getToInitial()));
            }

            // Length cap example: an initial upper bound of 100 gives 3 characters, so neither
            // field accepts 1000.
            int maxLength = String.valueOf(range.getToInitial()).length();

            from.setFilters(new InputFilter[] { new InputFilter.LengthFilter(maxLength) });
            to.setFilters(new InputFilter[] { new InputFilter.LengthFilter(maxLength) });

            // Watchers are attached after setText, so filling the fields neither writes back to
            // the range nor fires the listener.
            to.addTextChangedListener(textWatcherTo);
            from.addTextChangedListener(textWatcherFrom);
        }
    }

    /**
     * As a field initializer this is assigned before any constructor body runs, so it is already
     * non-null when createFilter attaches it.
     */
    private TextWatcher textWatcherFrom = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            try {
                // Parses on every edit. Clearing the field gives "", which throws, so the range
                // falls back to its initial lower bound and a toast appears, while the field
                // itself stays empty.
                range.setFromValue(Integer.valueOf(editable.toString()));
            } catch(NumberFormatException exception) {
                range.setFromValue(range.getFromInitial());
                Toast.makeText(getContext(), getContext().getString(R.string.invalid_value), Toast.LENGTH_SHORT).show();
            }
            // Fires even after a parse failure, because the range was reset to its initial bound.
            if(onChangeListener != null)
                onChangeListener.onChange();
        }
    };

    private TextWatcher textWatcherTo = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            try {
                // Same parse-or-reset rule, applied to the upper bound; for example, an empty
                // field resets the range to getToInitial().
                range.setToValue(Integer.valueOf(editable.toString()));
            } catch(NumberFormatException exception) {
                range.setToValue(range.getToInitial());
                Toast.makeText(getContext(), getContext().getString(R.string.invalid_value), Toast.LENGTH_SHORT).show();
            }
            if(onChangeListener != null)
                onChangeListener.onChange();
        }
    };
}
