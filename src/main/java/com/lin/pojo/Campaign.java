/*
 * Gson wrapper for the "campaigns" JSON array, which FindAndCompareGeofence reads element by
 * element.
 */
package com.lin.pojo;

import com.google.gson.annotations.SerializedName;

/**
 * Campaigns
 *
 */
public class Campaign {

	@SerializedName("campaigns")
	private GeoFenceCampaign[] campaigns;

	public GeoFenceCampaign[] getCampaigns() {
		return campaigns;
	}

	public void setCampaigns(GeoFenceCampaign[] campaigns) {
		this.campaigns = campaigns;
	}
}
