package me.zensanex.activity.admin;

import com.roomorama.caldroid.CaldroidFragment;

import java.util.List;

import hirondelle.date4j.DateTime;

/**
 * Caldroid month calendar for the pin expiry date that exposes the selected days.
 */
public class AdminCalendarFragment extends CaldroidFragment {

    /**
     * The days set through setSelectedDates, as a live list; empty after clearSelectedDates.
     */
    public List<DateTime> getSelectedDate() {
        return selectedDates;
    }
}
