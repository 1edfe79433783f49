/*
 * A time picker dialog that keeps the chosen time inside a window given in minutes since midnight.
 * After each change it clamps the time and writes it back into the picker.
 */
package me.zensanex.activity.dialog;

import android.app.TimePickerDialog;
import android.content.Context;
import android.widget.TimePicker;

public class BoundTimePickerDialog extends TimePickerDialog {

    private int currentMinute;
    /**
     * The defaults of -1 and Integer.MAX_VALUE leave every time of day allowed until setMin or
     * setMax is called.
     */
    private int minMinute = -1;
    private int maxMinute = Integer.MAX_VALUE;

    public BoundTimePickerDialog(Context context, OnTimeSetListener callBack, int hourOfDay, int minute, boolean is24HourView) {

        super(context, callBack, hourOfDay, minute, is24HourView);
    }
    public void setMin(int minute) {

        minMinute = minute;
    }
    public void setMax(int minute) {

        maxMinute = minute;
    }
    @Override
    public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {

        // Converts the time to minutes since midnight, so 14:30 becomes 870. With a max of 600,
        // the value clamps to 600 and the picker is reset to 10:00.
        currentMinute = hourOfDay*60 + minute;

        if(currentMinute < minMinute)
            currentMinute = minMinute;
        else if(currentMinute > maxMinute)
            currentMinute = maxMinute;

        int hours = currentMinute/60;
        int minutes = currentMinute%60;

        updateTime(hours, minutes);
    }
}
