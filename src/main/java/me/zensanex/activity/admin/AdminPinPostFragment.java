/*
 * Lets an admin decide whether a post is pinned and when the pin expires. onCreateView takes the
 * post from the arguments, and initView builds the screen: a Caldroid calendar child fragment that
 * sets selectedDate, a time picker whose hour and minute steppers wrap and carry into each other,
 * and a switch that shows or hides the calendar. The shared cal holds the current time when the
 * picker is first bound, and is moved 28 days ahead if the calendar has to choose its own default
 * day. saveOptions later combines selectedDate with the picker's text and writes the pin state
 * into a post.
 */
package me.zensanex.activity.admin;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.roomorama.caldroid.CaldroidListener;

import hirondelle.date4j.DateTime;

import java.text.DateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import me.zensanex.R;
import me.zensanex.activity.admin.view.AdminTimePickerView;
import me.zensanex.activity.home.HomeActivity;
import me.zensanex.api.post.ZensanexPost;
import me.zensanex.core.ApplicationLoader;
import me.zensanex.core.Fonts;
import me.zensanex.core.ScreenUtils;
import me.zensanex.core.Utils;

public class AdminPinPostFragment extends AdminAbstractFragment {

    protected LinearLayout pinPostContainer;
    protected Switch pinSwitcher;
    protected TextView pinSwitcherText;

    /**
     * Read from the "post" argument and may stay null; its existing pin state and expiration seed
     * the switch and the picker.
     */
    protected ZensanexPost post;
    protected Calendar cal;
    /**
     * Day picked in the calendar; it is set by onSelectDate or onCaldroidViewCreated, and
     * saveOptions uses only its year, month and day.
     */
    protected DateTime selectedDate;
    protected AdminCalendarFragment calendar;
    protected TextView currentDate;
    protected TextView todayText;
    protected AdminTimePickerView timePicker;

