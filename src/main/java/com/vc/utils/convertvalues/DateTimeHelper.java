/*
 * Formats dates and times as text: the current moment in the user's chosen system formats, and any
 * instant as a time of day with milliseconds.
 */
package com.vc.utils.convertvalues;

import android.content.Context;
import android.text.format.DateFormat;

import com.vc.app.App;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateTimeHelper {

    /**
     * 24-hour clock with three-digit milliseconds, for example "14:05:09.042".
     */
    private static final String TIME_WITH_MILLIS_FORMAT = "HH:mm:ss.SSS";

    /**
     * The current date and time in the date and time formats the user chose in the system
     * settings, separated by a space.
     */
    public static String getDateTimeInPreferredFormat() {
        Context context = App.getAppContext();
        Date now = new Date();
        // Both parts format the same Date, so the date and time cannot come from different
        // moments.
        return DateFormat.getDateFormat(context).format(now) + " " + DateFormat.getTimeFormat(context).format(now);
    }

    /**
     * Formats a time in milliseconds as "HH:mm:ss.SSS" in the default time zone.
     */
    public static String getTimeStringWithMilis(long timeMillis) {
        // A new SimpleDateFormat is made on each call, so no formatter instance is shared between
        // threads.
        return new SimpleDateFormat(TIME_WITH_MILLIS_FORMAT, Locale.getDefault()).format(new Date(timeMillis));
    }
}
