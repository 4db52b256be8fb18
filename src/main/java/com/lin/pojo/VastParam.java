/*
 * Gson model for the app and device fields of the vastParams block: bundle id, app store URL, time
 * zone, app version and a do-not-track flag, each kept as a string.
 */
package com.lin.pojo;

import com.google.gson.annotations.SerializedName;

/**
 * 
 * Vast Params model that contains app and device related data to be send to server
 *
 */
public class VastParam 
{
	@SerializedName("bundleId")
	private String bundleId;
	
	@SerializedName("appStoreUrl")
	private String appStoreUrl;
	
	/**
	 * A string, so the time zone is sent in whatever form the caller sets.
	 */
	@SerializedName("timezone")
	private String timezone;
	
	@SerializedName("appVersion")
	private String appVersion;
	
	/**
	 * The JSON key is doNotTrack, while the Java field and its accessors use do_not_track.
	 */
	@SerializedName("doNotTrack")
	private String do_not_track;
	
	public String getDo_not_track() {
		return do_not_track;
	}
	public void setDo_not_track(String do_not_track) {
		this.do_not_track = do_not_track;
	}
	public String getBundleId() {
		return bundleId;
	}
	public void setBundleId(String bundleId) {
		this.bundleId = bundleId;
	}
	public String getAppStoreUrl() {
		return appStoreUrl;
	}
	public void setAppStoreUrl(String appStoreUrl) {
		this.appStoreUrl = appStoreUrl;
	}
	public String getAppVersion() {
		return appVersion;
	}
	public void setAppVersion(String appVersion) {
		this.appVersion = appVersion;
	}
	public String getTimezone() {
		return timezone;
	}
	public void setTimezone(String timezone) {
		this.timezone = timezone;
	}
	
}
