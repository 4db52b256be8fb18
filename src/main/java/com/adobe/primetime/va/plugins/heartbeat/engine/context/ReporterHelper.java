/*
 * Reads the Context's package-level fields directly: the counters for running totals, the timeline
 * for quantum spans and the four data blocks for each report's header. Each report entry is built
 * from one span and its item.
 */
package com.adobe.primetime.va.plugins.heartbeat.engine.context;

import com.adobe.primetime.va.plugins.heartbeat.engine.model.dao.EventDao;
import com.adobe.primetime.va.plugins.heartbeat.engine.model.report.Report;
import com.adobe.primetime.va.plugins.heartbeat.engine.model.report.ReportEntry;

/**
 * Builds the reports of a Context: one call for a single event, or the calls of a closed quantum
 * of the timeline. Every report carries the context's analytics, service-provider, user and
 * session data.
 */
public class ReporterHelper {

	private final Context _context;

	public ReporterHelper(Context context) {
		_context = context;
	}

	public Report createReportForItem(TimelineItem item, Long trackingInterval) {
		Report report = _createReport();
		// The item counts as one call with no duration, and the returned totals already include
		// it.
		long[] totals = _context._counters.add(item, 1, 0);
		report.addReportEntry(_createEntry(new Timeline.Span(item, item.ts, 1, 0, totals), trackingInterval));
		return report;
	}

	public Report createReportForQuantum(Long trackingInterval, boolean isFinal) {
		Report report = _createReport();
		// The quantum is closed at the current wall-clock time, giving one entry per span it
		// returns.
		for (Timeline.Span span : _context._timeline.closeQuantum(System.currentTimeMillis(), isFinal)) {
			report.addReportEntry(_createEntry(span, trackingInterval));
		}
		return report;
	}

	private Report _createReport() {
		return new Report(_context._adobeAnalyticsData, _context._serviceProviderData, _context._userData, _context._sessionData);
	}

	private static ReportEntry _createEntry(Timeline.Span span, Long trackingInterval) {
		TimelineItem item = span.item;
		EventDao eventData = new EventDao(trackingInterval);
		eventData.setType(item.eventType);
		// A null playhead is sent as 0.0.
		eventData.setPlayhead(item.playhead != null ? item.playhead : 0.0);
		eventData.setTs(span.ts);
		// -1 marks an item with no earlier item of the same type.
		eventData.setPrevTs(item.prevItemOfSameType != null ? item.prevItemOfSameType.ts : -1);
		eventData.setCount(span.count);
		eventData.setDuration(span.duration);
		// Slot 0 is the running count and slot 1 the running duration, as Counters.add fills them.
		eventData.setTotalCount(span.totals[0]);
		eventData.setTotalDuration(span.totals[1]);
		return new ReportEntry(eventData, item.assetData, item.streamData, item.qosData);
	}
}
