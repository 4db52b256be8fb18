/*
 * Marker event with no fields; only its type carries meaning.
 */
package com.cyrarex.linmedia.app.event;

public class EndReportItSplashEvent extends BaseEvent {

    public EndReportItSplashEvent() {}
}
