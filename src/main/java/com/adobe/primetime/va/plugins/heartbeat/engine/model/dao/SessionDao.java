/*
 * Session id record under the "event" realm. Until setSessionId runs, the getter returns null and
 * the map has no "sid" entry.
 */
package com.adobe.primetime.va.plugins.heartbeat.engine.model.dao;

public class SessionDao extends Dao {
    private static final String REALM = "event";
    private String _sessionId;

    public SessionDao() {
        super(REALM);
    }

    public String getSessionId() {
        return _sessionId;
    }

    public void setSessionId(String sessionId) {
        _sessionId = sessionId;
        setField("sid", _sessionId, null);
    }
}
