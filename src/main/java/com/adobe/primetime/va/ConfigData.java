/*
 * Holds the settings read by VideoHeartbeat.configure: the tracking server and job id build the
 * heartbeat plugin config, quietMode is copied into it, and debugLogging switches the logger. The
 * three constructor values cannot change afterwards, while the public fields keep their defaults
 * until set.
 */
package com.adobe.primetime.va;

public class ConfigData {
    private static final String DEFAULT_UNKNOWN = "unknown";
    private static final String DEFAULT_EMPTY_STRING = "";
    public String ovp = DEFAULT_UNKNOWN;
    public String sdk = DEFAULT_UNKNOWN;
    public String channel = DEFAULT_EMPTY_STRING;
    public Boolean debugLogging = false;
    public Boolean quietMode = false;
    /**
     * When true, configure overwrites ovp with a fixed value; a non-null value in the next field
     * likewise replaces sdk.
     */
    public Boolean __primetime = false;
    public String __psdkVersion;
    private final String _trackingServer;
    private final String _jobId;
    private final String _publisher;

    public ConfigData(String trackingServer, String jobId, String publisher) {
        _trackingServer = trackingServer;
        _jobId = jobId;
        _publisher = publisher;
    }

    public String getTrackingServer() {
        return _trackingServer;
    }

    public String getJobId() {
        return _jobId;
    }

    public String getPublisher() {
        return _publisher;
    }

}
