/*
 * Event subclass with a single type name for when context data becomes available; it carries the
 * type and an optional payload.
 */
package com.adobe.primetime.va.plugins.heartbeat.engine.event;

import com.adobe.primetime.core.radio.Event;

public class ContextEvent extends Event {

	public static final String CONTEXT_DATA_AVAILABLE = "context_data_available";
	
	public ContextEvent(String type) {
		super(type);
	}
	
	public ContextEvent(String type, Object data) {
		super(type, data);
	}

}
