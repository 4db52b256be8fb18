/*
 * Holds the closing and weather-alert counts from a parsed response. Each getter substitutes a
 * default model when its count is missing, so callers never get null.
 */
package com.cyrarex.linmedia.app.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.cyrarex.linmedia.app.model.weather.WeatherAlertCountModel;

/**
 * Model for event count.
 */
public class EventCountModel {

	@SerializedName("closing_count")
	@Expose
	ClosingCountModel closingCount;
	
	@SerializedName("alerts_count")
	@Expose
	WeatherAlertCountModel weatherCount;
	
	public ClosingCountModel getClosingCount() {
		// The new default is stored, so later calls return the same instance.
		if (closingCount == null) {
			closingCount = new ClosingCountModel();
		}
		return closingCount;
	}
	
	public WeatherAlertCountModel getWeatherCount() {
		if (weatherCount == null) {
			weatherCount = new WeatherAlertCountModel();
		}
		return weatherCount;
	}
}
