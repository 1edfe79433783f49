/*
 * Turns the form text input into a date field that cannot be typed into. Tapping or focusing it
 * opens a date picker dialog. The chosen date is shown formatted, and it is stored in the form
 * field as epoch milliseconds, which is also how an existing value is read back at construction.
 */
package me.zensanex.activity.login.views;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import java.util.Date;

import me.zensanex.activity.dialog.DataPickerFragment;
import me.zensanex.api.forms.Field;
import me.zensanex.core.Utils;

public class DatePickerView extends EditTextView implements DataPickerFragment.OnDataSetListener {

    DataPickerFragment dateDialog;

    public DatePickerView(Context context, Field field) {
        super(context, field);

        this.dateDialog = DataPickerFragment.newInstance(this);
        // A null key listener blocks typing, so the text only ever comes from the picker.
        this.setKeyListener(null);
        if (!Utils.isEmpty(field.getValue())) {
            // This runs after the superclass has bound the field, so onDateSet can write back to
            // it. The stored value must be a numeric millisecond string, or Long.valueOf throws
            // NumberFormatException.
            onDateSet(new Date(Long.valueOf(field.getValue())));
        }
    }

    @Override
    public void onClick(View v) {
        dateDialog.show(((FragmentActivity) getContext()).getSupportFragmentManager(), "datePicker");
    }

    @Override
    public void onDateSet(Date date) {
        this.setText(Utils.POST_DATE_SETTINGS.format(date));
        this.field.setValue(String.valueOf(date.getTime()));
    }

    @Override
    public void onFocusChange(View view, boolean b) {
        if (b) {
            dateDialog.show(((FragmentActivity) getContext()).getSupportFragmentManager(), "datePicker");
        }
    }
}
