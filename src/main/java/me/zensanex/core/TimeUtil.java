/*
 * Turns a date into a short relative age label and converts epoch times into day counts. Both
 * label methods measure now minus the date, divide by fixed unit lengths and report the largest
 * unit that reaches at least one.
 */
package me.zensanex.core;

import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Date;

public class TimeUtil {

    private static final long MILLIS_IN_SECOND = 1000L;
    private static final long MILLIS_IN_MINUTE = 60*1000L;
    private static final long MILLIS_IN_HOUR = 60*60*1000L;
    private static final long MILLIS_IN_DAY = 24*60*60*1000L;
    private static final long MILLIS_IN_WEEK = 7*24*60*60*1000L;
    /**
     * A year here is 52 weeks, or 364 days, so a date 365 days old shows "1y" while one 363 days
     * old shows "51w".
     */
    private static final long MILLIS_IN_YEAR = 52*7*24*60*60*1000L;

    //convert a date to human readable format
    public static String getPostTime(Date date){
        String postTime;

        if (date == null)
            postTime = "just now";
        else {

            //calendars for the current time and the given date
            Calendar now = Calendar.getInstance();
            Calendar nowToTimeStamp = Calendar.getInstance();
            nowToTimeStamp.setTime(date);

            //get difference in MilliSeconds
            long diff = now.getTimeInMillis() - nowToTimeStamp.getTimeInMillis();
            long diffSeconds = diff / MILLIS_IN_SECOND;
            long diffMinutes = diff / MILLIS_IN_MINUTE;
            long diffHours = diff / MILLIS_IN_HOUR;
            long diffDays = diff / MILLIS_IN_DAY;
            long diffWeeks = diff / MILLIS_IN_WEEK;
            long diffYears = diff / MILLIS_IN_YEAR;

            // Checks run from years down to seconds. A 90-minute-old date gives diffHours = 1 and
            // diffMinutes = 90, so the result is "1h ago".
            postTime = diffYears > 0 ? diffYears + "y ago" :
                    diffWeeks > 0 ? diffWeeks + "w ago" :
                            diffDays > 0 ? diffDays + "d ago" :
                                    diffHours > 0 ? diffHours + "h ago" :
                                            diffMinutes > 0 ? diffMinutes + "m ago" :
                                                    diffSeconds > 0 ? diffSeconds + "s ago" : " just now";
        }

        return postTime;
    }

    //convert a date to human readable format
    public static String getNotificationTime(Date date){
        String postTime;

        if (date == null)
            postTime = "just now";
        else {

            //calendars for the current time and the given date
            Calendar now = Calendar.getInstance();
            Calendar nowToTimeStamp = Calendar.getInstance();
            nowToTimeStamp.setTime(date);

            //get difference in MilliSeconds
            long diff = now.getTimeInMillis() - nowToTimeStamp.getTimeInMillis();
            long diffSeconds = diff / MILLIS_IN_SECOND;
            long diffMinutes = diff / MILLIS_IN_MINUTE;
            long diffHours = diff / MILLIS_IN_HOUR;
            long diffDays = diff / MILLIS_IN_DAY;
            long diffWeeks = diff / MILLIS_IN_WEEK;
            long diffYears = diff / MILLIS_IN_YEAR;

            postTime = diffYears > 0 ? diffYears + "y" :
                    diffWeeks > 0 ? diffWeeks + "w" :
                            diffDays > 0 ? diffDays + "d" :
                                    diffHours > 0 ? diffHours + "h" :
                                            diffMinutes > 0 ? diffMinutes + "m" :
                                                    diffSeconds > 0 ? diffSeconds + "s" : " just now";
        }

        return postTime;
    }

    /**
     * Round-trips through java.sql.Timestamp using getTime, so the returned Date holds the same
     * millisecond value as the input. A null date throws NullPointerException.
     */
    public static Date convertToTimeStampDate(Date date){
        // get TimeStamp from date
        Timestamp timeStampDate = new Timestamp(date.getTime());
        // convert to Date
        return new Date(timeStampDate.getTime());
    }

    /**
     * Rounds epoch milliseconds up to whole days: 86400000 gives 1, 86400001 gives 2 and 0 gives
     * 0. Negative times get no extra day because the remainder is then negative.
     */
    public static int getDayFromDate(Date date){
        long millisec_by_day = 86400000;
        return (date.getTime() % millisec_by_day > 0 ? 1 : 0) + (int)(date.getTime() / millisec_by_day);
    }

    public static int getDayFromDate(long date){
        long millisec_by_day = 86400000;
        return (date % millisec_by_day > 0 ? 1 : 0) + (int) (date / millisec_by_day);
    }

    /**
     * Applies the same ceiling as getDayFromDate, but for a time in seconds, with 86400 seconds
     * per day.
     */
    public static int getDayFromTimeStamp(long sec){
        int sec_by_day = 86400;
        return (sec % sec_by_day > 0 ? 1 : 0) + (int) (sec / sec_by_day);
    }

}
