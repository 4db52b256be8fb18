/*
 * Gson model that gathers the location, VAST, auth, network and user blocks with the OS, SDK and
 * multi-SIM strings into one JSON object. Gson writes each field under its SerializedName key and
 * by default leaves out any field that is still null.
 */
package com.lin.pojo;

import com.google.gson.annotations.SerializedName;

/**
 *  All device params that has to be send to server
 *  
 */
public class DeviceParam
{
	@SerializedName("locationParams")
	private LocationParam locationParams;

	/**
	 * The Java field is named vastParam but is written under the key vastParams; the getter and
	 * setter use the Java name.
	 */
	@SerializedName("vastParams")
	private VastParam vastParam;

	/**
	 * Written under "authParams" even though its type is AuthParamServer, so the keys inside
	 * follow that class's SerializedName values.
	 */
	@SerializedName("authParams")
	private AuthParamServer authParamServer;

	@SerializedName("sdkVersion")
	private String sdkVersion;

	/**
	 * The field networkParam is written under the plural key networkParams.
	 */
	@SerializedName("networkParams")
	private NetworkParam networkParam;

	@SerializedName("userParams")
	private UserParams userParams;

	@SerializedName("os")
	private String os;

	@SerializedName("osVersion")
	private String osVersion;

	/**
	 * A String rather than a boolean, so whatever text is set is sent unchanged.
	 */
	@SerializedName("multiSim")
	private String multiSim;

	public LocationParam getLocationParams() {
		return locationParams;
	}

	public void setLocationParams(LocationParam locationParams) {
		this.locationParams = locationParams;
	}

	public VastParam getVastParam() {
		return vastParam;
	}

	public void setVastParam(VastParam vastParam) {
		this.vastParam = vastParam;
	}

	public AuthParamServer getAuthParamServer() {
		return authParamServer;
	}

	public void setAuthParamServer(AuthParamServer authParamServer) {
		this.authParamServer = authParamServer;
	}

	public String getSdkVersion() {
		return sdkVersion;
	}

	public void setSdkVersion(String sdkVersion) {
		this.sdkVersion = sdkVersion;
	}

	public NetworkParam getNetworkParam() {
		return networkParam;
	}

	public void setNetworkParam(NetworkParam networkParam) {
		this.networkParam = networkParam;
	}

	public UserParams getUserParams() {
		return userParams;
	}

	public void setUserParams(UserParams userParams) {
		this.userParams = userParams;
	}

	public String getOs() {
		return os;
	}

	public void setOs(String os) {
		this.os = os;
	}

	public String getOsVersion() {
		return osVersion;
	}

	public void setOsVersion(String osVersion) {
		this.osVersion = osVersion;
	}

	public String getMultiSim() {
		return multiSim;
	}

	public void setMultiSim(String multiSim) {
		this.multiSim = multiSim;
	}
}
