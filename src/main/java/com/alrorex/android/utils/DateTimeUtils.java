/*
 * Turns the gap between two dates into one localized string naming only its largest whole unit
 * (days, hours, minutes or seconds), and parses date text with a caller-supplied SimpleDateFormat
 * pattern; the two static methods share no state.
 */
package com.alrorex.android.utils;

import android.content.Context;
import android.util.Log;

import com.alrorex.android.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateTimeUtils {
    private static final String TAG = DateTimeUtils.class.getSimpleName();

    public static final String DATE_TIME_PATTERN = "yyyy-MM-dd HH:mm:ss";

    /**
     * Returns "-" when any argument is null or the gap is under one second, which includes an
     * endDate earlier than startDate, because a negative gap never passes the greater-than-zero
     * checks.
     */
    public static String getDifference(final Context context, final Date startDate, final Date endDate) {
        String difference = "-";

        if (context == null ||
                startDate == null ||
                endDate == null) {

            Log.e(TAG, "getDifference: context == null || \n" +
                    "                startDate == null || \n" +
                    "                endDate == null");
        } else {
            //milliseconds
            long different = endDate.getTime() - startDate.getTime();

            System.out.println("startDate : " + startDate);
            System.out.println("endDate : "+ endDate);
            System.out.println("different : " + different);

            long secondsInMilli = 1000;
            long minutesInMilli = secondsInMilli * 60;
            long hoursInMilli = minutesInMilli * 60;
            long daysInMilli = hoursInMilli * 24;

            // Integer division truncates, so 5,400,000 ms gives 0 days, then 1 hour with the
            // remaining 30 minutes dropped, yielding the hours string with 1.
            long elapsedDays = different / daysInMilli;
            different = different % daysInMilli;

            if (elapsedDays > 0) {
                difference = context.getString(R.string.days_placeholder, elapsedDays);
            } else {
                long elapsedHours = different / hoursInMilli;
                different = different % hoursInMilli;

                if (elapsedHours > 0) {
                    difference = context.getString(R.string.hours_placeholder, elapsedHours);
                } else {
                    // Each smaller unit is reached only when every larger unit is zero, so only
                    // one resource string is ever chosen.
                    long elapsedMinutes = different / minutesInMilli;
                    different = different % minutesInMilli;

                    if (elapsedMinutes > 0) {
                        difference = context.getString(R.string.minutes_placeholder, elapsedMinutes);
                    } else {
                        long elapsedSeconds = different / secondsInMilli;

                        if (elapsedSeconds > 0) {
                            difference = context.getString(R.string.seconds_placeholder, elapsedSeconds);
                        }
                    }
                }
            }
        }

        return difference;
    }

    /**
     * Returns null when the text does not match the pattern; a new formatter is built on each
     * call, so no formatter state is shared between callers.
     */
    public static Date createDate(final String pattern, final String date) {
        Date result = null;
        SimpleDateFormat formatter = new SimpleDateFormat(pattern);

        try {
            result = formatter.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
            Log.e(TAG, "createDate: error=", e);
        }

        return result;
    }
}
