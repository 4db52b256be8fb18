package com.cyrarex.linmedia.app.model.videostream;

import com.google.gson.annotations.Expose;
import com.cyrarex.linmedia.app.utils.NullValueHandler;

/**
 * Represents a stream event in the context of a stream
 */
public class StreamEvent {
    /**
     * Start and end are boxed doubles and duration a boxed integer, all null when absent.
     */
    @Expose private Double start;
    @Expose private Double end;
    @Expose private Integer duration;
    /**
     * String getters pass through NullValueHandler, while the numeric getters may return null.
     */
    @Expose private String timedesc;
    @Expose private String title;

    /**
     * Returns the duration of the event
     * @return The duration
     */
    public Integer getDuration() { return duration;}

    /**
     * Returns the event end time
     * @return The end
     */
    public Double getEnd() { return end; }

    /**
     * Returns the event start time
     * @return The start
     */
    public Double getStart() { return start;}

    /**
     * Returns the time description of the event
     * @return The timedesc
     */
    public String getTimedesc() { return NullValueHandler.handle(timedesc); }

    /**
     * Returns the event title
     * @return The title
     */
    public String getTitle() { return NullValueHandler.handle(title); }

}
