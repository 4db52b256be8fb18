/*
 * Gson model for a closings and weather-alerts response: an update stamp, a list of ClosingModel
 * entries and a list of WeatherAlertModel entries. String getters pass values through
 * NullValueHandler.handle. The two list getters return the parsed lists as they are, so either can
 * be null when its key is absent. ClosingComparator orders closings by organization name.
 */
package com.cyrarex.linmedia.app.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.cyrarex.linmedia.app.utils.NullValueHandler;

import java.util.ArrayList;
import java.util.Comparator;

public class ClosingsAlertsModel {

	@SerializedName("closings_update")
	@Expose
	private String closingsUpdated;

	@SerializedName("closings")
	@Expose
	private ArrayList<ClosingModel> closings;

	@SerializedName("alerts")
	@Expose
	private ArrayList<WeatherAlertModel> weatherAlerts;

	/**
	 * Returns the model's own list object, so changes made by a caller are seen by every other
	 * holder of this model.
	 */
	public ArrayList<WeatherAlertModel> getWeatherAlerts() {
		return weatherAlerts;
	}

	public ArrayList<ClosingModel> getClosings() {
		return closings;
	}

	public String getClosingsUpdated() {
		return NullValueHandler.handle(closingsUpdated);
	}

	public static class WeatherAlertModel {

		@SerializedName("summary")
		@Expose
		private String summary;

		@SerializedName("title")
		@Expose
		private String title;

		@SerializedName("updated")
		@Expose
		private String updated;

		@SerializedName("expires")
		@Expose
		private String expires;

		@SerializedName("area")
		@Expose
		private String area;

		@SerializedName("published")
		@Expose
		private String published;

		public String getUpdated() {
			return NullValueHandler.handle(updated);
		}

		public String getExpires() {
			return NullValueHandler.handle(expires);
		}

		public String getArea() {
			return NullValueHandler.handle(area);
		}

		public String getTitle() {
			return NullValueHandler.handle(title);
		}

		public String getSummary() {
			return NullValueHandler.handle(summary);
		}

		public String getPublished() {
			return NullValueHandler.handle(published);
		}

	}

	public static class ClosingModel {

		@SerializedName("category")
		@Expose
		private String category;

		/**
		 * The JSON key "county" fills this field, so getLocation returns the county value.
		 */
		@SerializedName("county")
		@Expose
		private String location;

		@SerializedName("organization")
		@Expose
		private String organization;

		@SerializedName("status")
		@Expose
		private String status;

		public String getOrganization() {
			return NullValueHandler.handle(organization);
		}

		public String getStatus() {
			return NullValueHandler.handle(status);
		}

		public String getCategory() {
			return NullValueHandler.handle(category);
		}

		public String getLocation() {
			return NullValueHandler.handle(location);
		}

		/**
		 * Uses String.compareTo on organization names, which is case-sensitive by UTF-16 code
		 * unit: "Zeta" (Z is 90) sorts before "alpha" (a is 97).
		 */
		public static class ClosingComparator implements Comparator<ClosingModel> {
			@Override
			public int compare(ClosingModel lhs, ClosingModel rhs) {
				return lhs.getOrganization().compareTo(rhs.getOrganization());
			}
		}
	}
}
