/*
 * Holds the tracking server and job id, both fixed at construction, plus a mutable quiet-mode
 * flag. HeartbeatPlugin.configure reads all three and forwards them.
 */
package com.adobe.primetime.va.plugins.heartbeat;

public class HeartbeatPluginConfig {

    private String _trackingServer;
    private String _jobId;
    public Boolean quietMode = false;

    public HeartbeatPluginConfig(String trackingServer, String jobId) {
        _trackingServer = trackingServer;
        _jobId = jobId;
    }

    public String getTrackingServer() {
        return _trackingServer;
    }

    public String getJobId() {
        return _jobId;
    }

}
