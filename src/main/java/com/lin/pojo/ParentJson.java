/*
 * Holds one record for Gson, each field written under the JSON key of its own name; the three
 * values are set only in the constructor, and only the call source is read back through a getter.
 */
package com.lin.pojo;

import com.google.gson.annotations.SerializedName;

/**
 * One ad-call event as LinSdkService records it in LinOnePref (setDataBQ): where the call came
 * from ("ad_call" from a banner, "system" from the ten-minute alarm), the page the ad was shown
 * with, and when.
 */
public class ParentJson {

	@SerializedName("callAdSource")
	private String callAdSource;

	@SerializedName("adContentURL")
	private String adContentURL;

	@SerializedName("timeStamp")
	private long timeStamp;

	public ParentJson(String callAdSource, String adContentURL, long timeStamp) {
		this.callAdSource = callAdSource;
		this.adContentURL = adContentURL;
		this.timeStamp = timeStamp;
	}

	public String getCallAdSource() {
		return callAdSource;
	}
}
