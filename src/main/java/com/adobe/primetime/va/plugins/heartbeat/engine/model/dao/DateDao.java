/*
 * Splits a Date into UTC year, month, day, hour, minute and second, keeping each both as a final
 * field and as a map entry tagged with the SHORT hint. An instance never changes after
 * construction; EventDao builds a fresh one whenever its date changes and nests it as a field
 * value.
 */
package com.adobe.primetime.va.plugins.heartbeat.engine.model.dao;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

// Used by Dao classes that serialize timestamps as UTC date fields.
class DateDao extends Dao {

    private final long _year;
    private final long _month;
    private final long _day;
    private final long _hour;
    private final long _minute;
    private final long _second;

    public DateDao(String realm, Date date) {
        super(realm);

        Calendar calendar = Calendar.getInstance();
        // The zone is set before setTime and before reading fields, so every part is read in UTC
        // whatever the device's default zone is.
        calendar.setTimeZone(TimeZone.getTimeZone("UTC"));
        calendar.setTime(date);

        _year = calendar.get(Calendar.YEAR);
        setField("year", _year, Dao.Hint.SHORT);
        // Calendar.MONTH counts from zero, so adding 1 stores 1 to 12; January comes back as 0 and
        // is stored as 1.
        _month = calendar.get(Calendar.MONTH) + 1;
        setField("month", _month, Dao.Hint.SHORT);
        _day = calendar.get(Calendar.DAY_OF_MONTH);
        setField("day", _day, Dao.Hint.SHORT);
        // HOUR_OF_DAY gives 0 to 23, so afternoon hours are not folded into a 12-hour clock.
        _hour = calendar.get(Calendar.HOUR_OF_DAY);
        setField("hour", _hour, Dao.Hint.SHORT);
        _minute = calendar.get(Calendar.MINUTE);
        setField("minute", _minute, Dao.Hint.SHORT);
        _second = calendar.get(Calendar.SECOND);
        setField("second", _second, Dao.Hint.SHORT);
    }

    public long getYear() {
        return _year;
    }

    public long getMonth() {
        return _month;
    }

    public long getDay() {
        return _day;
    }

    public long getHour() {
        return _hour;
    }

    public long getMinute() {
        return _minute;
    }

    public long getSecond() {
        return _second;
    }
}
