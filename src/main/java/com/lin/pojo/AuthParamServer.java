package com.lin.pojo;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/*
 * Holds SDK info. 
 * setStatus -- Info about weather server approved/disapproved communication with the sdk
 * setAppName -- Holds package name of the app
 * setServer_version -- Info about latest supported sdk version from server
 * setPub_code -- Stores PublisherCode for authentication and targeting
 * setAction -- Set a direction to the sdk for suggested action
 * setPublisherName -- Stores publisher name
 * 
 * */
public class AuthParamServer implements Serializable
{

	/**
	 * Fixed at 1 so serialized instances stay readable after compatible field changes.
	 */
	private static final long serialVersionUID = 1L;
	
	/**
	 * Held as a string, so callers compare text values rather than a boolean.
	 */
	@SerializedName("status")
	private String status;
	
	/**
	 * Uses the same key-name rules as the other fields; its meaning is not documented here.
	 */
	@SerializedName("encode")
	private String encode;
	
	@SerializedName("appName")
	private String appName;
	
	@SerializedName("server_version")
	private String server_version;
	
	/**
	 * The JSON key is "pubCode" while the Java field is pub_code; the annotation keeps the wire
	 * name.
	 */
	@SerializedName("pubCode")
	private String pub_code;
	
	@SerializedName("action")
	private String action;
	
	@SerializedName("publisherName")
	private String publisherName;
	
	public String getEncode() {
		return encode;
	}
	public void setEncode(String encode) {
		this.encode = encode;
	}
	public String getAppName() {
		return appName;
	}
	public void setAppName(String appName) {
		this.appName = appName;
	}
	public String getServer_version() {
		return server_version;
	}
	public void setServer_version(String server_version) {
		this.server_version = server_version;
	}
	public String getPub_code() {
		return pub_code;
	}
	public void setPub_code(String pub_code) {
		this.pub_code = pub_code;
	}
	public String getAction() {
		return action;
	}
	public void setAction(String action) {
		this.action = action;
	}
	public String getPublisherName() {
		return publisherName;
	}
	public void setPublisherName(String publisherName) {
		this.publisherName = publisherName;
	}

	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	
}
