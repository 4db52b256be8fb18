/*
 * Gson model for one entry of the partners array: it pairs a partner ad unit name with the ad unit
 * that replaces it, plus id, partner id and timestamp strings kept as received. During a geofence
 * match, this entry's linAdUnit is picked when its partnerAdUnit equals the requested unit,
 * ignoring case, or is "default".
 */
package com.lin.pojo;

import com.google.gson.annotations.SerializedName;

/**
 * Stores AdunitID for the Derived PubId. 
 *
 */
public class AdUnitIdBean {

	@SerializedName("partnerAdUnit")
	private String partnerAdUnit;

	@SerializedName("id")
	private String id;

	@SerializedName("createdOn")
	private String createdOn;

	@SerializedName("partner_id")
	private String partner_id;

	@SerializedName("modifiedOn")
	private String modifiedOn;

	/**
	 * The value swapped in for the requested ad unit when this entry is chosen.
	 */
	@SerializedName("linAdUnit")
	private String linAdUnit;
	public String getPartnerAdUnit() {
		return partnerAdUnit;
	}

	public void setPartnerAdUnit(String partnerAdUnit) {
		this.partnerAdUnit = partnerAdUnit;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getCreatedOn() {
		return createdOn;
	}

	public void setCreatedOn(String createdOn) {
		this.createdOn = createdOn;
	}

	public String getPartner_id() {
		return partner_id;
	}

	public void setPartner_id(String partner_id) {
		this.partner_id = partner_id;
	}

	public String getModifiedOn() {
		return modifiedOn;
	}

	public void setModifiedOn(String modifiedOn) {
		this.modifiedOn = modifiedOn;
	}

	public String getLinAdUnit() {
		return linAdUnit;
	}

	public void setLinAdUnit(String linAdUnit) {
		this.linAdUnit = linAdUnit;
	}


}
