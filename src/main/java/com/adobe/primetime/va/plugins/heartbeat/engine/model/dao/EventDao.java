/*
 * Event record under the "event" realm holding a type, per-interval and running counts and
 * durations, a playhead, id, source and timestamps, with each setter mirroring its value into the
 * Dao map. Setting ts also recomputes a UTC date rounded down to the start of the tracking
 * interval and stores it as a nested DateDao under "ts_as_date". setTsAsDate instead stores a
 * given date without rounding. Dates are copied on the way in and out, so callers never hold the
 * stored Date.
 */
package com.adobe.primetime.va.plugins.heartbeat.engine.model.dao;

import java.util.Date;

public class EventDao extends Dao {

    public static final String EVENT_TYPE_START = "start";
    public static final String EVENT_TYPE_COMPLETE = "complete";
    public static final String EVENT_TYPE_ACTIVE = "active";
    public static final String EVENT_TYPE_PLAY = "play";
    public static final String EVENT_TYPE_PAUSE = "pause";
    public static final String EVENT_TYPE_LOAD = "load";
    public static final String EVENT_TYPE_UNLOAD = "unload";
    public static final String EVENT_TYPE_BUFFER = "buffer";
    public static final String EVENT_TYPE_BITRATE_CHANGE = "bitrate_change";
    public static final String EVENT_TYPE_CHAPTER_START = "chapter_start";
    public static final String EVENT_TYPE_CHAPTER_COMPLETE = "chapter_complete";
    public static final String EVENT_TYPE_ERROR = "error";
    private static final String REALM = "event";
    /**
     * Interval in seconds, fixed at construction. It must not be zero: the constructor already
     * calls setTs, and a zero interval makes the division in _updateTsAsDate throw
     * ArithmeticException.
     */
    private final long _trackingInterval;
    private String _type;
    private long _count;
    private long _totalCount;
    private long _duration;
    private long _totalDuration;
    private double _playhead;
    private String _id;
    private String _source;
    private long _prevTs;
    private long _ts;
    private Date _tsAsDate;

    /**
     * Fills every field with a default so every key exists in the map. setTs runs last and after
     * _trackingInterval is assigned, because it reads that interval to build the rounded date.
     */
    public EventDao(long trackingInterval) {
        super(REALM);

        _trackingInterval = trackingInterval;

        setType("");
        setCount(0);
        setTotalCount(0);
        setDuration(0);
        setTotalDuration(0);
        setPlayhead(0);
        setId("");
        setSource("");
        setPrevTs(-1);
        // Starts at the current time in epoch milliseconds.
        setTs((new Date()).getTime());
    }

    public String getType() {
        return _type;
    }

    public void setType(String type) {
        _type = type;
        setField("type", _type, null);
    }

    public long getCount() {
        return _count;
    }

    public void setCount(long count) {
        _count = count;
        setField("count", _count, null);
    }

    public long getTotalCount() {
        return _totalCount;
    }

    public void setTotalCount(long totalCount) {
        _totalCount = totalCount;
        setField("total_count", _totalCount, null);
    }

    public long getDuration() {
        return _duration;
    }

    public void setDuration(long duration) {
        _duration = duration;
        setField("duration", _duration, null);
    }

    public long getTotalDuration() {
        return _totalDuration;
    }

    public void setTotalDuration(long totalDuration) {
        _totalDuration = totalDuration;
        setField("total_duration", _totalDuration, null);
    }

    public double getPlayhead() {
        return _playhead;
    }

    public void setPlayhead(double playhead) {
        _playhead = playhead;
        setField("playhead", _playhead, null);
    }

    public String getId() {
        return _id;
    }

    public void setId(String id) {
        _id = id;
        setField("id", _id, null);
    }

    public String getSource() {
        return _source;
    }

    public void setSource(String source) {
        _source = source;
        setField("source", _source, null);
    }

    public long getPrevTs() {
        return _prevTs;
    }

    public void setPrevTs(long prevTs) {
        _prevTs = prevTs;
        setField("prev_ts", _prevTs, null);
    }

    public long getTs() {
        return _ts;
    }

    /**
     * Also replaces any date set earlier through setTsAsDate, because the date is always rebuilt
     * from ts here.
     */
    public void setTs(long ts) {
        _ts = ts;
        setField("ts", _ts, null);
        _updateTsAsDate();
    }

    /**
     * Returns a copy, so changing the returned Date does not alter the stored one.
     */
    public Date getTsAsDate() {
        return new Date(_tsAsDate.getTime());
    }

    /**
     * Neither rounds nor touches ts, so after this call ts and ts_as_date may describe different
     * times until setTs runs again.
     */
    public void setTsAsDate(Date date) {
        _tsAsDate = new Date(date.getTime());
        DateDao dateDao = new DateDao(REALM, _tsAsDate);
        setField("ts_as_date", dateDao, null);
    }

    private void _updateTsAsDate() {
        final long millisecondsPerSecond = 1000;
        final long trackingIntervalInMilliseconds = _trackingInterval * millisecondsPerSecond;
        // Integer division drops the remainder. For example, a 10 s interval gives 10000 ms, and
        // ts 1234567 becomes 1234567 / 10000 = 123, then 123 * 10000 = 1230000 ms.
        final long truncatedMilliseconds = (_ts / trackingIntervalInMilliseconds) * trackingIntervalInMilliseconds;

        _tsAsDate = new Date(truncatedMilliseconds);
        DateDao dateDao = new DateDao(REALM, _tsAsDate);

        setField("ts_as_date", dateDao, null);
    }
}
