/*
 * Fixed time and type, with a payload bundle that stays mutable through addString.
 */
package com.jalvilix.androidsdk.util;

import android.os.Bundle;

/**
 * A piece of stream metadata (captions, ad cues, ...) due at a play time.
 */
public class TimedEvent {

	public enum MetadataType {
		EVENT_METADATA,
		EVENT_608,
		EVENT_CC,
		EVENT_TTML,
		EVENT_AD,
		EVENT_AD_FINISHED
	}

	private final long time;
	private final MetadataType type;
	private final Bundle bundle;

	public TimedEvent(long time, MetadataType type) {
		// Starts with an empty bundle, so addString always has one to write into.
		this(time, type, new Bundle());
	}

	public TimedEvent(long time, MetadataType type, Bundle bundle) {
		this.time = time;
		this.type = type;
		// The bundle is kept as given, not copied, so later changes by the caller show here, and
		// getBundle returns the same instance.
		this.bundle = bundle;
	}

	public long getTime() {
		return time;
	}

	public MetadataType getType() {
		return type;
	}

	public Bundle getBundle() {
		return bundle;
	}

	public void addString(String key, String value) {
		bundle.putString(key, value);
	}
}
