/*
 * Filled by Gson; a field stays null when its key is missing from the JSON, and the getters return
 * the raw strings for the caller to parse.
 */
package com.lin.pojo;

import com.google.gson.annotations.SerializedName;

/**
 * One fenced place of a geofence campaign. The values are strings in the campaign-list JSON;
 * GeoCampaignUtil parses lat and lng as doubles and the radius, in meters, as a float.
 */
public class GeoFencedLocations {

	/**
	 * Gson sets these private fields by reflection, so no setters are needed.
	 */
	@SerializedName("lat")
	private String lat;

	@SerializedName("lng")
	private String lng;

	@SerializedName("radius")
	private String radius;

	/**
	 * Sent as a "geofence_id" custom targeting value when the device is inside the radius.
	 */
	@SerializedName("customParam")
	private String customParam;

	public String getLat() {
		return lat;
	}

	public String getLng() {
		return lng;
	}

	public String getRadius() {
		return radius;
	}

	public String getCustomParam() {
		return customParam;
	}
}
