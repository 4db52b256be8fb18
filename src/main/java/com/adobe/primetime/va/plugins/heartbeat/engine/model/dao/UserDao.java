/*
 * Setters keep each id and register it under a short wire name: "id", "aid" and "mid".
 */
package com.adobe.primetime.va.plugins.heartbeat.engine.model.dao;

/**
 * The viewer's visitor ids in the "user" realm.
 */
public class UserDao extends Dao {
	private static final String REALM = "user";
	private String _visitorId;
	private String _analyticsVisitorId;
	private String _marketingCloudVisitorId;

	public UserDao() {
		// Unlike the other DAOs, no field is set here, so an id is registered only once its setter
		// runs; a null id is left out when serialized.
		super(REALM);
	}

	public void setVisitorId(String visitorId) {
		_visitorId = visitorId;
		setField("id", _visitorId, null);
	}

	public void setAnalyticsVisitorId(String analyticsVisitorId) {
		_analyticsVisitorId = analyticsVisitorId;
		setField("aid", _analyticsVisitorId, null);
	}

	public void setMarketingCloudVisitorId(String marketingCloudVisitorId) {
		_marketingCloudVisitorId = marketingCloudVisitorId;
		setField("mid", _marketingCloudVisitorId, null);
	}
}
