package com.pelvorix.android.util;

import java.util.Calendar;

public class DateUtils {

    /**
     * Calendar days from start to end in local time, so a change of date counts as a day even if
     * less than 24 hours passed. Negative when end is before start.
     */
    public static long daysBetween(long start, long end) {
        return Math.round((startOfDay(end) - startOfDay(start)) / (double) android.text.format.DateUtils.DAY_IN_MILLIS);
    }

    private static long startOfDay(long time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        calendar.set(Calendar.HOUR_OF_DAY, 12);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }
}
