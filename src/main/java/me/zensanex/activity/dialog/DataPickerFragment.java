/*
 * Wraps a DatePickerDialog in a DialogFragment. It opens on the Date passed in the "date"
 * argument, or on today, and hands the picked date to OnDataSetListener. The listener is kept only
 * in a field, not in the arguments. A flag set by the Cancel button stops onDateSet from
 * reporting, and show() skips showing while instance state is saved.
 */
package me.zensanex.activity.dialog;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.widget.DatePicker;

import java.util.Calendar;
import java.util.Date;

public class DataPickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {

    /**
     * Receives the picked date; it can be null, in which case picks are dropped.
     */
    private OnDataSetListener onDataSetListener;
    /**
     * True from onSaveInstanceState until onViewStateRestored, and show() does nothing while it is
     * set.
     */
    private boolean calledOnSave = false;
    private boolean isCanceled = false;

    public static DataPickerFragment newInstance(OnDataSetListener listener) {

        DataPickerFragment fragment = new DataPickerFragment();
        fragment.setOnDataSetListener(listener);

        return fragment;
    }
    public static DataPickerFragment newInstance(OnDataSetListener listener, Date date) {

        Bundle params = new Bundle();
        params.putSerializable("date", date);

        DataPickerFragment fragment = new DataPickerFragment();
        fragment.setOnDataSetListener(listener);
        fragment.setArguments(params);

        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        Bundle params = getArguments();
        Calendar c = Calendar.getInstance();

        // Without a "date" argument, the Calendar keeps the current date; a stored null also falls
        // back to now.
        if (params != null && params.containsKey("date")) {

			Date storedDate = (Date) params.getSerializable("date");

            if (storedDate != null) {

                c.setTime(storedDate);
            }
            else {

                c.setTime(new Date());
            }
        }

        int year = c.get(Calendar.YEAR);
        // Calendar months count from 0, as DatePickerDialog expects, so the value is passed on
        // unchanged.
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);


        final DatePickerDialog dialog = new DatePickerDialog(getActivity(), this, year, month, day);

        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

                isCanceled = true;
                dialog.cancel();
            }
        });

        // Cleared each time a dialog is built, so a cancel in one showing does not block picks in
        // a later one.
        isCanceled = false;

        return dialog;
    }
    public void onDateSet(DatePicker view, int year, int month, int day) {

        // Skipped after the Cancel button, which sets isCanceled before it cancels the dialog.
        if (!isCanceled) {

            final Calendar c = Calendar.getInstance();
            // Only the year, month and day are set, so the Date keeps the current time of day from
            // getInstance().
            c.set(year, month, day);

            if (onDataSetListener != null) {

                onDataSetListener.onDateSet(c.getTime());
            }
        }
    }

    public void setOnDataSetListener(OnDataSetListener onDataSetListener) {

        this.onDataSetListener = onDataSetListener;
    }

    public interface OnDataSetListener {

        public void onDateSet(Date date);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

        super.onSaveInstanceState(outState);

        calledOnSave = true;
    }
    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {

        super.onViewStateRestored(savedInstanceState);

        calledOnSave = false;
    }
    public void show(FragmentManager manager, String tag) {

        Fragment fragment = manager.findFragmentByTag(tag);

        if (fragment != null) {

            // Any fragment already under this tag is removed first, which keeps at most one such
            // picker under that tag.
            manager.beginTransaction().remove(fragment).addToBackStack(null).commitAllowingStateLoss();
        }

        if(!calledOnSave) {
            try {
                // An IllegalStateException from showing is ignored, so the picker just does not
                // appear.
                super.show(manager, tag);
            } catch (IllegalStateException ignored) {}
        }
    }
}
