/*
 * Gson wrapper for the "partners" array of ad unit mappings, read to remap a requested ad unit.
 */
package com.lin.pojo;

import com.google.gson.annotations.SerializedName;

/**
 * Diverse AdunitId for a Pubcode
 * 
 *
 */public class PartnersPojo {

	 @SerializedName("partners")
	 private AdUnitIdBean[] adunitIds;
	 
	
	public AdUnitIdBean[] getAdUnitIdBeans() {
		return adunitIds;
	}
	 
	public void setAdUnitIdBean(AdUnitIdBean[] adunitIds) {
		this.adunitIds = adunitIds;
	}


}
