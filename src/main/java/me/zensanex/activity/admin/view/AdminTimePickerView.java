/*
 * Shows an hour and a minute value in two text views, each with a step-up and a step-down button,
 * plus a checkbox that toggles between AM and PM. The view does no time arithmetic itself: each
 * button hands its matching text view to a PickerListener, which computes the new value and writes
 * it, for example through setHours or setMinutes. bind and the two setters share one
 * DecimalFormat, and getAmPm reports the last AM/PM choice as 0, 1 or -1.
 */
package me.zensanex.activity.admin.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.DecimalFormat;

import me.zensanex.R;
import me.zensanex.core.Fonts;
import me.zensanex.core.utils.Logger;

public class AdminTimePickerView extends LinearLayout {

    private CheckBox amPmSwitcher;
    private TextView minutesView;
    private TextView separatorView;
    private TextView hoursView;

    private PickerListener minutesListener;
    private PickerListener hoursListener;

    private ImageButton hoursIncrease;
    private ImageButton minutesIncrease;
    private ImageButton hoursDecrease;
    private ImageButton minutesDecrease;

    /**
     * Stays -1 until the switch is toggled or bind receives a pm value; after that, 0 means AM
     * (checkbox checked) and 1 means PM (unchecked).
     */
    private int amPm = -1;

    /**
     * Starts without zero padding. The minute setters raise the minimum to two digits on this
     * shared instance, and the hour setters lower it to one again, so hours always show unpadded
     * (7 as "7") and minutes always show two digits.
     */
    DecimalFormat decimalFormat = new DecimalFormat("##");

    public AdminTimePickerView(Context context) {
        super(context);

        init(context);
    }

    public AdminTimePickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {

        final LayoutInflater inflater = LayoutInflater.from(context);

        if (context != null) {
            // Inflated with attachToRoot true, so the layout's children become children of this
            // view and the findViewById calls below can reach them.
            inflater.inflate(
                    getLayoutId(),
                    this,
                    true
            );
            hoursView = (TextView) findViewById(R.id.admin_hours_number);
            hoursView.setTypeface(Fonts.helveticaNeue);

            separatorView = (TextView) findViewById(R.id.admin_time_picker_separator);
            separatorView.setTypeface(Fonts.helveticaNeue);

            minutesView = (TextView) findViewById(R.id.admin_minutes_number);
            minutesView.setTypeface(Fonts.helveticaNeue);

            hoursIncrease = (ImageButton) findViewById(R.id.admin_hours_increase);
            // The click handlers read both listeners without a null check, so setHoursListener and
            // setMinutesListener need to be called before the buttons are tapped.
            hoursIncrease.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    hoursListener.increase(getHoursView());
                }
            });
            minutesIncrease = (ImageButton) findViewById(R.id.admin_minutes_increase);
            minutesIncrease.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    minutesListener.increase(getMinutesView());
                }
            });
            hoursDecrease = (ImageButton) findViewById(R.id.admin_hours_decrease);
            hoursDecrease.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    hoursListener.decrease(getHoursView());
                }

            });
            minutesDecrease = (ImageButton) findViewById(R.id.admin_minutes_decrease);
            minutesDecrease.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    minutesListener.decrease(getMinutesView());
                }
            });

            amPmSwitcher = (CheckBox) findViewById(R.id.amPmSwitch);
            amPmSwitcher.setTypeface(Fonts.helveticaNeue);
            // The label and amPm follow the checked state here, but only when that state actually
            // changes; bind covers the case where it does not.
            amPmSwitcher.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if(isChecked) {
                        buttonView.setText("AM");
                        amPm = 0;
                    } else {
                        buttonView.setText("PM");
                        amPm = 1;
                    }
                }
            });

        }

    }

    /**
     * An argument of -1 leaves that part untouched, so bind(-1, 30, -1) rewrites only the minutes,
     * as "30". Unlike setHours and setMinutes, bind checks no range.
     */
    public void bind(int hoursValue, int minuteValue, int pm) {
        if(hoursValue != -1) {
            decimalFormat.setMinimumIntegerDigits(1);
            hoursView.setText(decimalFormat.format(hoursValue));
        }

        if(minuteValue != -1) {
            decimalFormat.setMinimumIntegerDigits(2);
            minutesView.setText(decimalFormat.format(minuteValue));
        }
        if(pm != -1) {
            // Assigned directly because setChecked fires the change listener only on a real
            // change; binding pm 1 to a box that is already unchecked would otherwise leave amPm
            // at its old value.
            amPm = pm;

            if(pm == 0)
                amPmSwitcher.setChecked(true);
            else
                amPmSwitcher.setChecked(false);
        }
    }

    private int getLayoutId() {
        return R.layout.admin_time_picker_view;
    }

    public void setMinutesListener(PickerListener minutesListener) {
        this.minutesListener = minutesListener;
    }

    public void setHoursListener(PickerListener hoursListener) {
        this.hoursListener = hoursListener;
    }

    public PickerListener getMinutesListener() {
        return minutesListener;
    }

    public PickerListener getHoursListener() {
        return hoursListener;
    }

    public TextView getMinutesView() {
        return minutesView;
    }

    public TextView getHoursView() {
        return hoursView;
    }

    public int getAmPm() {
        return amPm;
    }

    public void hideAmPmSwitcher(boolean hide) {
        // GONE rather than INVISIBLE, so a hidden switch takes no space in the row.
        if(hide)
           amPmSwitcher.setVisibility(View.GONE);
        else {
            amPmSwitcher.setVisibility(View.VISIBLE);
        }
    }

    public void setHours(int hoursValue) {
        // Accepts only 0 to 23; a value of 24 or -1 is logged and the shown hour stays as it was.
        if(hoursValue < 0 || hoursValue >= 24) {
            Logger.e(getClass().getSimpleName(), "Invalid argument passed! Value:" + hoursValue);
            return;
        }
        decimalFormat.setMinimumIntegerDigits(1);
        hoursView.setText(decimalFormat.format(hoursValue));
    }

    public void setMinutes(int minutesValue) {
        // Values outside 0 to 59 are rejected the same way. setMinutes(5) shows "05" because the
        // minimum is raised to two digits below.
        if(minutesValue < 0 || minutesValue >= 60) {
            Logger.e(getClass().getSimpleName(), "Invalid argument passed! Value:" + minutesValue);
            return;
        }
        decimalFormat.setMinimumIntegerDigits(2);
        minutesView.setText(decimalFormat.format(minutesValue));
    }

    /**
     * Each method receives the text view that the tapped button belongs to; the implementation
     * decides the step size and any wrap-around.
     */
    public interface PickerListener {
        void increase(View view);

        void decrease(View view);
    }
}
