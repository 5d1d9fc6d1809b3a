/*
 * Turns Joda DateTime values into display strings. Dates go through Android's DateUtils using flag
 * combinations, times use Joda patterns that follow the device's 12/24-hour setting, and there is
 * also a bare am/pm hour label. Every locale-sensitive call uses the application instance as
 * context. The today check compares calendar days in the value's own zone.
 */
package com.ralrizo.babydaybook.utils;

import android.text.format.DateFormat;
import android.text.format.DateUtils;

import com.ralrizo.babydaybook.MyApp;

import org.joda.time.DateTime;
import org.joda.time.LocalDate;

/**
 * Date and time texts in the app's language and the device's 12/24-hour setting.
 */
public class TimeUtils {

    public static String getFormattedDate(DateTime dt, boolean abbreviated) {
        return getFormattedDate(dt, abbreviated, true);
    }

    /**
     * For example "Nov 10, 2018" abbreviated, "November 10" without the year.
     */
    public static String getFormattedDate(DateTime dt, boolean abbreviated, boolean showYear) {
        // Exactly one of SHOW_YEAR and NO_YEAR is always set, so the year appears as the caller
        // asked and not as DateUtils would decide from the current year.
        int flags = DateUtils.FORMAT_SHOW_DATE
                | (showYear ? DateUtils.FORMAT_SHOW_YEAR : DateUtils.FORMAT_NO_YEAR)
                | (abbreviated ? DateUtils.FORMAT_ABBREV_MONTH : 0);
        return DateUtils.formatDateTime(MyApp.getInstance(), dt.getMillis(), flags);
    }

    /**
     * Weekday, month and year; the day of month is shown beside it in its own view.
     */
    public static String getFormattedDateForFiltersBar(DateTime dt) {
        // Two calls joined by a comma: the first yields only the short weekday, the second the
        // month and year with the day of month dropped.
        return DateUtils.formatDateTime(MyApp.getInstance(), dt.getMillis(),
                DateUtils.FORMAT_SHOW_WEEKDAY | DateUtils.FORMAT_ABBREV_WEEKDAY) + ", "
                + DateUtils.formatDateTime(MyApp.getInstance(), dt.getMillis(),
                DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_NO_MONTH_DAY | DateUtils.FORMAT_SHOW_YEAR);
    }

    /**
     * The time; with showDate, a time not on today is preceded by its short date.
     */
    public static String getFormattedDateTimeForNotification(DateTime dt, boolean showDate) {
        String time = dt.toString(getTimeFormat(false));
        // Times on today stay bare. Times on other days get a short month-and-day in front,
        // without the year.
        if (showDate && !isTodayDate(dt)) {
            return DateUtils.formatDateTime(MyApp.getInstance(), dt.getMillis(),
                    DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_NO_YEAR | DateUtils.FORMAT_ABBREV_MONTH) + " " + time;
        }
        return time;
    }

    /**
     * For example 0 gives "12am", 14 gives "2pm".
     */
    public static String getAmPmHoursFrom24h(int hour24) {
        // Both 0 and 12 map to 12, and 23 gives 11.
        int hour12 = hour24 % 12 == 0 ? 12 : hour24 % 12;
        // The suffix tests hour24 % 24, so an hour of 24 counts as morning and gives "12am".
        return hour12 + (hour24 % 24 < 12 ? "am" : "pm");
    }

    public static boolean is24HourFormat() {
        return DateFormat.is24HourFormat(MyApp.getInstance());
    }

    /**
     * A Joda pattern for DateTime.toString.
     */
    public static String getTimeFormat(boolean withSeconds) {
        String seconds = withSeconds ? ":ss" : "";
        // For example, with seconds in 12-hour mode the pattern is "h:mm:ss a", giving 2:05:09 PM,
        // while 24-hour mode gives "HH:mm:ss", giving 14:05:09.
        return is24HourFormat() ? "HH:mm" + seconds : "h:mm" + seconds + " a";
    }

    public static boolean isTodayDate(DateTime dt) {
        // Today is taken in dt's own zone and not the default one, so a value is judged by its own
        // calendar.
        return dt.toLocalDate().equals(LocalDate.now(dt.getZone()));
    }
}
