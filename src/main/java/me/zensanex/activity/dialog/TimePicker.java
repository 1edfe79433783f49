/*
 * Holds three NumberPicker wheels inflated from a layout and limited to a clock range, with
 * two-digit labels. setIs24HourView narrows the hour wheel and setTime sets all three wheels. The
 * getters read back the wheels' current values, which the dialog commits by clearing focus first.
 */
package me.zensanex.activity.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.NumberPicker;

import java.util.Locale;

import me.zensanex.R;

/**
 * Countdown picker: hours, minutes and seconds, each in its own wheel shown with two digits.
 */
public class TimePicker extends FrameLayout {

    /**
     * Locale.US keeps the digits ASCII in every locale; 7 is shown as "07" and 45 as "45".
     */
    private static final NumberPicker.Formatter TWO_DIGITS = new NumberPicker.Formatter() {
        @Override
        public String format(int value) {
            return String.format(Locale.US, "%02d", value);
        }
    };

    private NumberPicker hoursPicker;
    private NumberPicker minutesPicker;
    private NumberPicker secondsPicker;

    public TimePicker(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.dialog_countdown_time_picker, this, true);
        hoursPicker = (NumberPicker) findViewById(R.id.hoursPicker);
        minutesPicker = (NumberPicker) findViewById(R.id.minutesPicker);
        secondsPicker = (NumberPicker) findViewById(R.id.secondsPicker);

        hoursPicker.setMinValue(0);
        // The hour wheel starts in 24-hour form until setIs24HourView says otherwise.
        hoursPicker.setMaxValue(23);
        minutesPicker.setMinValue(0);
        minutesPicker.setMaxValue(59);
        secondsPicker.setMinValue(0);
        secondsPicker.setMaxValue(59);

        hoursPicker.setFormatter(TWO_DIGITS);
        minutesPicker.setFormatter(TWO_DIGITS);
        secondsPicker.setFormatter(TWO_DIGITS);
    }

    /**
     * A 24-hour picker offers 0 to 23 hours, a 12-hour one 0 to 11.
     */
    public void setIs24HourView(boolean is24HourView) {
        // Lowering the maximum to 11 clamps a current hour above it down to 11.
        hoursPicker.setMaxValue(is24HourView ? 23 : 11);
    }

    /**
     * Values outside a wheel's range are clamped by the wheel.
     */
    public void setTime(int hour, int minute, int second) {
        // setIs24HourView must run before setTime: in 12-hour form a requested hour of 15 ends up
        // as 11.
        hoursPicker.setValue(hour);
        minutesPicker.setValue(minute);
        secondsPicker.setValue(second);
    }

    public int getHour() {
        // Each getter returns whatever the wheel holds now, within its current range.
        return hoursPicker.getValue();
    }

    public int getMinute() {
        return minutesPicker.getValue();
    }

    public int getSecond() {
        return secondsPicker.getValue();
    }
}
