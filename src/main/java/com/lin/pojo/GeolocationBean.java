/*
 * Gson binds the nested object into Position, and the getters read through it.
 */
package com.lin.pojo;

import com.google.gson.annotations.SerializedName;

/**
 * Reply of the geolocation API: {"location": {"lat": .., "lng": ..}, "accuracy": ..}, accuracy in
 * meters.
 */
public class GeolocationBean {

	@SerializedName("location")
	private Position location;

	/**
	 * Stays 0 when the reply has no accuracy.
	 */
	@SerializedName("accuracy")
	private double accuracy;

	public double getLat() {
		// location is null when the reply has no "location" object, and this then throws
		// NullPointerException.
		return location.lat;
	}

	public double getLng() {
		return location.lng;
	}

	@Override
	public String toString() {
		return location.lat + "," + location.lng + " accuracy " + accuracy;
	}

	static class Position {
		@SerializedName("lat")
		double lat;

		@SerializedName("lng")
		double lng;
	}
}
