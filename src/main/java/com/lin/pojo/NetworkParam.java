/*
 * Gson model for the network block of the device parameters: connection type, an array of
 * connection providers, and the Wi-Fi IP address with its timestamp as strings.
 */
package com.lin.pojo;

import com.google.gson.annotations.SerializedName;

/**
 * NetworkParams model that contains network related data to be send to server
 *
 */
public class NetworkParam
{
	@SerializedName("type")
	private String type;

	/**
	 * The Java field name is plural, but it is written under the singular key connectionProvider.
	 */
	@SerializedName("connectionProvider")
	private ConnectionProvider[] connectionProviders;

	@SerializedName("wifiIpAddress")
	private String wifiIpAddress;

	/**
	 * Kept as a string, so it is sent in whatever format the setter receives.
	 */
	@SerializedName("wifiTimeStamp")
	private String wifiTimeStamp;

	public ConnectionProvider[] getConnectionProviders() {
		return connectionProviders;
	}

	public void setConnectionProviders(ConnectionProvider[] connectionProviders) {
		this.connectionProviders = connectionProviders;
	}

	public String getWifiTimeStamp() {
		return wifiTimeStamp;
	}

	public void setWifiTimeStamp(String wifiTimeStamp) {
		this.wifiTimeStamp = wifiTimeStamp;
	}

	public String getWifiIpAddress() {
		return wifiIpAddress;
	}

	public void setWifiIpAddress(String wifiIpAddress) {
		this.wifiIpAddress = wifiIpAddress;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}
}
