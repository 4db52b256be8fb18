/*
 * Each setter keeps the value and registers it under its wire field name with no hint, so the
 * serializer types it by its Java class.
 */
package com.adobe.primetime.va.plugins.heartbeat.engine.model.dao;

/**
 * Analytics report suite, tracking server and SSL flag in the "sc" realm.
 */
public class AdobeAnalyticsDao extends Dao {
	private static final String REALM = "sc";
	private String _reportSuiteId;
	private String _trackingServer;
	private long _ssl;

	public AdobeAnalyticsDao() {
		super(REALM);

		setReportSuiteId("");
		setTrackingServer("");
		// Defaults are written too: an empty string is not null, so the serializer still sends
		// "s:sc:rsid=" and "l:sc:ssl=0".
		setSsl(0);
	}

	public void setReportSuiteId(String reportSuiteId) {
		_reportSuiteId = reportSuiteId;
		setField("rsid", _reportSuiteId, null);
	}

	public void setTrackingServer(String trackingServer) {
		_trackingServer = trackingServer;
		setField("tracking_server", _trackingServer, null);
	}

	public void setSsl(long ssl) {
		_ssl = ssl;
		setField("ssl", _ssl, null);
	}
}
