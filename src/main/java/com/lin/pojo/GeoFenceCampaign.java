/*
 * Gson model for one geofence campaign: an id, an end time, a placement id, a comma-separated list
 * of ad sizes and its fence locations. The matcher skips the campaign once its end time has passed
 * or when none of its sizes is requested.
 */
package com.lin.pojo;

import com.google.gson.annotations.SerializedName;

/**
 * 
 * Geofence Campaign Model 
 * 
 */
public class GeoFenceCampaign {

	@SerializedName("campaignId")
	private String campaignId;

	@SerializedName("geoFencedLocations")
	private GeoFencedLocations[] geoFencedLocations;

	/**
	 * Parsed as UTC in yyyy-MM-dd'T'HH:mm:ss form.
	 */
	@SerializedName("endDate")
	private String endDate;

	@SerializedName("placementId")
	private String placementId;

	/**
	 * Split on commas, and each piece is compared with the requested sizes, ignoring case.
	 */
	@SerializedName("adSizes")
	private String adSizes;

	public String getCampaignId() {
		return campaignId;
	}

	public void setCampaignId(String campaignId) {
		this.campaignId = campaignId;
	}

	public GeoFencedLocations[] getGeoFencedLocations() {
		return geoFencedLocations;
	}

	public void setGeoFencedLocations(GeoFencedLocations[] geoFencedLocations) {
		this.geoFencedLocations = geoFencedLocations;
	}

	public String getEndDate() {
		return endDate;
	}

	public void setEndDate(String endDate) {
		this.endDate = endDate;
	}

	public String getPlacementId() {
		return placementId;
	}

	public void setPlacementId(String placementId) {
		this.placementId = placementId;
	}

	public String getAdSizes() {
		return adSizes;
	}

	public void setAdSizes(String adSizes) {
		this.adSizes = adSizes;
	}
}
