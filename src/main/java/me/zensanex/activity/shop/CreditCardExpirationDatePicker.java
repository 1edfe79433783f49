/*
 * Builds a dialog with two NumberPicker wheels, one per select field, whose values are indices
 * into the fields' options. The fields travel in the fragment arguments and are read back in
 * onCreate for onCreateDialog to bind. On OK, each field that has options gets its wheel's index
 * and is reported to the target, month first, so the listener runs once per field. Cancel changes
 * nothing.
 */
package me.zensanex.activity.shop;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.NumberPicker;

import java.util.List;

import me.zensanex.R;
import me.zensanex.api.forms.SelectField;
import me.zensanex.api.forms.SelectFieldValue;

/**
 * Picks a card's expiry month and year together, from the options of the form's month and year
 * select fields. OK selects both and reports each field to the target fragment, as
 * SelectorDialogFragment does for a single field.
 */
public class CreditCardExpirationDatePicker extends DialogFragment {

    public static final String TAG = CreditCardExpirationDatePicker.class.getSimpleName();

    private SelectField monthField;
    private SelectField yearField;

    public static CreditCardExpirationDatePicker newInstance(SelectField monthField, SelectField yearField,
                                                             NewFormFragment selectionListener) {
        CreditCardExpirationDatePicker fragment = new CreditCardExpirationDatePicker();
        // The form fragment becomes the target so that select can report to it; request code 0 is
        // not read here.
        fragment.setTargetFragment(selectionListener, 0);
        Bundle args = new Bundle();
        // Stored as Serializable arguments so they are available again when the framework
        // recreates the dialog.
        args.putSerializable("month", monthField);
        args.putSerializable("year", yearField);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            monthField = (SelectField) args.getSerializable("month");
            yearField = (SelectField) args.getSerializable("year");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.credit_card_expiration_picker, null);
        final NumberPicker monthPicker = (NumberPicker) view.findViewById(R.id.monthPicker);
        final NumberPicker yearPicker = (NumberPicker) view.findViewById(R.id.yearPicker);
        bindPicker(monthPicker, monthField);
        bindPicker(yearPicker, yearField);

        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.month_year_hint)
                .setView(view)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Clearing focus commits a value typed into a wheel.
                        monthPicker.clearFocus();
                        yearPicker.clearFocus();
                        // getValue is an option index, since bindPicker maps index i to the label
                        // of option i; a disabled wheel reports 0, which select skips for an empty
                        // field.
                        select(monthField, monthPicker.getValue());
                        select(yearField, yearPicker.getValue());
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .create();
    }

    /**
     * Shows the field's option labels; the wheel starts on the selected option, or the first one.
     */
    private void bindPicker(NumberPicker picker, SelectField field) {
        // A null field, or one without options, gets a disabled wheel with no labels.
        List<SelectFieldValue> values = field != null ? field.getValues() : null;
        if (values == null || values.isEmpty()) {
            picker.setEnabled(false);
            return;
        }
        String[] labels = new String[values.size()];
        for (int i = 0; i < labels.length; i++) {
            labels[i] = values.get(i).getLabel();
        }
        picker.setMinValue(0);
        // For example, twelve month options give a range of 0 to 11, matching the labels array one
        // to one.
        picker.setMaxValue(labels.length - 1);
        picker.setDisplayedValues(labels);
        // Wrapping is off so the wheel stops at the first and last option instead of cycling.
        picker.setWrapSelectorWheel(false);
        // A negative selected position is raised to 0, starting the wheel on the first option.
        picker.setValue(Math.max(field.getSelectedValuePosition(), 0));
    }

    private void select(SelectField field, int position) {
        // Fields with no options are skipped, so nothing is set or reported for a disabled wheel.
        if (field == null || field.getValues() == null || field.getValues().isEmpty()) {
            return;
        }
        field.setSelectedValue(position);
        Fragment target = getTargetFragment();
        // The target is told only if it implements
        // SelectorDialogFragment.SelectionCompleteListener; otherwise the field is changed without
        // notice.
        if (target instanceof SelectorDialogFragment.SelectionCompleteListener) {
            ((SelectorDialogFragment.SelectionCompleteListener) target).onSelectionComplete(field);
        }
    }
}
