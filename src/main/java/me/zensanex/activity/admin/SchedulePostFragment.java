/*
 * Lets an admin pick a time for a scheduled post by reusing the pin-post screen of
 * AdminPinPostFragment, with the pin switch hidden and the inherited timePicker and selectedDate
 * reused. onCreateView builds the parent view and installs a custom action bar. When a
 * "scheduleDate" argument is given, it also loads that date into selectedDate and the picker. Save
 * turns the picker's 12-hour reading into a 24-hour time on selectedDate's day, posts it as a
 * "date" string under notification id 10 and pops the fragment.
 */
package me.zensanex.activity.admin;

import android.app.ActionBar;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Calendar;

import hirondelle.date4j.DateTime;

import me.zensanex.R;
import me.zensanex.api.post.ZensanexPost;
import me.zensanex.core.Colors;
import me.zensanex.core.NotificationCenter;
import me.zensanex.core.util.AppUtil;

public class SchedulePostFragment extends AdminPinPostFragment {

    /**
     * Left empty, so the inherited visibility check does nothing on this screen.
     */
    @Override
    public void checkVisibility() {
    }

    /**
     * Replaces the action bar with a custom layout holding back, title and save controls; nothing
     * is set up when the activity has no action bar.
     */
    public void prepareActionBar() {
        ActionBar actionBar = parentActivity.getActionBar();
        LayoutInflater inflater = LayoutInflater.from(getActivity());

        if (actionBar != null) {
            actionBar.setDisplayShowHomeEnabled(false);
            actionBar.setDisplayShowCustomEnabled(true);
            actionBar.setBackgroundDrawable(null);

            View actionBarLayout = inflater.inflate(R.layout.admin_create_poll_action_bar,
                    null);

            // setBackground exists only from API level 16, so older devices get the same gradient,
            // both ends at alpha 229 of 255, through setBackgroundDrawable.
            if (!AppUtil.hasJellyBean()) {
                actionBarLayout.setBackgroundDrawable(Colors.getDiagonalGradient(
                        Colors.RGB_to_ARGB(Colors.getColor(), 229),
                        Colors.RGB_to_ARGB(Colors.getEndGradientColor(),
                                229), 0));
            } else {
                actionBarLayout.setBackground(Colors.getDiagonalGradient(
                        Colors.RGB_to_ARGB(Colors.getColor(), 229),
                        Colors.RGB_to_ARGB(Colors.getEndGradientColor(),
                                229), 0));
            }

            ImageView backButton = (ImageView) actionBarLayout.findViewById(R.id.back_button);
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popFragment();
                }
            });

            TextView title = (TextView) actionBarLayout.findViewById(R.id.title);
            title.setText(getString(R.string.select_date));

            TextView saveButton = (TextView) actionBarLayout.findViewById(R.id.saveButton);
            saveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    // Hours and minutes are read back from the picker's text; text that is not an
                    // integer makes parseInt throw, and nothing is posted.
                    int hours = Integer.parseInt(timePicker.getHoursView().getText().toString());

                    int min = Integer.parseInt(timePicker.getMinutesView().getText().toString());
                    // Example: 3 PM becomes (3 + 12) % 24 = 15; AM hours pass through unchanged.
                    if (timePicker.getAmPm() == Calendar.PM) {
                        // the picker runs 0 to 12, so 12 PM (after 11 PM) is hour 0
                        hours = (hours + 12) % 24;
                    }
                    // Keeps selectedDate's year, month and day, with seconds and nanoseconds zero;
                    // selectedDate must be non-null here.
                    bundle.putString("date", new DateTime(
                            selectedDate.getYear(),
                            selectedDate.getMonth(),
                            selectedDate.getDay(),
                            hours,
                            min,
                            0,
                            0
                    ).toString());

                    // The date string goes out under key "date" before the pop, so the screen only
                    // closes after a successful post.
                    NotificationCenter.defaultCenter.postNotification(
                            10, bundle);

                    popFragment();
                }
            });

            actionBarLayout.setLayoutParams(new ActionBar.LayoutParams(
                    ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT));
            actionBar.setCustomView(actionBarLayout);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The parent builds the view first, so pinSwitcher, pinPostContainer and timePicker exist
        // before they are used below.
        fragmentView = super.onCreateView(inflater, container, savedInstanceState);

        pinSwitcher.setVisibility(View.GONE);
        pinSwitcherText.setVisibility(View.GONE);
        // Top padding equal to the action bar height keeps the content from starting under the
        // bar.
        pinPostContainer.setPadding(0, getActionbarHeight(), 0, 0);

        prepareActionBar();

        String scheduledDate = null;
        if (getArguments() != null) {
            if (getArguments().containsKey("scheduleDate")) {
                scheduledDate = getArguments().getString("scheduleDate");
            }
        }

        // A missing or empty argument leaves selectedDate and the picker untouched here.
        if (scheduledDate != null && !scheduledDate.isEmpty()) {
            selectedDate = new DateTime(scheduledDate);
            int isPm = Calendar.AM;
            // Only hours 13 to 23 count as PM and are shifted down by 12; for example 15:30 binds
            // hour 3 with PM, then minute 30. Hours 0 to 12 are bound as they are, with AM.
            if (selectedDate.getHour() > 12) {
                isPm = Calendar.PM;
            }
            if (selectedDate.getHour() > 12) {
                timePicker.bind(selectedDate.getHour() - 12, -1, isPm);
            } else {
                timePicker.bind(selectedDate.getHour(), -1, isPm);
            }
            timePicker.bind(-1, selectedDate.getMinute(), isPm);
        }

        return fragmentView;
    }

    /**
     * Empty, so this screen adds nothing to the post.
     */
    @Override
    public void saveOptions(ZensanexPost post) {

    }
}
