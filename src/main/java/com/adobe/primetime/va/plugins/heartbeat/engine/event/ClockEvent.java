/*
 * Names timer events in two groups, a tracking clock and a check-status clock, each with enable,
 * tick and disable types, plus a request for check-status settings; instances pass the type and an
 * optional payload to the base Event.
 */
package com.adobe.primetime.va.plugins.heartbeat.engine.event;

import com.adobe.primetime.core.radio.Event;

public class ClockEvent extends Event {

	public static final String CLOCK_TRACKING_ENABLE = "CLOCK_TRACKING_ENABLE";
	public static final String CLOCK_TRACKING_TICK = "CLOCK_TRACKING_TICK";
	public static final String CLOCK_TRACKING_DISABLE = "CLOCK_TRACKING_DISABLE";
	public static final String CLOCK_CHECK_STATUS_GET_SETTINGS = "CLOCK_CHECK_STATUS_GET_SETTINGS";
	public static final String CLOCK_CHECK_STATUS_ENABLE = "CLOCK_CHECK_STATUS_ENABLE";
	public static final String CLOCK_CHECK_STATUS_TICK = "CLOCK_CHECK_STATUS_TICK";
	public static final String CLOCK_CHECK_STATUS_DISABLE = "CLOCK_CHECK_STATUS_DISABLE";

	public ClockEvent(String type) {
		super(type);
	}
	
	public ClockEvent(String type, Object data) {
		super(type, data);
	}
}
