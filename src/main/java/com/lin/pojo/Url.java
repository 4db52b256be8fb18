package com.lin.pojo;

/**
 *  Set up Url for application 
 * 
 */

public class Url 
{
	/**
	 * The API key must be appended after "key=".
	 */
	public static final String GEOLOCATION_API_URL="https://www.googleapis.com/geolocation/v1/geolocate?key="; // Url for sending request to google for getting geolocation based on cell and wifi info
	

    //------------------------------ Current Prod Server-------------------------//
	
    public static String prod_validation_url = "https://sdk-server.example/sdkValidation.lin"; // Validation Url for discovering and validating Publisher
    /**
     * Unlike the other endpoints, this one uses plain http.
     */
    public static String prod_uploaddata_url = "http://collector.example/meg_apps";
	/**
	 * The device id is appended directly after "id=", so this value must end with that parameter.
	 */
	public static String prod_getcampaigndata_url = "https://sdk-server.example/getMyCampaignList.lin?id="; // Url for fetching campaignData from server
	/**
	 * The publisher code is appended after "pubCode=".
	 */
	public static String prod_adunit_url = "https://sdk-server.example/getPartnersAdUnit.lin?pubCode=";

}
