/*
 * Renders one checkbox for each option value of a checkbox post filter, stacked vertically. Each
 * click copies the checkbox's new state into its option object, so the filter model holds the
 * selection. It then tells the shared change listener so the owner can react. Any number of
 * options may be checked at once.
 */
package me.zensanex.activity.admin.view.filters;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import me.zensanex.R;
import me.zensanex.api.post.filters.ZensanexPostFilterCheckbox;
import me.zensanex.api.post.filters.ZensanexPostFilterOptionValue;

public class AdminFilterCheckBoxView extends LinearLayout {

    /**
     * Notified after every toggle and may be null; toggles still update the model without it.
     */
    private AdminFilterView.OnChangeListener onChangeListener;
    private ZensanexPostFilterCheckbox postFilter;

    public AdminFilterCheckBoxView(Context context) {
        super(context);
    }

    public AdminFilterCheckBoxView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Only this constructor builds the checkboxes. The two framework constructors leave postFilter
     * null and the layout empty, so initView must not be called on them.
     */
    public AdminFilterCheckBoxView(Context context, final ZensanexPostFilterCheckbox postFilter, AdminFilterView.OnChangeListener onChangeListener) {
        super(context);
        this.postFilter = postFilter;
        this.onChangeListener = onChangeListener;
        initView();
    }

    public void initView() {
        this.setOrientation(LinearLayout.VERTICAL);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        this.setLayoutParams(params);
        // The same params instance is reused for the container and every child. An empty value
        // list gives an empty layout.
        for(final ZensanexPostFilterOptionValue option : postFilter.getValues()) {
            final CheckBox button = new CheckBox(getContext());
            button.setText(option.getLabel());
            // A transparent button drawable hides the platform check mark; the right-hand compound
            // drawable set below is the indicator instead.
            button.setButtonDrawable(getResources().getDrawable(android.R.color.transparent));
            button.setTextColor(getResources().getColor(R.color.admin_filters_font_color));
            button.setLayoutParams(params);
            button.setBackgroundDrawable(getResources().getDrawable(R.drawable.admin_filter_top_border));
            button.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.poll_question_checkbox, 0);
            int padding = (int) getResources().getDimension(R.dimen.dp_10);
            button.setPadding(padding, padding, padding, padding);
            // The starting state is read from the model, so an earlier choice shows as restored.
            button.setChecked(option.isChecked());
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // By the time onClick runs the CheckBox has already toggled, so isChecked
                    // returns the new state.
                    option.setChecked(button.isChecked());
                    if(onChangeListener != null)
                        onChangeListener.onChange();
                }
            });
            this.addView(button);
        }
    }

}
