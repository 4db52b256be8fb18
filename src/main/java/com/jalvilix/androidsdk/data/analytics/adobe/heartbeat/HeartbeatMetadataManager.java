/*
 * Builds a flat key/value map of video metadata for heartbeat analytics from data and pass events,
 * and returns it on request. On VIDEO_LOAD_SUCCESS, handleDataEvent replaces the whole map with
 * fields parsed from the video JSON. On NEW_PROGRAM_METADATA, it overwrites the program fields in
 * the current map. handlePassEvent stores an MVPD id that only the next VIDEO_LOAD_SUCCESS reads,
 * so that event must come first for the id to appear. Every getter first rewrites the
 * clock-derived fields in place and then returns the map field itself.
 */
package com.jalvilix.androidsdk.data.analytics.adobe.heartbeat;

import android.os.Bundle;

import com.jalvilix.androidsdk.data.adobepass.AdobePassBase;
import com.jalvilix.androidsdk.integration.JalvilixConfig;
import com.jalvilix.androidsdk.integration.JalvilixGlobals;
import com.jalvilix.androidsdk.util.AnvtLog;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HeartbeatMetadataManager {
	private static final String appName = "Streamco";
	private static final String playerTech = "Mobile Operating System";
	private static final String platform = "Mobile";
	private final static String network = "ACME";
	private final static String app = "ACME";
	private final static String screenFull = "Full";
	private final static String logTag = "ACMEAdobeHeartCustomMetadataManager";
	private final static String initiateType = "Manual";

	/**
	 * Replaced by a new object on every VIDEO_LOAD_SUCCESS, so a caller holding an earlier
	 * reference keeps the old video's map.
	 */
	private HashMap metadata;
	/**
	 * An empty string means no id has arrived yet, and videomvpd then gets a fixed placeholder.
	 */
	private String mvpdId;

	public HeartbeatMetadataManager() {
		super();

		metadata 	= new HashMap();
		mvpdId		= "";
	}

	public String getAppName() {
		return appName;
	}

	public String getPlayerTech() {
		return playerTech;
	}

	public String getPlatform() {
		return platform;
	}
	
	public String getNetwork()
	{
		return network;
	}
	
	public String getApp()
	{
		return app;
	}
	
	/**
	 * Ignores both arguments and always returns null.
	 */
	public String getCustomField(JalvilixConfig.HeartbeatFields customFieldName, String extremeParms){

		return null;
	}

	/**
	 * Refreshes the time fields and returns the live metadata map.
	 */
	public HashMap getMetadata() {
		refreshTimeFields();
		return metadata;
	}

	/**
	 * Runs the same steps as getMetadata and returns the same map object, so later events still
	 * change what the caller holds.
	 */
	public HashMap getMetadataCopy() {
		refreshTimeFields();
		return metadata;
	}

	public HashMap getMetadataSnapshot() {
		refreshTimeFields();
		return metadata;
	}

    /**
     * Uses the device's default time zone. At 9:05 it sets videohour to "09" and videominute to
     * "09:05", so the minute key carries the hour as well. videoday is the English weekday name,
     * such as "Tuesday", because it uses Locale.US.
     */
    private void refreshTimeFields(){
		long when = System.currentTimeMillis();

		Calendar myCal = Calendar.getInstance();
		myCal.setTimeInMillis(when);

		int hourInt = myCal.get(Calendar.HOUR_OF_DAY); // Hours
		String stringHour = "";
		if (hourInt < 10) {
			stringHour = "0" + Integer.toString(hourInt);
		} else {
			stringHour = Integer.toString(hourInt);
		}

		int minuteInt = myCal.get(Calendar.MINUTE); // Minutes
		String stringMinute;
		if (minuteInt < 10) {
			stringMinute = stringHour + ":0" + Integer.toString(minuteInt);
		} else {
			stringMinute = stringHour + ":" + Integer.toString(minuteInt);
		}

        String day = myCal.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG, Locale.US);
        metadata.put("videominute",stringMinute);
        metadata.put("videohour",stringHour);
        metadata.put("videodate",formatDate(when));
        metadata.put("videoday",day);
    }
    /**
     * Always returns false. The handled keys are dropped only when a new video loads.
     */
    public boolean handleDataEvent(JalvilixGlobals.DataEvent dataEvent,String action, Bundle data) {

        if(dataEvent == JalvilixGlobals.DataEvent.VIDEO_LOAD_SUCCESS) {

            JSONObject parsedObject = null;
            try {
				parsedObject = new JSONObject(data.getString("videoJson"));


                // Starting a new map clears every key from the previous video, including daypart
                // and genres. The time keys come back on the next getter call.
                metadata = new HashMap();
                metadata.put("videocallsign", "*****");
				metadata.put("videoplayertech", playerTech);
                metadata.put("videoplatform", platform);
                metadata.put("videonetwork", network);
                metadata.put("videoapp", app);
                metadata.put("videoguid", parsedObject.optString("upload_id"));
				metadata.put("videoinitiate", initiateType);
				metadata.put("videoscreen", screenFull);
			    String videoType = parsedObject.optString("video_type");

				// Any entry whose name contains "daypart" in any case counts, and the last
				// non-empty value wins. A JSONException partway through stops the loop but keeps
				// values already put, and the fields after this block are still filled.
				if(parsedObject.has("custom_metadata")) {
					// Grab nested metadata
					try{
						JSONArray arr = parsedObject.getJSONArray("custom_metadata");
						for(int i=0;i<arr.length();i++){
							JSONObject temp = arr.getJSONObject(i);
							if(temp.getString("name").toLowerCase().contains("daypart"))
								if (!temp.getString("value").equalsIgnoreCase(""))
								{
									metadata.put("videodaypart",temp.getString("value"));
								}
						}

					}
					catch(JSONException e){
						e.printStackTrace();
					}



				}

				if (this.mvpdId.equalsIgnoreCase("")) {
					metadata.put("videomvpd", "******");
				} else {
					metadata.put("videomvpd", this.mvpdId);
				}

				// A missing video_type reads as "" and so counts as Unrestricted. Restricted
				// videos get no airdate, program, season, episode or genre keys.
				if (videoType.equalsIgnoreCase("2")) { // Restricted
					metadata.put("videostatus", "Restricted");
				} else { // Unrestricted
					metadata.put("videostatus", "Unrestricted");
					// ts_airdate holds seconds, so it is multiplied by 1000. When it is missing,
					// "0" gives epoch 0, which is formatted in the device time zone. An empty or
					// non-numeric value only skips videoairdate.
					try {
						metadata.put("videoairdate", formatDate(Long.parseLong(parsedObject.optString("ts_airdate", "0")) * 1000));
					} catch (NumberFormatException e) {
						e.printStackTrace();
						AnvtLog.d(logTag, "Unable to obtain videoAirdate for video");
					}
					metadata.put("videoprogram", parsedObject.optString("program_name"));
					metadata.put("videoseason", parsedObject.optString("season"));
					metadata.put("videoepnumber", parsedObject.optString("episode_no"));

					try {
						// Only the first two categories are used, as videosubcat1 and
						// videosubcat2. A list with one entry sets videosubcat1 only.
						JSONArray rovi_genres = parsedObject.optJSONArray("categories");
						if (rovi_genres != null && rovi_genres.length() >= 1) {
							String prim_genre = (String) rovi_genres.get(0);
							metadata.put("videosubcat1", prim_genre);
							if (rovi_genres.length() > 1) {
								String sec_genre = (String) rovi_genres.get(1);
								metadata.put("videosubcat2", sec_genre);
							}							
						}
					}
					catch (JSONException e) {
						e.printStackTrace();
						AnvtLog.d(logTag, "OmintureManager: rovi_genres[0] doesn't exist");
					}
				}
            } catch (JSONException e) {
				// Only the videoJson parse can reach this catch. It fails before the map is
				// replaced, so the previous video's map stays.
				e.printStackTrace();
			}
        }else if(dataEvent == JalvilixGlobals.DataEvent.NEW_PROGRAM_METADATA) {

			// Unlike a video load, this branch updates keys on the existing map. If "event" is
			// absent, the first optString throws a NullPointerException, which is caught below,
			// and the map is left unchanged.
			try {
				JSONObject parsedObject = new JSONObject(data.getString("metaDataString"));
				parsedObject = parsedObject.optJSONObject("event");


				try{
					// A missing ts_broadcast_start reads as "", so Long.valueOf throws and only
					// videoairdate is skipped. The value is in seconds and becomes milliseconds.
					String broadcastTime = parsedObject.optString("ts_broadcast_start");
					long epochStart = Long.valueOf(broadcastTime) * 1000;
					String formattedDate = formatDate(epochStart);

					metadata.put("videoairdate", formattedDate);
					
				}catch(NumberFormatException e) {
					e.printStackTrace();
					AnvtLog.d(logTag, "Unable to obtain videoAirdate for live event");
				}


				// If custom_metadata_map or rovi_genres is missing, the genre keys are skipped;
				// without custom_metadata_map the season and episode keys are skipped too.
				JSONObject customMap = parsedObject.optJSONObject("custom_metadata_map");
				JSONArray rovi_genres = customMap == null ? null : customMap.optJSONArray("rovi_genres");
				if (rovi_genres != null && rovi_genres.length() >= 1) {
					try{
						String prim_genre = (String) rovi_genres.get(0);
						metadata.put("videosubcat1", prim_genre);
						if (rovi_genres.length() > 1) {
							String sec_genre = (String) rovi_genres.get(1);
							metadata.put("videosubcat2", sec_genre);
						}
					}
					catch (JSONException e) {
						e.printStackTrace();
						AnvtLog.d(logTag, "OmintureManager: rovi_genres[0] doesn't exist");
					}
				}

				metadata.put("videoprogram", parsedObject.optString("def_title", ""));
				// A missing custom_metadata_map makes the next line throw, but videoairdate and
				// videoprogram have already been written.
				parsedObject = parsedObject.optJSONObject("custom_metadata_map");
				metadata.put("videoseason", parsedObject.optString("rovi_season_number", ""));
				metadata.put("videoepnumber", parsedObject.optString("rovi_episode_number", ""));

			}catch (JSONException e) {
				e.printStackTrace();

			}catch (NullPointerException e) {
				e.printStackTrace();
			}
		}
        return false;
    }

    /**
     * Stores the id for the next VIDEO_LOAD_SUCCESS. It does not change a map already built.
     * Always returns false.
     */
    public boolean handlePassEvent(AdobePassBase.AdobePassEvent passEvent, Bundle data) {
        if(passEvent == AdobePassBase.AdobePassEvent.EVENT_MVPD_ID){

            mvpdId =  data.getString("mvpd_id");
        }
        return false;
    }
    /**
     * Returns MM/DD/YYYY in the device's default time zone, with month and day padded to two
     * digits. monthInt 3 with dayInt 7 gives "03/07/" followed by the year, and 12 with 25 gives
     * "12/25/" followed by the year.
     */
    private static String formatDate(long when){
        Calendar myCal = Calendar.getInstance();
        myCal.setTimeInMillis(when);

        int dayInt = myCal.get(Calendar.DAY_OF_MONTH);
        int monthInt = myCal.get(Calendar.MONTH);
		// Calendar.MONTH runs from 0 to 11.
		monthInt += 1; // Since its zero based
        int yearInt = myCal.get(Calendar.YEAR);

		String stringDate = Integer.toString(monthInt) + "/" + Integer.toString(dayInt) + "/" + Integer.toString(yearInt);
		// The four branches cover the padding cases: both parts, month only, day only, or neither,
		// which keeps the default built above.
		if (monthInt < 10 && dayInt < 10) {
			stringDate = "0" + Integer.toString(monthInt) + "/" + "0" + Integer.toString(dayInt) + "/" + Integer.toString(yearInt);
		} else if  (monthInt < 10) {
			stringDate = "0" + Integer.toString(monthInt) + "/" + Integer.toString(dayInt) + "/" + Integer.toString(yearInt);
		} else if (dayInt < 10) {
			stringDate = Integer.toString(monthInt) + "/" + "0" + Integer.toString(dayInt) + "/" + Integer.toString(yearInt);
		}


        return stringDate;
    }
}