    public static AdminPinPostFragment newInstance() {
        AdminPinPostFragment fragment = new AdminPinPostFragment();
        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The cast means this fragment must be hosted by a HomeActivity.
        super.onCreate(savedInstanceState);
        ((HomeActivity) parentActivity).hideTabHost();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        fragmentView = inflater.inflate(R.layout.admin_pin_post, null);
        fragmentView.setLayerType(View.LAYER_TYPE_HARDWARE, null);

        // Without a "post" argument the post stays null, the switch keeps its layout state and no
        // earlier expiration time is restored.
        Bundle bundle = getArguments();
        if (bundle != null) {
            if (bundle.containsKey("post")) {
                post = bundle.getParcelable("post");
            }
        }

        initView();
        return fragmentView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Needs selectedDate to be set, which happens once the calendar view has been created. The
     * picker text is parsed as integers; for example 3:45 with PM gives hour (3 + 12) % 24 = 15,
     * while AM hours pass through unchanged. When the switch is off only the pinned flag is
     * cleared, so any earlier expiration string stays on the post.
     */
    @Override
    public void saveOptions(ZensanexPost post) {
        if(post != null) {
            int selectedTimeHours = Integer.parseInt(timePicker.getHoursView().getText().toString());
            int selectedTimeMin = Integer.parseInt(timePicker.getMinutesView().getText().toString());
            if (timePicker.getAmPm() == 1) {
                // the picker runs 0 to 12, so 12 PM (after 11 PM) is hour 0
                selectedTimeHours = (selectedTimeHours + 12) % 24;
            }
            // Seconds and nanoseconds are set to zero, so the stored expiration has minute
            // precision.
            DateTime updatedDateTime = new DateTime(selectedDate.getYear(), selectedDate.getMonth(),
                    selectedDate.getDay(), selectedTimeHours, selectedTimeMin, 0, 0);

            if (pinSwitcher.isChecked()) {
                post.setPinned(true);
                post.setPinExpirationDate(updatedDateTime.toString());
            } else {
                post.setPinned(false);
            }
        }
    }

    private void initView() {
        // Attachment is required because getResources and the child fragment manager need a
        // hosting activity.
        if (isAdded()) {
            calendar = new AdminCalendarFragment();
            Bundle args = new Bundle();
            cal = Calendar.getInstance();
            // Calendar.MONTH is zero-based, so March (2) is passed as 3.
            args.putInt("month", cal.get(Calendar.MONTH) + 1);
            args.putInt("year", cal.get(Calendar.YEAR));
            args.putInt("disabledColor", getResources().getColor(R.color.admin_pin_unfocused_day));
            args.putInt("enabledColor", getResources().getColor(R.color.admin_pin_time_picker_text));
            args.putBoolean("sixWeeksInCalendar", false);
            calendar.setArguments(args);

            calendar.setCaldroidListener(new CaldroidListener() {
                @Override
                public void onSelectDate(Date date, View view) {
                    // Clearing first and passing the same start and end keeps exactly one selected
                    // day; the value is then read back as the calendar's DateTime.
                    calendar.clearSelectedDates();
                    calendar.refreshView();
                    calendar.setSelectedDates(date, date);
                    selectedDate = calendar.getSelectedDate().get(0);
                    calendar.refreshView();
                }

                @Override
                public void onCaldroidViewCreated() {
                    if (isAdded()) {
                        Button leftButton = calendar.getLeftArrowButton();
                        leftButton.setBackgroundResource(R.drawable.admin_left_arrow);

                        Button rightButton = calendar.getRightArrowButton();
                        rightButton.setBackgroundResource(R.drawable.admin_right_arrow);

                        // Caldroid's title row is a horizontal LinearLayout: the arrows keep their
                        // size at its ends and the month title takes the width between them.
                        LinearLayout.LayoutParams monthTextViewParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
                        monthTextViewParams.topMargin = ScreenUtils.dp(6);

                        TextView textView = calendar.getMonthTitleTextView();
                        textView.setTextColor(getResources().getColor(R.color.admin_pin_calendar_month_day));
                        textView.setTypeface(Fonts.helveticaNeue);
                        textView.setTextIsSelectable(false);
                        textView.setGravity(Gravity.CENTER);
                        textView.setLayoutParams(monthTextViewParams);

                        // Days before today cannot be picked.
                        calendar.setMinDate(new Date());

                        // A selectedDate already set wins, then a "selectedDate" argument string,
                        // and only then a default of today plus 28 days.
                        if (selectedDate != null) {
                            Date date = new Date(selectedDate.getMilliseconds(TimeZone.getDefault()));
                            calendar.setSelectedDates(date, date);
                            calendar.moveToDate(date);
                        } else {
                            if ( getArguments() != null && getArguments().containsKey("selectedDate") && getArguments().getString("selectedDate") != null) {
                                DateTime previousDate = new DateTime( getArguments().getString("selectedDate"));
                                calendar.setSelectedDates(new Date(previousDate.getMilliseconds(TimeZone.getDefault())),
                                        new Date(previousDate.getMilliseconds(TimeZone.getDefault())));
                                calendar.moveToDate(new Date(previousDate.getMilliseconds(TimeZone.getDefault())));
                                selectedDate = calendar.getSelectedDate().get(0);
                            } else {
                                // This moves the shared cal itself, e.g. from the 1st to the 29th,
                                // so any later read of cal sees that date.
                                cal.add(Calendar.DAY_OF_YEAR, 28);
                                calendar.setSelectedDates(cal.getTime(), cal.getTime());
                                calendar.moveToDate(cal.getTime());
                                selectedDate = calendar.getSelectedDate().get(0);
                            }
                        }

                        calendar.refreshView();
                    }
                }
            });

            // The commit is queued, so the calendar's view-created callback, and with it the
            // default date, comes after this method continues.
            getChildFragmentManager().beginTransaction()
                    .replace(R.id.admin_pin_calendar, calendar, "calendar")
                    .commit();

            timePicker = (AdminTimePickerView) fragmentView.findViewById(R.id.admin_pin_time);
            // Calendar.HOUR runs 0 to 11, so noon and midnight bind as 0; 2:05 PM binds as 2, 5,
            // PM.
            timePicker.bind(cal.get(Calendar.HOUR), cal.get(Calendar.MINUTE), cal.get(Calendar.AM_PM));

            timePicker.setHoursListener(new AdminTimePickerView.PickerListener() {
                @Override
                public void increase(View v) {
                    int hours = Integer.valueOf(String.valueOf(((TextView) v).getText()));
                    // Counts 0 to 12; from 12 it wraps to 0 and flips AM/PM, so 11 AM steps to 12
                    // AM and then to 0 PM, which saveOptions turns into hours 12 and 12.
                    if (hours < 12 && (timePicker.getAmPm() == Calendar.AM || timePicker.getAmPm() == Calendar.PM)) {
                        hours++;
                        // Only the hour argument carries a new value here; -1 goes in the other
                        // two.
                        timePicker.bind(hours, -1, -1);
                    } else {
                        hours = 0;
                        if (timePicker.getAmPm() == Calendar.AM) {
                            timePicker.bind(hours, -1, Calendar.PM);
                        } else {
                            timePicker.bind(hours, -1, Calendar.AM);
                        }
                    }
                }

                @Override
                public void decrease(View v) {
                    int hours = Integer.valueOf(String.valueOf(((TextView) v).getText()));
                    if (hours > 0 && (timePicker.getAmPm() == Calendar.AM || timePicker.getAmPm() == Calendar.PM)) {
                        hours--;
                        timePicker.bind(hours, -1, -1);
                    } else {
                        // Mirrors increase: from 0 it goes back to 12 with AM/PM flipped, so 0 PM
                        // steps down to 12 AM.
                        hours = 12;
                        if (timePicker.getAmPm() == Calendar.AM) {
                            timePicker.bind(hours, -1, Calendar.PM);
                        } else {
                            timePicker.bind(hours, -1, Calendar.AM);
                        }
                    }
                }
            });

            timePicker.setMinutesListener(new AdminTimePickerView.PickerListener() {
                @Override
                public void increase(View v) {
                    // Minutes cycle 0 to 59 and wrap into the hour stepper, so 10:59 steps to
                    // 11:00 and 11:00 steps back to 10:59.
                    int minutes = Integer.valueOf(String.valueOf(((TextView) v).getText()));
                    if (minutes < 59) {
                        minutes++;
                        timePicker.bind(-1, minutes, -1);
                    } else {
                        minutes = 0;
                        timePicker.bind(-1, minutes, -1);
                        // The carry calls the hour listener directly with the hours view, so the
                        // same wrap and AM/PM flip rules apply.
                        timePicker.getHoursListener().increase(timePicker.getHoursView());
                    }
                }

                @Override
                public void decrease(View v) {
                    int minutes = Integer.valueOf(String.valueOf(((TextView) v).getText()));
                    if (minutes > 0) {
                        minutes--;
                        timePicker.bind(-1, minutes, -1);
                    } else {
                        minutes = 59;
                        timePicker.bind(-1, minutes, -1);
                        timePicker.getHoursListener().decrease(timePicker.getHoursView());
                    }
                }
            });

            // Restores the time from a saved expiration string; this runs after the first bind, so
            // it overrides the current time.
            if (post != null && post.getPinExpirationDate() != null && !post.getPinExpirationDate().isEmpty()) {
                DateTime selectedDateTime = new DateTime(post.getPinExpirationDate());
                int ampm = Calendar.PM;

                // Hours above 12 become PM minus 12 (15:30 gives 3:30 PM); 0 to 12 stay AM, so
                // 12:00 shows as 12 AM, which saveOptions maps back to hour 12.
                if(selectedDateTime.getHour() <= 12) {
                    ampm = Calendar.AM;
                }
                if(selectedDateTime.getHour() > 12) {
                    timePicker.bind(selectedDateTime.getHour() - 12, -1, ampm);
                } else {
                    timePicker.bind(selectedDateTime.getHour(), -1, ampm);
                }
                // AM/PM is passed again with the minutes so both binds agree on it.
                timePicker.bind(-1, selectedDateTime.getMinute(), ampm);
            }

            todayText = (TextView) fragmentView.findViewById(R.id.admin_pin_today);
            todayText.setTypeface(Fonts.helveticaNeue);

            currentDate = (TextView) fragmentView.findViewById(R.id.admin_pin_cur_date);
            currentDate.setTypeface(Fonts.helveticaNeue);
            // Today's date in the device's default locale format.
            currentDate.setText(DateFormat.getDateInstance().format(new Date()));
            // The hub color is a string parsed by Color.parseColor, which throws on a format it
            // cannot read.
            currentDate.setTextColor(Color.parseColor(ApplicationLoader.getInstance().getHub().getColor()));

            pinSwitcher = (Switch) findViewById(R.id.is_pinned_switch);
            pinSwitcherText = (TextView) findViewById(R.id.is_pinned_text);

            pinPostContainer = (LinearLayout) findViewById(R.id.pin_post_container);

            // Toggling the switch only changes visibility; nothing is written to the post until
            // saveOptions.
            pinSwitcher.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    checkVisibility();
                }
            });

            setDefaults();
        }
    }

    public void checkVisibility() {
        LinearLayout calendarContainer = (LinearLayout) findViewById(R.id.calendarContainer);

        // The calendar and picker area is removed from layout (GONE) while the post is unpinned.
        calendarContainer.setVisibility(pinSwitcher.isChecked() ? View.VISIBLE : View.GONE);
    }

    /**
     * checkVisibility is called directly because setChecked fires the listener only when the state
     * changes, and not at all when post is null.
     */
    protected void setDefaults(){
        if(post != null) {
            pinSwitcher.setChecked(post.isPinned());
        }
        checkVisibility();
    }

    public static Drawable getSelectedDrawable() {
        // The radius is 2dp converted to pixels; the eight array values are the x and y radii of
        // the four corners, all equal here.
        float radius = Utils.convertDpToPixel(2);
        float[] outerR = new float[8];
        Arrays.fill(outerR, radius);
        ShapeDrawable curDateDrawable = new ShapeDrawable(new RoundRectShape(outerR, null, null));
        // Filled with the same hub color as the current date text.
        curDateDrawable.getPaint().setColor(Color.parseColor(ApplicationLoader.getInstance().getHub().getColor()));
        return curDateDrawable;
    }
}
