/*
 * One slot per asset key and event type, each replaced by the newest item.
 */
package com.adobe.primetime.va.plugins.heartbeat.engine.context;

import java.util.HashMap;
import java.util.Map;

/**
 * Remembers the latest item of each event type per asset, to link an item to its predecessor.
 */
public class History {

	private final Map<String, TimelineItem> _latestItems = new HashMap<>();

	public TimelineItem getPreviousItemOfSameTypeWith(TimelineItem item) {
		// Must be read before updateWith is called for the same item, or the item is found as its
		// own predecessor.
		return _latestItems.get(_key(item));
	}

	public void updateWith(TimelineItem item) {
		_latestItems.put(_key(item), item);
	}

	private static String _key(TimelineItem item) {
		return item.getAssetKey() + ":" + item.eventType;
	}
}
