/*
 * Holds the shared string keys for intervals, servers, error and job identifiers, messages and
 * flags. The class has no behavior: code that writes a value and code that reads it must use the
 * same constant so both agree on the key text.
 */
package com.adobe.primetime.va.plugins.heartbeat.engine.event;

public class EventKeyName {
	public static final String CHECK_STATUS_INTERVAL = "check_status_interval";
	public static final String CHECK_STATUS_SERVER = "check_status_server";
	public static final String DETAILS = "details";
	public static final String ERROR_ID = "error_id";
	public static final String JOB_ID = "job_id";
	public static final String MESSAGE = "message";
	public static final String QUIET_MODE = "quiet_mode";
	public static final String REPORT = "report";
	public static final String RESET = "reset";
	public static final String SERVER_RESPONSE = "server_response";
	public static final String SOURCE = "source";
	/**
	 * The timer, tracking and check-status intervals use three distinct keys, so one is never read
	 * in place of another.
	 */
	public static final String TIMER_INTERVAL = "timer_interval";
	public static final String TRACKING_SERVER = "tracking_server";
	public static final String TRACK_EXTERNAL_ERRORS = "track_external_errors";
	public static final String TRACKING_INTERVAL = "tracking_interval";
	public static final String SDK = "sdk";
}
