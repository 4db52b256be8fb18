package com.lin.pojo;

import com.google.gson.annotations.SerializedName;

/**
 * Campaigns
 *
 */
public class Campaign {

	/**
	 * The getter and setter are named for locations but read and write this campaigns array.
	 */
	@SerializedName("campaigns")
	private GeoFenceCampaign[] campaigns;

	/**
	 * Returns null when the JSON has no "campaigns" key, so callers that loop over it throw.
	 */
	public GeoFenceCampaign[] getLocations() {
		return campaigns;
	}

	public void setLocations(GeoFenceCampaign[] campaigns) {
		this.campaigns = campaigns;
	}
}
