/*
 * Defines the string type names for tracking events such as play, pause, load, buffer, seek,
 * bitrate change, ad and chapter boundaries, errors and configuration, and an Event subclass that
 * carries one of them. The constructors only forward to the base Event, so a type string is not
 * checked against these constants here.
 */
package com.adobe.primetime.va.plugins.heartbeat.engine.event;

import com.adobe.primetime.core.radio.Event;

public class ApiEvent extends Event {

	public static final String API_PLAY = "api_play";
	public static final String API_PAUSE = "api_pause";
	public static final String API_VIDEO_START = "api_video_start";
	public static final String API_VIDEO_COMPLETE = "api_video_complete";
	public static final String API_VIDEO_LOAD = "api_video_load";
	public static final String API_VIDEO_UNLOAD = "api_video_unload";
	public static final String API_BUFFER_START = "api_buffer_start";
	public static final String API_SEEK_START = "api_seek_start";
	public static final String API_SEEK_COMPLETE = "api_seek_complete";
	public static final String API_BITRATE_CHANGE = "api_bitrate_change";
	public static final String API_AD_START = "api_ad_start";
	public static final String API_AD_COMPLETE = "api_ad_complete";
	public static final String API_CHAPTER_START = "api_chapter_start";
	public static final String API_CHAPTER_COMPLETE = "api_chapter_complete";
	public static final String API_TRACK_ERROR = "api_track_error";
	public static final String API_TRACK_INTERNAL_ERROR = "api_track_internal_error";
	public static final String API_CONFIG = "api_config";

	public ApiEvent(String type) {
		super(type);
	}

	/**
	 * Use this form to attach a payload object alongside the type; the one-argument form passes
	 * the type alone.
	 */
	public ApiEvent(String type, Object data) {
		super(type, data);
	}

}
