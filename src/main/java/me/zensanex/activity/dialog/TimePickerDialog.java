package me.zensanex.activity.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import me.zensanex.R;

/**
 * Dialog around a {@link TimePicker} countdown. OK reports the chosen hours, minutes and seconds to
 * the listener; Cancel reports nothing.
 */
public class TimePickerDialog extends AlertDialog implements DialogInterface.OnClickListener {

    private final OnTimeSetListener listener;
    private final TimePicker timePicker;

    public TimePickerDialog(Context context, OnTimeSetListener listener, int hour, int minute, int second,
                            boolean is24HourView) {
        super(context);
        this.listener = listener;

        timePicker = new TimePicker(context);
        timePicker.setIs24HourView(is24HourView);
        timePicker.setTime(hour, minute, second);
        setView(timePicker);

        setButton(BUTTON_POSITIVE, context.getString(R.string.ok), this);
        setButton(BUTTON_NEGATIVE, context.getString(R.string.cancel), (OnClickListener) null);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (which == BUTTON_POSITIVE && listener != null) {
            // Clearing focus commits a value typed into a wheel before it is read.
            timePicker.clearFocus();
            listener.onTimeSet(timePicker, timePicker.getHour(), timePicker.getMinute(), timePicker.getSecond());
        }
    }

    public interface OnTimeSetListener {
        void onTimeSet(TimePicker view, int hour, int minute, int second);
    }
}
