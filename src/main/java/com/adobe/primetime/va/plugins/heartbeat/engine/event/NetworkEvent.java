/*
 * Event subclass with a single type name for completion of a check-status network request;
 * instances carry the type and an optional payload.
 */
package com.adobe.primetime.va.plugins.heartbeat.engine.event;

import com.adobe.primetime.core.radio.Event;

public class NetworkEvent extends Event {

	public static final String NETWORK_CHECK_STATUS_COMPLETE = "network_check_status_complete";

	public NetworkEvent(String type) {
		super(type);
	}
	
	public NetworkEvent(String type, Object data) {
		super(type, data);
	}
}
