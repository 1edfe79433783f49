/*
 * Shows one radio button per option value of a radio post filter inside a RadioGroup, so only one
 * button looks selected. A click clears checked on every option in the model, marks the clicked
 * one, and then notifies the shared change listener. The button that starts checked is restored
 * from the model while building.
 */
package me.zensanex.activity.admin.view.filters;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import me.zensanex.R;
import me.zensanex.api.post.filters.ZensanexPostFilterOptionValue;
import me.zensanex.api.post.filters.ZensanexPostFilterRadio;

public class AdminFilterRadioView extends RadioGroup {

    AdminFilterView.OnChangeListener onChangeListener;
    ZensanexPostFilterRadio postFilter;

    public AdminFilterRadioView(Context context) {
        super(context);
    }

    public AdminFilterRadioView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Only this constructor builds buttons; the framework constructors leave postFilter null.
     */
    public AdminFilterRadioView(Context context, final ZensanexPostFilterRadio postFilter, AdminFilterView.OnChangeListener onChange) {
        super(context);

        this.postFilter = postFilter;
        this.onChangeListener = onChange;

        initView();
    }

    public void initView() {
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        this.setLayoutParams(params);
        for(final ZensanexPostFilterOptionValue option : postFilter.getValues()) {
            final RadioButton button = new RadioButton(getContext());
            button.setText(option.getLabel());
            // Hides the platform radio circle; the right-hand compound drawable acts as the
            // indicator.
            button.setButtonDrawable(getResources().getDrawable(android.R.color.transparent));
            button.setTextColor(getResources().getColor(R.color.admin_filters_font_color));
            button.setLayoutParams(params);
            button.setBackgroundDrawable(getResources().getDrawable(R.drawable.admin_filter_top_border));
            button.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.admin_filter_radiobox, 0);
            int padding = (int) getResources().getDimension(R.dimen.dp_10);
            button.setPadding(padding, padding, padding, padding);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Unchecks every option first so the earlier choice is cleared in the model;
                    // otherwise two options could stay checked.
                    for(ZensanexPostFilterOptionValue optionValue : postFilter.getValues())
                        optionValue.setChecked(false);
                    // Clicking a RadioButton that is already checked leaves it checked, so this
                    // always marks the clicked option as true.
                    option.setChecked(button.isChecked());
                    if(onChangeListener != null)
                        onChangeListener.onChange();
                }
            });
            // The button must be added first: the group gives it an id when it is added, and
            // check() below uses that id.
            this.addView(button);

            // If several options arrive already checked, the last one wins, because each check()
            // call replaces the group's selection.
            if(option.isChecked())
                this.check(button.getId());
        }
    }
}
