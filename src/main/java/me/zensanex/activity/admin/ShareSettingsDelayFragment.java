/*
 * Edits the social-share delay as hours and minutes on an AdminTimePickerView with its AM/PM
 * switch hidden. newInstance stores the current delay in seconds and the fragment to report to.
 * onCreate reads the delay back, and initView splits it across the picker, using 0 h 5 min when it
 * is negative. The hour and minute listeners step each field with wrap-around. Save converts the
 * picker back to seconds, posts it under notification id 11, hands it to a ShareSettingsFragment
 * target and pops.
 */
package me.zensanex.activity.admin;

import android.app.ActionBar;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import me.zensanex.R;
import me.zensanex.activity.admin.view.AdminTimePickerView;
import me.zensanex.activity.fragment.BaseFragment;
import me.zensanex.core.Fonts;
import me.zensanex.core.NotificationCenter;

public class ShareSettingsDelayFragment extends BaseFragment {

    /** Bundle args */
    private static final String ARGS_DELAY = "delay";

    /**
     * Delay in seconds; -1 stays when there are no arguments and means no saved value.
     */
    private int savedDelayValue = -1;

    AdminTimePickerView delayTimePickerView;

    /**
     * The target passed here is what save reports to; request code 0 is not read in this class.
     */
    public static ShareSettingsDelayFragment newInstance(int savedDelayValue,
                                                         Fragment targetFragment) {
        ShareSettingsDelayFragment fragment = new ShareSettingsDelayFragment();

        fragment.setTargetFragment(targetFragment, 0);

        Bundle args = new Bundle();
        args.putInt(ARGS_DELAY, savedDelayValue);
        fragment.setArguments(args);

        return fragment;
    }


    public ShareSettingsDelayFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setActionBarOverlay(false);

        if (getArguments() != null) {
            savedDelayValue = getArguments().getInt(ARGS_DELAY);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        fragmentView = inflater.inflate(R.layout.admin_share_delay_layout, container, false);

        initView();
        initActionBar();

        return fragmentView;
    }

    /**
     * Inflates no bar of its own: it looks up saveButton in the action bar's current custom view,
     * which must exist and contain that id, and replaces that button's click listener.
     */
    private void initActionBar() {
        ActionBar actionBar = parentActivity.getActionBar();
        if (actionBar != null) {
            TextView saveButton = (TextView) actionBar.getCustomView().findViewById(R.id.saveButton);
            saveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                        Fragment targetFragment = getTargetFragment();
                        // With no target, or a target of another type, the click does nothing and
                        // the screen stays open.
                        if (targetFragment != null && targetFragment instanceof ShareSettingsFragment) {
                            // Example: 1 hour 30 minutes gives 1 * 3600 + 30 * 60 = 5400 seconds.
                            int selectedTime = Integer.parseInt(delayTimePickerView.getHoursView()
                                    .getText().toString()) * 60 * 60
                                    +  Integer.parseInt(delayTimePickerView.getMinutesView()
                                    .getText().toString()) * 60;
                            Bundle bundle = new Bundle();
                            bundle.putInt("socialShareDelay", selectedTime);
                            // The value goes to the notification under key "socialShareDelay" and
                            // straight to the target, so the target's field is updated before the
                            // pop.
                            NotificationCenter.defaultCenter.postNotification(
                                    11, bundle);
                            ((ShareSettingsFragment) targetFragment).setSelectedDelay(selectedTime);
                            popFragment();
                        }
                }
            });
        }
    }

    private void initView() {
        delayTimePickerView = (AdminTimePickerView) fragmentView.findViewById(R.id.delayTimePickerView);
        delayTimePickerView.hideAmPmSwitcher(true);
        delayTimePickerView.forceLayout();

        delayTimePickerView.setHoursListener(hoursPickerListener);
        delayTimePickerView.setMinutesListener(minutesPickerListener);

        // Example: 5400 splits into 5400 / 3600 = 1 hour and (5400 - 3600) / 60 = 30 minutes;
        // leftover seconds are dropped. Zero is a valid saved delay and shows 0 h 0 min.
        if (savedDelayValue >= 0) {
            int hours = savedDelayValue / 3600;
            int minutes = (savedDelayValue - (hours * 3600)) / 60;
            delayTimePickerView.setHours(hours);
            delayTimePickerView.setMinutes(minutes);
        } else {
            delayTimePickerView.setHours(0);
            delayTimePickerView.setMinutes(5);
        }

        TextView timeDelayLabelTextView = (TextView) fragmentView.findViewById(R.id.timeDelayLabel);
        timeDelayLabelTextView.setTypeface(Fonts.helveticaNeueBold);

        TextView timeDelaySubLabelTextView = (TextView) fragmentView.findViewById(R.id.timeDelaySubLabel);
        timeDelaySubLabelTextView.setTypeface(Fonts.helveticaNeueLight);
    }

    /**
     * Field initialisers run before onCreateView, so both listeners exist when initView attaches
     * them. Each listener reads the current number from the tapped TextView.
     */
    private AdminTimePickerView.PickerListener hoursPickerListener = new AdminTimePickerView.PickerListener() {
        @Override
        public void increase(View view) {
            int hours = Integer.valueOf(String.valueOf(((TextView) view).getText()));
            // Hours cycle from 0 to 23: increasing from 23 gives 0, and decreasing from 0 gives
            // 23.
            if (hours < 23) {
                hours++;
            } else {
                hours = 0;
            }
            delayTimePickerView.bind(hours, -1, -1);
        }

        @Override
        public void decrease(View view) {
            int hours = Integer.valueOf(String.valueOf(((TextView) view).getText()));
            if (hours > 0) {
                hours--;
            } else {
                hours = 23;
            }
            delayTimePickerView.bind(hours, -1, -1);
        }
    };

    private AdminTimePickerView.PickerListener minutesPickerListener = new AdminTimePickerView.PickerListener() {
        @Override
        public void increase(View view) {
            int minutes = Integer.valueOf(String.valueOf(((TextView) view).getText()));
            // Minutes cycle from 0 to 59 the same way: 59 goes up to 0, and 0 goes down to 59.
            if (minutes < 59) {
                minutes++;
            } else {
                minutes = 0;
            }
            delayTimePickerView.bind(-1, minutes, -1);
        }

        @Override
        public void decrease(View view) {
            int minutes = Integer.valueOf(String.valueOf(((TextView) view).getText()));
            if (minutes > 0) {
                minutes--;
            } else {
                minutes = 59;
            }
            delayTimePickerView.bind(-1, minutes, -1);
        }
    };

    @Override
    public void onPause() {
        super.onPause();
    }
}
