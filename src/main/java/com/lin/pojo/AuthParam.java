/*
 * Plain holder for the app package name, publisher code and SDK version; it has no Gson
 * annotations and no default values, so unset fields stay null.
 */
package com.lin.pojo;

/*
setAppname -- app's package name : String
setPcode -- PublisherCode : String
sdkversion -- sdkversion : String
*/

public class AuthParam
{
	
	private String appname;
	private String pcode;
	private String sdkversion;
	public String getAppname() {
		return appname;
	}
	public void setAppname(String appname) {
		this.appname = appname;
	}
	public String getSdkversion() {
		return sdkversion;
	}
	public void setSdkversion(String sdkversion) {
		this.sdkversion = sdkversion;
	}
	public String getPcode() {
		return pcode;
	}
	public void setPcode(String pcode) {
		this.pcode = pcode;
	}
	

}
