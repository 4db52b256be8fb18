/*
 * Callers place states with addItem and clock ticks with addActiveItem as they happen, and the
 * tracking clock calls closeQuantum once per quantum. Each close turns what was placed into spans,
 * feeds them to the context's counters, empties the list and keeps the last state to open the next
 * quantum. Times are wall-clock milliseconds, and the list is taken to be in time order.
 */
package com.adobe.primetime.va.plugins.heartbeat.engine.context;

import java.util.ArrayList;
import java.util.List;

/**
 * The playback states (start, play, pause, buffer, complete...) of the current video in time order,
 * cut into quanta by the tracking clock. A state lasts until the next state is placed, and a state
 * still open when a quantum closes is carried into the next quantum. Active items (clock ticks)
 * only mark the moment of a heartbeat and last no time.
 */
public class Timeline {

	/**
	 * The part of an item that falls in one quantum.
	 */
	static final class Span {
		final TimelineItem item;
		/**
		 * Start of this part in milliseconds: the quantum start for a carried state, else the
		 * item's own time; count is 1 for a newly placed item and 0 for a carried one, and totals
		 * is what the counters gave back after adding this span.
		 */
		final long ts;
		final long count;
		final long duration;
		final long[] totals;

		Span(TimelineItem item, long ts, long count, long duration, long[] totals) {
			this.item = item;
			this.ts = ts;
			this.count = count;
			this.duration = duration;
			this.totals = totals;
		}
	}

	private final Context _context;
	private final List<TimelineItem> _items = new ArrayList<>();
	private TimelineItem _last;
	/**
	 * The state still open when the last quantum closed; it opens the next quantum.
	 */
	private TimelineItem _carriedState;
	private long _quantumStart;

	public Timeline(Context context) {
		_context = context;
		// The first quantum starts when the timeline is made.
		_quantumStart = System.currentTimeMillis();
	}

	public void addItem(TimelineItem item) {
		_items.add(item);
		_last = item;
	}

	public void addActiveItem(TimelineItem item) {
		_items.add(item);
	}

	/**
	 * The last state placed, or null before any.
	 */
	public TimelineItem getLast() {
		return _last;
	}

	/**
	 * Closes the quantum at now and gives its spans: the carried state first (it counts no new
	 * call), then each item placed since, each state lasting until the next state or now. The
	 * context's counters add up every span. After a final quantum nothing is carried.
	 */
	List<Span> closeQuantum(long now, boolean isFinal) {
		List<TimelineItem> items = new ArrayList<>();
		if (_carriedState != null) {
			items.add(_carriedState);
		}
		items.addAll(_items);

		List<Span> spans = new ArrayList<>();
		for (int i = 0; i < items.size(); i++) {
			TimelineItem item = items.get(i);
			boolean carried = i == 0 && item == _carriedState;
			long start = carried ? _quantumStart : item.ts;
			long duration = 0;
			// Only the event type decides here: an item of type "active" lasts no time whichever
			// add method placed it, while _last is set only by addItem.
			if (!item.eventType.equals("active")) {
				long end = now;
				for (int j = i + 1; j < items.size(); j++) {
					if (!items.get(j).eventType.equals("active")) {
						end = items.get(j).ts;
						break;
					}
				}
				// Example: quantum start 1000, carried play, pause at 1400, tick at 1500, now 2000
				// gives play 1000–1400 (count 0, 400 ms), pause 1400–2000 (600 ms, the tick
				// skipped) and the tick with 0 ms; the clamp keeps an out-of-order time from
				// giving a negative duration.
				duration = Math.max(0, end - start);
			}
			long count = carried ? 0 : 1;
			spans.add(new Span(item, start, count, duration, _context._counters.add(item, count, duration)));
		}

		_items.clear();
		// The carried state is the last one placed with addItem, even from an earlier quantum;
		// ticks are never carried.
		_carriedState = isFinal ? null : _last;
		_quantumStart = now;
		return spans;
	}
}
