/*
 * A keyed map of two-slot arrays holding count and duration; add accumulates and resetCounters
 * drops.
 */
package com.adobe.primetime.va.plugins.heartbeat.engine.context;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Running totals of calls and time per asset and event type, reported as total_count and
 * total_duration.
 */
public class Counters {

	private final Map<String, long[]> _totals = new HashMap<>();

	/**
	 * Starts the asset's totals from zero again.
	 */
	public void resetCounters(String assetId, String assetType) {
		// Removes through the iterator to avoid ConcurrentModificationException. It reaches only
		// keys that begin with "type:id:", so getAssetKey must produce that form for the reset to
		// apply.
		String prefix = assetType + ":" + assetId + ":";
		Iterator<String> keys = _totals.keySet().iterator();
		while (keys.hasNext()) {
			if (keys.next().startsWith(prefix)) {
				keys.remove();
			}
		}
	}

	/**
	 * Adds to the totals of the item's asset and event type; returns {total count, total duration}.
	 */
	long[] add(TimelineItem item, long count, long duration) {
		String key = item.getAssetKey() + ":" + item.eventType;
		long[] totals = _totals.get(key);
		if (totals == null) {
			totals = new long[2];
			_totals.put(key, totals);
		}
		totals[0] += count;
		totals[1] += duration;
		// Returns a copy, so callers cannot change the stored totals. Two add(item, 1, 0) calls,
		// for example, return {1, 0} and then {2, 0}.
		return totals.clone();
	}
}
