/*
 * Filled in time order with addReportEntry, then carried to Network in a context_data_available
 * event, where the serializer makes one query string per entry, each opening with the four shared
 * DAOs.
 */
package com.adobe.primetime.va.plugins.heartbeat.engine.model.report;

import com.adobe.primetime.va.plugins.heartbeat.engine.model.dao.AdobeAnalyticsDao;
import com.adobe.primetime.va.plugins.heartbeat.engine.model.dao.ServiceProviderDao;
import com.adobe.primetime.va.plugins.heartbeat.engine.model.dao.SessionDao;
import com.adobe.primetime.va.plugins.heartbeat.engine.model.dao.UserDao;

import java.util.ArrayList;
import java.util.List;

/**
 * The calls to send for one engine step: the session-wide data every call carries, and one entry
 * per call in time order.
 */
public class Report {
	/**
	 * Shared by every entry: the serializer writes these four first, in this order, on each query
	 * string.
	 */
	public final AdobeAnalyticsDao adobeAnalyticsData;
	public final ServiceProviderDao serviceProviderData;
	public final UserDao userData;
	public final SessionDao sessionData;

	private final List<ReportEntry> _reportEntries = new ArrayList<>();

	public Report(AdobeAnalyticsDao adobeAnalyticsData, ServiceProviderDao serviceProviderData, UserDao userData, SessionDao sessionData) {
		this.adobeAnalyticsData = adobeAnalyticsData;
		this.serviceProviderData = serviceProviderData;
		this.userData = userData;
		this.sessionData = sessionData;
	}

	public void addReportEntry(ReportEntry reportEntry) {
		_reportEntries.add(reportEntry);
	}

	/**
	 * The live list, not a copy: what a caller adds or removes here changes the report.
	 */
	public List<ReportEntry> getReportEntries() {
		return _reportEntries;
	}
}
