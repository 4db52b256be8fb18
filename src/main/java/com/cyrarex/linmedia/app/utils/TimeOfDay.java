/*
 * Turns a stored hour and minute into a Date on the current day, in the device's default time
 * zone.
 */
package com.cyrarex.linmedia.app.utils;

import java.util.Calendar;
import java.util.Date;

/**
 * A wall-clock time (hour 0-23 and minute), such as the start or end of push quiet time.
 */
public class TimeOfDay {
    private final int hour;
    private final int minute;

    public TimeOfDay(int hour, int minute) {
        this.hour = hour;
        this.minute = minute;
    }

    /**
     * @return today's date at this time, to the minute
     */
    public Date asDate() {
        Calendar calendar = Calendar.getInstance();
        // Calendar is lenient by default, so out-of-range values roll over: hour 24 gives midnight
        // of the next day instead of an error.
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        // Seconds and milliseconds are cleared so that two dates built from the same time compare
        // equal.
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }
}
