/*
 * Marker event with no fields; its type alone is the signal.
 */
package com.cyrarex.linmedia.app.event;

public class EndReportItFormEvent extends BaseEvent {

    public EndReportItFormEvent() {}
}
