/*
 * Turns a video lookup into a playlist the player can run. loadByMcpId first runs the MVPD and TVE
 * checks and then fetches the video JSON through ApiV2, while loadFromJsonString fetches it from a
 * caller-supplied JSON. Both hand the result to parseVideoResponse, which picks a play URL, wraps
 * it in a Playable, puts the ads from buildAdPlaylist ahead of it and returns a Duple of the full
 * playlist and the main video. Outcomes are reported through JalvilixSDK events rather than
 * exceptions: VIDEO_LOAD_SUCCESS, VIDEO_LOAD_FAILURE with a classified error type, AUTHZ_ERROR,
 * and internal config commands that push tokens and the home zip back into configuration. Shared
 * state lives in the JalvilixConfig singleton and AdobePassManager.
 */
package com.jalvilix.androidsdk.data;

import android.net.Uri;
import android.net.Uri.Builder;
import android.os.Bundle;

import com.jalvilix.androidsdk.data.adobepass.AdobePassManager;
import com.jalvilix.androidsdk.data.api.ApiV2;
import com.jalvilix.androidsdk.data.api.PostPayload;
import com.jalvilix.androidsdk.integration.JalvilixConfig;
import com.jalvilix.androidsdk.integration.JalvilixConfig.AdobeParam;
import com.jalvilix.androidsdk.integration.JalvilixConfig.AuthParams;
import com.jalvilix.androidsdk.integration.JalvilixConfig.DFPClientParam;
import com.jalvilix.androidsdk.integration.JalvilixConfig.Plugin;
import com.jalvilix.androidsdk.integration.JalvilixConfig.UserInfo;
import com.jalvilix.androidsdk.integration.JalvilixGlobals;
import com.jalvilix.androidsdk.integration.JalvilixGlobals.AuthZError;
import com.jalvilix.androidsdk.integration.JalvilixGlobals.DataEvent;
import com.jalvilix.androidsdk.integration.JalvilixGlobals.VideoLoadFailureType;
import com.jalvilix.androidsdk.integration.JalvilixPlaybackOptions;
import com.jalvilix.androidsdk.integration.JalvilixSDK;
import com.jalvilix.androidsdk.player.playlist.Playable;
import com.jalvilix.androidsdk.player.playlist.VastPlaylist;
import com.jalvilix.androidsdk.util.AnvtLog;
import com.jalvilix.androidsdk.util.Duple;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;
import java.util.NoSuchElementException;
import java.util.Random;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only static members; the one field is the log tag.
 */
public class PlaybackLoader {

	/**
	 * Tag used by every AnvtLog call in this class.
	 */
	private static final String logTag = PlaybackLoader.class.getSimpleName();
	/**
	 * Loads a video from MCP
	 * @param mcpId an MCP id
	 * @param loadOptions playback options for video
	 * @return Duple containing the full playlist (ads followed by the main video) in Duple.f1 and the main video in Duple.f2, or null on error
	 */
	public static Duple loadByMcpId(String mcpId, JalvilixPlaybackOptions loadOptions) {
		// The authorization gate runs before any fetch, so a user who fails MVPD or TVE gets an
		// AUTHZ_ERROR event from the checks and no video request is made; the null return carries
		// no further reason.
		if (!isAuthorized()) {
			return null;
		}
		// A null fetch result is handled inside parseVideoResponse, which publishes a
		// NETWORK_FAILURE event for it.
		return parseVideoResponse(ApiV2.fetchVideoById(mcpId), mcpId, loadOptions);
	}

	/**
	 * Loads a video from a json (Videoview)
	 */
	public static Duple loadFromJsonString(String jsonString, JalvilixPlaybackOptions loadOptions){
		JSONObject videoJson = null;
		Duple videos = null;
		try {
			// This path calls no isAuthorized check here; a string that is not a JSON object
			// returns null without publishing any event.
			videoJson = ApiV2.fetchV3VideoInfo(new JSONObject(jsonString));
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
		// A null info result is only logged, so listeners get no VIDEO_LOAD_FAILURE event for it.
		if(videoJson == null){
			AnvtLog.e(logTag, "Unable to load video. Network issue???");
		}else{
			// The literal "xurl" is what the VIDEO_LOAD_SUCCESS bundle reports under mcpid for
			// videos loaded this way.
			videos = parseVideoResponse(videoJson, "xurl", loadOptions);
		}
		return videos;
	}

	/**
	 * Every early null return is preceded by a VIDEO_LOAD_FAILURE event, and the one successful
	 * return by VIDEO_LOAD_SUCCESS; mcpId is only echoed into the success bundle.
	 */
	private static Duple parseVideoResponse(JSONObject vid, String mcpId, JalvilixPlaybackOptions options) {
		JSONObject videoJson = vid;

		if (videoJson == null) {
			publishLoadFailure(VideoLoadFailureType.NETWORK_FAILURE.getValue(),"Unable to connect to backend");
			return null;
		}

		String playUrl = null;
		String backupUrl = null;
		// A backend "exception" object always ends the load. Codes 103, 801, 802 and 803 first
		// raise a matching AUTHZ_ERROR, and then every code, those included, is also published as
		// VIDEO_LOAD_FAILURE with the raw code so publishLoadFailure can classify it, or -999 when
		// the code is absent.
		if (videoJson.has("exception")) {
			try {
				JSONObject obj = videoJson.getJSONObject("exception");
				if (obj.has("code")) {
					if (obj.getInt("code") == 103) { // tv authz error
						publishAuthZError("Tve AuthZ error", AuthZError.AUTHZ_TVE_GEO_ZIP,
								new Bundle());
					} else if (obj.getInt("code") == 801) {
						publishAuthZError(
								obj.optString("user_msg",
										"AuthN error: User needs to login"),
								AuthZError.ADB_AUTHN_ERROR, new Bundle());
					} else if (obj.getInt("code") == 802) {
						publishAuthZError(
								obj.optString("user_msg",
										"AuthZ error: User doesn't have the right to watch."),
								AuthZError.ADB_AUTHZ_ERROR, new Bundle());
					} else if (obj.getInt("code") == 803) {
						publishAuthZError(
								obj.optString("user_msg",
										"Parental error: Content TV Rating is higher that allowed."),
								AuthZError.ADB_PARENT_ERROR, new Bundle());
					}
				}
				publishLoadFailure(obj.optInt("code", -999),
						obj.optString("user_msg", "Jalvilix entitlement error"));
				return null;
			} catch (JSONException e) {
				e.printStackTrace();
				Bundle failEventExtra = new Bundle();
				failEventExtra.putString("videojson", videoJson.toString());
				publishLoadFailure(VideoLoadFailureType.DEVELOPER.getValue(),  "Unable to find play URL");
				return null;
			}

		}

		if (videoJson.has("user")) {
			AnvtLog.i(logTag, "User: " + videoJson.optString("user",""));
		}
		// A missing video_type counts as live. Only a value of 2 marks the video as not live; any
		// other number, including the 0 that optInt gives for a non-numeric value, keeps it live.
		boolean videoIsLive = true;
		if (videoJson.has("video_type")) {
			videoIsLive = videoJson.optInt("video_type") != 2;
		}
		String failoverChannel = null;
		if (videoJson.has("failover_channel")) {
			failoverChannel = videoJson.optString("failover_channel", null);
			AnvtLog.d(logTag, "Got failover channel : " + failoverChannel);
		}
		// A missing, non-array or empty published_urls fails here, before any ads are loaded.
		JSONArray publishedUrls = videoJson.optJSONArray("published_urls");
		if (publishedUrls == null || publishedUrls.length() < 1) {
			Bundle failEventExtra = new Bundle();
			failEventExtra.putString("videojson", videoJson.toString());
			publishLoadFailure(VideoLoadFailureType.DEVELOPER.getValue(),  "Unable to find play URL");
			return null;
		}
		String curFormat = null;
		String testFormat = null;
		// Keeps the entry whose format ranks highest by Playable.comparePlayableFormats. The first
		// entry with a format is taken, and a later one replaces it only when comparing the
		// current format with the new one returns below zero, so on a tie the earlier entry stays.
		// Entries without "format" are skipped, and an entry without embed_url leaves playUrl
		// null, so the next formatted entry is taken unconditionally.
		for (int i = 0; i < publishedUrls.length(); i++) {
			JSONObject curUrl = publishedUrls.optJSONObject(i);
			if (curUrl != null && curUrl.has("format")) {
				testFormat = curUrl.optString("format");
				if (playUrl == null || Playable.comparePlayableFormats(curFormat, testFormat) < 0) {
					playUrl = curUrl.optString("embed_url", null);
					backupUrl = curUrl.optString("backup_url", null);
					curFormat = testFormat;
				}
			}
		}
		// Null when no entry had a format, or when the last entry the loop chose had no embed_url.
		if (playUrl == null) {
			publishLoadFailure(VideoLoadFailureType.DEVELOPER.getValue(),  "Unable to find play URL");
			return null;
		}
		ArrayList<Playable> fullPlaylist = new ArrayList<Playable>();
		// Ads go first in the list; they are fetched before the main Playable is created.
		fullPlaylist.addAll(buildAdPlaylist(options));

		// Playable.createNew gives null for a URL it cannot use. The backup URL is then tried once
		// with the same format and live flag, and on success backupUrl is cleared so it is not
		// registered again as a failover URL below.
		Playable curPlayable = Playable.createNew(playUrl, curFormat, videoIsLive, options);
		if (curPlayable == null) {
			AnvtLog.e(logTag, "Malformed play url: " + playUrl);
			if (backupUrl != null) {
				AnvtLog.d(logTag, "Trying backup url for playable: " + backupUrl);
				curPlayable = Playable.createNew(backupUrl, curFormat, videoIsLive, options);
				if (curPlayable == null) {
					publishLoadFailure(VideoLoadFailureType.DEVELOPER.getValue(),  "Unable to find URL create playable. " + backupUrl);
					return null;
				}
				backupUrl = null;
			} else {
				publishLoadFailure(VideoLoadFailureType.DEVELOPER.getValue(),  "Unable to find URL create playable. " + playUrl);
				return null;
			}
		}
		// Stored even when null, so readers of mcpFailoverChannel must handle a null value.
		curPlayable.getExtraInfo().putString("mcpFailoverChannel", failoverChannel);

		// Only the first caption entry whose format is SMPTE-TT, in any case, is attached. An
		// entry that is not an object or lacks "url" throws JSONException, which is logged, and
		// the scan moves on to the next entry.
		if (videoJson.has("captions")) {
			JSONArray captions = videoJson.optJSONArray("captions");
			if (captions != null) {
				for (int i = 0; i < captions.length(); i++) {
					try {
						JSONObject captionInfo = captions.getJSONObject(i);
						String format = captionInfo.optString("format");
						if (format != null && format.equalsIgnoreCase("SMPTE-TT")) {
							curPlayable.setCaptionUrl(captionInfo
									.getString("url"));
							break;
						}
					} catch (JSONException e) {
						AnvtLog.d(logTag, "Problem occured during external "
								+ "caption flow.");
					}
				}

			}
		}
		// The 1000L factor makes the product a long, so large offsets do not overflow int; for
		// example startFromInSec 90 gives 90000. options and its videoInfo must be non-null here.
		curPlayable.getExtraInfo().putLong("seekTo", options.videoInfo.startFromInSec * 1000L);

		curPlayable.getExtraInfo().putString("upload_id", videoJson.optString("upload_id",""));

		curPlayable.getExtraInfo().putString("def_title", videoJson.optString("def_title",""));

		// A backup URL is still set only when the primary URL worked, and in that case it becomes
		// the Playable's failover URL.
		if (backupUrl != null) {
			AnvtLog.d(logTag, "Stream failover back url set to " + backupUrl);
			curPlayable.addBackupPlayURL(backupUrl);
		}
		fullPlaylist.add(curPlayable);
		// The success bundle repeats the seek offset and carries the whole response JSON as a
		// string under videoJson for listeners.
		Bundle videoBundle = new Bundle();
		videoBundle.putString("playURL", curPlayable.getPlayURL(0).toString());
		videoBundle.putString("mcpid", mcpId);
		videoBundle.putString("ownerId", videoJson.optString("owner_id"));
		videoBundle.putLong("seekTo", options.videoInfo.startFromInSec * 1000L);
		videoBundle.putString("videoJson", videoJson.toString());

		// f1 holds the ads followed by the main video, and f2 holds the main video alone; the
		// success event is published before the caller receives them.
		Duple playables = new Duple(fullPlaylist, curPlayable);
		JalvilixSDK.publishDataEvent(DataEvent.VIDEO_LOAD_SUCCESS,"MCP play back start", videoBundle);
		return playables;
	}


	/**
	 * Sends a general (JalvilixGlobals.DataEvent.VIDEO_LOAD_FAILURE) failure event
	 * @param rawErrorDetails the raw error code, mapped to a VideoLoadFailureType
	 * @param message an error message
	 */
	private static void publishLoadFailure(int rawErrorDetails,String message){

		// Starts as GENERIC. The NETWORK_FAILURE and DEVELOPER values are recognised first, then
		// the raw code is matched against the restriction groups below in order, each check
		// running only while the type is still GENERIC, so the first matching group wins. Example:
		// a raw 327 that matches neither of those two values misses the channel group and lands in
		// JALVILIX_GEOZIP_RESTRICTION, while a code found in no array stays GENERIC.
		VideoLoadFailureType errorType = VideoLoadFailureType.GENERIC;
		if(message == null){
			message="Video load has failed.";
		}
		int jalvilixChannelRestriction[]={342,346,356};
		int jalvilixGeoZipRestriction[]={305,327, 321, 324, 325, 338};
		int jalvilixHomeZipRestriction[]={303,300,301,302,304,341};
		int jalvilixMvpdRestriction[]={308, 339, 340, 343, 345, 347, 351, 353, 354, 355, 357, 360};
		int jalvilixDeviceRestriction[]={380, 381};
		if(rawErrorDetails==VideoLoadFailureType.NETWORK_FAILURE.getValue()){
			errorType=VideoLoadFailureType.NETWORK_FAILURE;
		}else if(rawErrorDetails==VideoLoadFailureType.DEVELOPER.getValue()){
			errorType=VideoLoadFailureType.DEVELOPER;
		}
		if(errorType==VideoLoadFailureType.GENERIC){
			for(int errcode : jalvilixChannelRestriction){
				if(errcode==rawErrorDetails){
					errorType=VideoLoadFailureType.JALVILIX_CHANNEL_RESTRICTION;
				}
			}
		}
		if(errorType==VideoLoadFailureType.GENERIC){
			for(int errcode : jalvilixGeoZipRestriction){
				if(errcode==rawErrorDetails){
					errorType=VideoLoadFailureType.JALVILIX_GEOZIP_RESTRICTION;
				}
			}
		}
		if(errorType==VideoLoadFailureType.GENERIC){
			for(int errcode : jalvilixHomeZipRestriction){
				if(errcode==rawErrorDetails){
					errorType=VideoLoadFailureType.JALVILIX_HOMEZIP_RESTRICTION;
				}
			}
		}
		if(errorType==VideoLoadFailureType.GENERIC){
			for(int errcode : jalvilixMvpdRestriction){
				if(errcode==rawErrorDetails){
					errorType=VideoLoadFailureType.JALVILIX_MVPD_RESTRICTION;
				}
			}
		}
		if(errorType==VideoLoadFailureType.GENERIC){
			for(int errcode : jalvilixDeviceRestriction){
				if(errcode==rawErrorDetails){
					errorType=VideoLoadFailureType.JALVILIX_DEVICE_RESTRICTION;
				}
			}
		}

		// The event carries both the classified type and the raw code, so listeners can tell apart
		// codes that fall in the same group.
		Bundle failEventExtra = new Bundle();
		failEventExtra.putString("message", message);
		failEventExtra.putInt("errorType", errorType.getValue());
		failEventExtra.putInt("errorCode", rawErrorDetails);
		JalvilixSDK.publishDataEvent(JalvilixGlobals.DataEvent.VIDEO_LOAD_FAILURE,message, failEventExtra);
	}

	/**
	 * Sends an AuthZ (JalvilixGlobals.DataEvent.AUTHZ_ERROR) failure event
	 * @param message an error message
	 * @param errorId an error type @see JalvilixGlobals.AuthZError 
	 * @param extra optional arguments
	 */
	private static void publishAuthZError(String message, AuthZError errorId, Bundle extra) {
		if (extra == null) {
			extra = new Bundle();
		}
		// The ID is the enum ordinal, so reordering or inserting AuthZError constants changes the
		// numbers listeners receive. A caller-supplied bundle is written into directly.
		extra.putInt("authZErrorID", errorId.ordinal());
		JalvilixSDK.publishDataEvent(DataEvent.AUTHZ_ERROR, message, extra);
	}

	/**
	 * Builds a playlist consisting of all ads to be played in conjunction with the given playable video
	 * @param options the JalvilixPlaybackOptions used to load the video / Playable
	 * @return an ArrayList<Playable> with any loaded adTag or VPAID ads inserted
	 */
	private static ArrayList<Playable> buildAdPlaylist(JalvilixPlaybackOptions options) {
		ArrayList<Playable> fullPlaylist = new ArrayList<Playable>();
		// DFP counts as configured when the dfp plugin is active and either the client adTagUrl or
		// the prerollAdTag param is non-null. loadDfpAds also rejects empty strings and returns an
		// empty list for them.
		boolean hasDfp = (JalvilixConfig.getInstance().plugin.isActive(Plugin.dfp) &&
				(JalvilixConfig.getInstance().dfp.getParam(JalvilixConfig.DFPParam.prerollAdTag.toString()) != null ||
						JalvilixConfig.getInstance().dfp.getDFPClientParam(DFPClientParam.adTagUrl) != null));
		boolean hasVpaid = (JalvilixConfig.getInstance().plugin.isActive(Plugin.vpaid) &&
				JalvilixConfig.getInstance().vpaid.getParam(JalvilixConfig.VpaidParam.adUrl.toString()) != null);

		// DFP ads come first and VPAID ads are appended after them; with neither configured,
		// parseVideoResponse receives an empty ad list.
		if (hasDfp) {
			fullPlaylist = loadDfpAds();
		}
		if (hasVpaid) {
			ArrayList<Playable> vpaidAds = loadVpaidAds();
			fullPlaylist.addAll(vpaidAds);
		}
		// Every ad gets the same playback options as the main video.
		for (Playable p : fullPlaylist) {
			p.setJalvilixPlaybackOptions(options);
		}
		return fullPlaylist;
	}

	/**
	 * Loads a list of ads from a VPAID tag URL
	 * @return an ArrayList<Playable> of video ads
	 */
	private static ArrayList<Playable> loadVpaidAds() {
		String adUrl = JalvilixConfig.getInstance().vpaid.getParam(JalvilixConfig.VpaidParam.adUrl.toString());
		// A null from VastPlaylist.loadAds becomes an empty list, so the caller can addAll without
		// a check.
		ArrayList<Playable> adPlaylist = VastPlaylist.loadAds(adUrl, true);
		if (adPlaylist == null) {
			adPlaylist = new ArrayList<Playable>();
		}
		return adPlaylist;
	}

	/**
	 * Builds an ad list from the configured DFP tag url, with a fresh correlator and the custom params appended
	 *
	 * @return the loaded ads, an empty list if there is no tag url
	 */
	private static ArrayList<Playable> loadDfpAds() {
		String adUrl = null;
		ArrayList<Playable> adPlaylist = new ArrayList<>();
		// The client-side adTagUrl takes precedence; the config prerollAdTag is used only when the
		// client value is null or empty.
		adUrl = JalvilixConfig.getInstance().dfp.getDFPClientParam(DFPClientParam.adTagUrl);
		if (adUrl == null || adUrl.equalsIgnoreCase("")) {
			adUrl = JalvilixConfig.getInstance().dfp.getParam(JalvilixConfig.DFPParam.prerollAdTag.toString());
		}
		if (adUrl == null || adUrl.equalsIgnoreCase("")) {
			// No ad tag URL to load, return an empty list.
			return adPlaylist;
		}

		// The query is rebuilt from scratch so that correlator can be replaced. Each parameter
		// name is appended again once, with getQueryParameter supplying its first value.
		// correlator gets a random value in 100000..199999; for example, Math.random() of 0.42
		// gives 42000, which is sent as 142000.
		Uri uri = Uri.parse(adUrl);
		Builder uriBuilder = uri.buildUpon().clearQuery();
		Set<String> params = uri.getQueryParameterNames();
		Iterator<String> it = params.iterator();
		String key;
		String param;
		while(it.hasNext()){
			key = it.next();
			if(key.equalsIgnoreCase("correlator")){
				double ran = Math.random() * 100000;
				uriBuilder.appendQueryParameter(key, "" + ((int)ran + 100000));				
			}else{
				param = uri.getQueryParameter(key);
				uriBuilder.appendQueryParameter(key, param);
			}
		}
		JSONObject customParams = new JSONObject();
		try {
			// A stored value of two characters or fewer, such as "{}", is not parsed. Invalid JSON
			// falls back to an empty object, so no cust_params is added.
			String jsonCustomParams = JalvilixConfig.getInstance().dfp.getDFPClientParam(DFPClientParam.customParams);
			if (jsonCustomParams != null) {
				if (jsonCustomParams.length() > 2) {	// don't try to parse anything shorter than a json obj "{}"..
					customParams = new JSONObject(jsonCustomParams);
				}
			}
		} catch (JSONException e1) {
			e1.printStackTrace();
			customParams = new JSONObject();
		}
		String custParamsStr = "";
		// Custom params are joined as key=value pairs separated by &, then sent as one cust_params
		// value that appendQueryParameter percent-encodes. Example: {"a":"1","b":"x"} yields
		// "a=1&b=x&", which is trimmed to "a=1&b=x"; key order follows JSONObject iteration.
		Iterator keyIt = customParams.keys();
		try{
			while (keyIt.hasNext()){
				String custParam = (String)keyIt.next();
				custParamsStr += custParam + "=" + customParams.optString(custParam) + "&";
			}
		}
		catch (NoSuchElementException e){}
		// Adds cust_params only when at least one custom key existed.
		if (!custParamsStr.equalsIgnoreCase("")) {
			uriBuilder.appendQueryParameter("cust_params", custParamsStr.substring(0, custParamsStr.length() - 1));
		}

		String buildUrl = uriBuilder.build().toString();
		adPlaylist = VastPlaylist.loadAds(buildUrl, true);
		if (adPlaylist == null) {
			adPlaylist = new ArrayList<Playable>();
		}
		return adPlaylist;
	}

	/**
	 * Builds urlStr, then "?" and the xUrlParams pairs joined by &, with the trailing & removed.
	 * Next come ";" and flag entries, where pvrn or vprn get the absolute value of a random int
	 * and resp gets vast3. The fixed ptgt, slid and tpcl settings close it, and the whole string,
	 * scheme included, is URL-encoded before return. Example with params {a:1} and no flags:
	 * "u?a=1;;ptgt=a&slid=pre&tpcl=PREROLL" before encoding.
	 */
	private static String buildPrerollUrl(String urlStr, JSONObject xUrlParams, JSONObject xUrlFlags){
		StringBuilder prerollUrl = new StringBuilder();
		prerollUrl.append(urlStr);
		prerollUrl.append("?");
		Iterator keyIt = xUrlParams.keys();
		if(keyIt.hasNext()){
			String curKey;
			while(keyIt.hasNext()){
				curKey = (String)keyIt.next();
				prerollUrl.append(curKey).append("=").append(xUrlParams.optString(curKey,"")).append("&");
			}
			prerollUrl.deleteCharAt(prerollUrl.length() - 1);
		}
		prerollUrl.append(";");
		// Seeded from the clock, so two URLs built in the same millisecond get the same random
		// values.
		Random rand = new Random(System.currentTimeMillis());
		keyIt = xUrlFlags.keys();
		if(keyIt.hasNext()){
			String curKey;
			while(keyIt.hasNext()){
				curKey = (String)keyIt.next();
				if(curKey.equalsIgnoreCase("pvrn") || curKey.equalsIgnoreCase("vprn")){
					prerollUrl.append(curKey).append("=").append(Math.abs(rand.nextInt()));
				}
				if(curKey.equalsIgnoreCase("resp")){
					prerollUrl.append(curKey).append("=").append("vast3");
				}
			}
			prerollUrl.deleteCharAt(prerollUrl.length() - 1);
		}
		prerollUrl.append(";");
		prerollUrl.append("ptgt=a");
		prerollUrl.append("&slid=pre");		
		prerollUrl.append("&tpcl=PREROLL");
		// On an encoding failure the method only logs and returns an empty string.
		String result = "";
		try {
			result = URLEncoder.encode(prerollUrl.toString(),"UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			AnvtLog.d(logTag, "Unable to encode FW client side preroll URL " + prerollUrl.toString());
		}
		return result;

	}

	/**
	 * Checks media's authorizations (MVPD, TVE)
	 * @return true is auth has passed, false otherwise
	 */
	private static boolean isAuthorized() {
		//Check if we have to authrize
		boolean mvpd = JalvilixConfig.getInstance().access.isAuthorizationEnabled(JalvilixConfig.AuthParams.mvpd);
		boolean tve = JalvilixConfig.getInstance().access.isAuthorizationEnabled(JalvilixConfig.AuthParams.tve);
		boolean result = true;
		
		//read user maxRating
		String maxRating = JalvilixConfig.getInstance().userInfo.getUserInfo(UserInfo.maxRating);
		
		// The MVPD check runs first, and a failure returns at once, so the TVE check is not
		// reached for a user who failed MVPD; with neither flag enabled the result stays true.
		if(mvpd){
			result = checkAdobeAuthorization(maxRating);
			if(!result){
				return result;
			}
		}
		if(tve){
			
			// A temp-pass user, as judged by the adobepass config for the stored mvpd id, is
			// treated as TVE-authorized without calling checkTveAuthorization; the MVPD check
			// above has still been applied.
			if (JalvilixConfig.getInstance().access.isAuthorizationEnabled(AuthParams.mvpd) 
					&& (JalvilixConfig.getInstance().userInfo.getUserInfo(UserInfo.mvpdId) != null) 
					&& JalvilixConfig.getInstance().adobepass.isTempPass(JalvilixConfig.getInstance().userInfo.getUserInfo(UserInfo.mvpdId))) {
				// temp pass users skip the TVE check
				result = true;
			}else{
				result = checkTveAuthorization();
			}
		}
		return result;
	}

	/**
	 *Checks if the given resource is adobe authorized
	 * @param maxRating the user's max rating, used for the Comcast SSO resource string
	 * @return false if the user is not authorized to watch the video;True otherwise			  
	 */
	protected static boolean checkAdobeAuthorization(String maxRating) {
		boolean bResult=false;
		Bundle adError=null;
		String strError = "";
		AuthZError errorCode=null;
		AdobePassManager adobe=AdobePassManager.getInstance();
		
		// Clears any earlier error message by sending an empty ERR_MSG through
		// updateAdobeParameters before the new checks begin.
		Bundle adobeErrMsg = new Bundle();
		adobeErrMsg.putString(PostPayload.AuthParam.ERR_MSG.toString(), "");
		publishConfigCommand("updateAdobeParameters", adobeErrMsg);

		AdobePassManager.SyncResult res = null;
		// Without an AdobePassManager instance, res stays null and the failure is reported as
		// AUTHZ_NETWORK.
		if(adobe!=null){
			res = adobe.checkAuthentionSynch();
		}
		// Authentication failure takes two forms. No result at all maps to AUTHZ_NETWORK with a
		// fixed message, and a result without an mvpd id maps to AUTHZ_ADOBE_AUTHN with the
		// err_code string from its bundle; either message is published as the new ERR_MSG.
		if(res == null || res.getMvpdId()==null){
			String errMsg;
			if(res==null){
				errMsg="Unable to connect to backend.";
				errorCode=AuthZError.AUTHZ_NETWORK;
			}
			else {
				errMsg=res.getBundle().getString("err_code");
				errorCode=AuthZError.AUTHZ_ADOBE_AUTHN;
			}
			bResult=false;
			strError="Adobe authZ has failed.";
			Bundle errBundle = new Bundle();
			errBundle.putString(PostPayload.AuthParam.ERR_MSG.toString(), errMsg);
			publishConfigCommand("updateAdobeParameters", errBundle);
		} else { // User is logged in to MVPD. Check for TVE authZ.
			// Set true early, but the authorization outcome below recomputes it.
			bResult=true;
			//get authZ token
			String resource_id=JalvilixConfig.getInstance().adobepass.getParam(
					AdobeParam.resource_id.toString());
			boolean comcastSso = false;
			// The SSO branch matches the stored mvpd id case-insensitively and needs a non-null
			// maxRating and resource_id. Both are upper-cased with Locale.US so the result does
			// not depend on the device locale.
			if (JalvilixConfig.getInstance().userInfo.getUserInfo(UserInfo.mvpdId) != null && 
					JalvilixConfig.getInstance().userInfo.getUserInfo(UserInfo.mvpdId).equalsIgnoreCase("Comcast_SSO"))
				comcastSso = true;
			if(comcastSso){
				String encryptedMPVD = "urn:tve:tms:1234";
				String encryptedZip = "urn:tve:tms:1234";
				String encryptedResId = resource_id.toUpperCase(Locale.US);				

				maxRating = maxRating.toUpperCase(Locale.US);
				// The resource string built by AdobePassManager replaces resource_id; storing it
				// in the bundle and reading it back leaves the value unchanged.
				String resStr = AdobePassManager.getComcastAuthZResourceStr(encryptedResId, encryptedMPVD, encryptedZip, maxRating);
				Bundle comcastAuthZResStrBundle = new Bundle();
				comcastAuthZResStrBundle.putString("comcastAuthZResStr", resStr);
				resource_id = comcastAuthZResStrBundle.getString("comcastAuthZResStr");
			}
			AdobePassManager.SyncResult resAuthZ = null;
			if(adobe!=null){
				resAuthZ = adobe.checkAuthorizationSynch(resource_id);
			}
			// On success, the short token goes out through updateAdobeParameters and is also saved
			// as the user's mvpdToken before the home zip is requested.
			if(resAuthZ!=null && resAuthZ.isSuccess()){
				Bundle adobeShortToken = new Bundle();
				adobeShortToken.putString(PostPayload.AuthParam.SHORT_TOKEN.toString(), resAuthZ.getToken());
				publishConfigCommand("updateAdobeParameters", adobeShortToken);
				JalvilixConfig.getInstance().userInfo.setUserInfo(JalvilixConfig.UserInfo.mvpdToken, resAuthZ.getToken());
				// The SSO id asks for encryptedZip instead of zip; this comparison is
				// case-sensitive.
				String fields="zip";
				if (JalvilixConfig.getInstance().userInfo.getUserInfo(UserInfo.mvpdId) != null && 
						JalvilixConfig.getInstance().userInfo.getUserInfo(UserInfo.mvpdId).equals("Comcast_SSO"))
					fields = "encryptedZip";
				AdobePassManager.SyncResult zipResult = null;
				if(adobe!=null){
					zipResult=adobe.getUserMetadataSync(fields);
				}
				if(zipResult!=null && zipResult.isSuccess()){
					String homeZip = zipResult.getZip();
					if(homeZip == null){
						homeZip = "";
					}
					// Strips one pair of surrounding brackets, so "[12345]" becomes "12345"; a
					// null zip becomes an empty string and is still published.
					if (homeZip.startsWith("[") && homeZip.endsWith("]")) {
						homeZip = homeZip.substring(1, homeZip.length() -1);
					}
					AnvtLog.d(logTag, "Setting home zip as: " + homeZip);
					Bundle userInfoBundle = new Bundle();
					userInfoBundle.putString("userHomeZip", homeZip);
					publishConfigCommand("updateUserInfo", userInfoBundle);
				} else {
					// A failed zip lookup is only logged and does not revoke the authorization;
					// the log shows true when no response came back.
					AnvtLog.d(logTag, "Unable to determine home zip!!! Response received: " + (zipResult == null));
				}
				bResult=true;
				strError=null;
				errorCode=null;
			}
			else{
				strError="Adobe authZ has failed.";
				errorCode=AuthZError.AUTHZ_ADOBE_AUTHZ;
				// The response bundle, when there is one, becomes the event extra so listeners see
				// the backend details; publishAuthZError then adds authZErrorID to it.
				adError=resAuthZ!=null?resAuthZ.getBundle():null;
				bResult=false;
			}
		}
		// Every failure path above publishes a single AUTHZ_ERROR here, once the final outcome is
		// known.
		if(!bResult){
			AnvtLog.d(logTag, "Authorization result: false reason: " + strError);
			publishAuthZError(strError, errorCode, adError);
		}
		return bResult;
	}

	/**
	 * Check with server to determine if the given resource is tve authorized
	 * @return false if the user is not authorized to watch the video;True otherwise
	 */
	protected static boolean checkTveAuthorization(){
		boolean result =true;
		// Lookup groups for not_authorized_code after dividing by ten: 30 and 34 map to home zip,
		// 32, 33 and 35 to geo zip, and 31 to device type.
		int homeZips[]={30,34};
		int geoZips[]={32,33,35};
		int devicTypes[]={31};

		AdobePassManager adobe=AdobePassManager.getInstance();
		AnvtLog.d(logTag, "Entering TVE Check");
		AnvtLog.d(logTag, "MVPDID is " + JalvilixConfig.getInstance().userInfo.getUserInfo(UserInfo.mvpdId) +
				" while homezip is "+ JalvilixConfig.getInstance().userInfo.getUserInfo(UserInfo.homezip));
		// An empty or missing mvpd id triggers an authentication call first; its result is not
		// read here.
		if(((JalvilixConfig.getInstance().userInfo.getUserInfo(UserInfo.mvpdId) == null) ||
				(JalvilixConfig.getInstance().userInfo.getUserInfo(UserInfo.mvpdId).equals("")))&&
				adobe!=null){
			adobe.checkAuthentionSynch();

		}
		// When no home zip is stored yet, it is fetched as "zip" and published via updateUserInfo.
		// Here only a non-null result is required, not isSuccess.
		if(((JalvilixConfig.getInstance().userInfo.getUserInfo(UserInfo.homezip) == null) ||
				(JalvilixConfig.getInstance().userInfo.getUserInfo(UserInfo.homezip).equals("")))&&(adobe!=null)){

			AdobePassManager.SyncResult zipResult=adobe.getUserMetadataSync("zip");
			if(zipResult!=null){
				String homeZip = zipResult.getZip();
				if(homeZip == null){
					homeZip = "";
				}
				if (homeZip.startsWith("[") && homeZip.endsWith("]")) {
					homeZip = homeZip.substring(1, homeZip.length() -1);
				}
				AnvtLog.d(logTag, "Setting home zip as: " + homeZip);
				Bundle userInfoBundle = new Bundle();
				userInfoBundle.putString("userHomeZip", homeZip);
				publishConfigCommand("updateUserInfo", userInfoBundle);
			}

		}

		AnvtLog.d(logTag, "Doing TVE AuthZ check call");
		Duple resp = null;
		// checkTveAuthorized returns the authorized flag in f1 and the raw response text in f2.
		// The Bundle round trip rebuilds a Duple holding the same two values, and the outcome
		// below is decided from f2.
		resp=ApiV2.checkTveAuthorized();
		Boolean authorized=(Boolean) resp.f1;
		String responseText=(String) resp.f2;
		Bundle resultBundle = new Bundle();
		resultBundle.putBoolean("f1", authorized);
		resultBundle.putString("f2", responseText);
		resp = new Duple(resultBundle.getBoolean("f1",authorized), resultBundle.getString("f2",responseText));
		try{
			// Missing response text counts as an unreachable backend and raises both a
			// VIDEO_LOAD_FAILURE and an AUTHZ_BACKEND_FAILURE.
			if( resp.f2 == null ){
				result=false;
				publishLoadFailure(VideoLoadFailureType.NETWORK_FAILURE.getValue(),"Unable to connect to backend");
				publishAuthZError("Unable to access server", AuthZError.AUTHZ_BACKEND_FAILURE, new Bundle());
			}else{
				JSONObject obj = new JSONObject((String)resp.f2);
				obj = obj.getJSONObject("user");
				// A missing or negative code means authorized, so result stays true.
				int notAuthCode=-1;
				if(obj.has("not_authorized_code")){
					notAuthCode = obj.getInt("not_authorized_code");
				}
				if(notAuthCode >= 0){
					String strError="TVE authorization has failed.";
					// A VIDEO_LOAD_FAILURE with the raw code is published only when the backend
					// supplies a reason; without one, only the AUTHZ_ERROR below is sent, with the
					// default message.
					if(obj.has("not_authorized_reason")){
						strError=obj.getString("not_authorized_reason");
						publishLoadFailure(notAuthCode,strError);
					}
					// codes are grouped by their tens
					notAuthCode=(int) Math.floor(notAuthCode/10);
					for(int code : homeZips){
						if(code == notAuthCode){
							publishAuthZError(strError, AuthZError.AUTHZ_TVE_HOME_ZIP, new Bundle());
							result= false;
							return result;
						}
					}
					for(int code : geoZips){
						if(code == notAuthCode){
							publishAuthZError(strError, AuthZError.AUTHZ_TVE_GEO_ZIP, new Bundle());
							result= false;
							return result;
						}
					}
					for(int code : devicTypes){
						if(code == notAuthCode){
							publishAuthZError(strError, AuthZError.AUTHZ_DEVICE_RESTRICTION, new Bundle());
							result= false;
							return result;
						}
					}
					//default
					publishAuthZError(strError, AuthZError.AUTHZ_TVE_GEO_ZIP, new Bundle());
					result= false;				
				}
			}
		}catch(Exception e){
			// Any exception, such as text that is not JSON or a missing user object, is reported
			// as AUTHZ_BACKEND_FAILURE and fails authorization.
			AnvtLog.e(logTag, "resp.f2 is not construct JSON");
			publishAuthZError("TVE Authorization has failed parsing error: "+e.getMessage(), AuthZError.AUTHZ_BACKEND_FAILURE, new Bundle());
			e.printStackTrace();
			result = false;
		}
		return result;
	}

	/**
	 * Publishes a SdkConstants.HANDLE_CONFIG_COMMAND internal event
	 * @param command the command to handle in publishedConfigCommand
	 * @param commandExtra command specific extra arguments
	 */
	private static void publishConfigCommand(String command, Bundle commandExtra) {
		// The command name and its argument bundle are nested under fixed keys, so one internal
		// event type carries every command this class sends: updateAdobeParameters and
		// updateUserInfo.
		Bundle extra = new Bundle();
		extra.putString("command", command);
		extra.putBundle("commandExtra", commandExtra);
		JalvilixSDK.publishInternalEvent(SdkConstants.InternalEvent.HANDLE_CONFIG_COMMAND, extra);
	}

	/**
	 * Sets metaData for a linear channel referenced by channelId
	 * For now, this is only responsible for determining the current TVE rating and notifying 
	 * listeners, so that they can check if the user has sufficient privileges to view the current show
	 * @param channelId the channel MCP id 
	 * @param useDynamicPlaylist passed on to the metadata request
	 */
	public static void publishLinearMetadata(String channelId, boolean useDynamicPlaylist, JalvilixPlaybackOptions options){
		// The metadata event is published first and unconditionally, with a null string when the
		// fetch returned nothing; authorization reporting follows only when MVPD or TVE checking
		// is enabled.
		String jsonString = ApiV2.fetchEventMetadata(useDynamicPlaylist, channelId);
		Bundle metaDataBundle = new Bundle();
		metaDataBundle.putString("metaDataString", jsonString);
		JalvilixSDK.publishDataEvent(DataEvent.NEW_PROGRAM_METADATA, "Linear metadata: "+jsonString, metaDataBundle);

		boolean mvpd = JalvilixConfig.getInstance().access.isAuthorizationEnabled(JalvilixConfig.AuthParams.mvpd);
		boolean tve = JalvilixConfig.getInstance().access.isAuthorizationEnabled(JalvilixConfig.AuthParams.tve);
		if(jsonString == null){				
			if (mvpd || tve) {
				publishAuthZError("Unable to connect to metadata server.", AuthZError.AUTHZ_NETWORK, new Bundle());
			}
		}else{
			Bundle data = new Bundle();
			JSONObject obj = null;
			try {
				obj = new JSONObject(jsonString);
				// With authorization disabled, the JSON is parsed but nothing else happens, and a
				// parse error produces no event.
				if (mvpd || tve) {
					if(obj.has("exception")){
						publishAuthZError(obj.getJSONObject("exception").has("user_msg") ? obj.getJSONObject("exception").getString("user_msg") : "TVE authorization has failed.", AuthZError.AUTHZ_BACKEND_FAILURE, new Bundle());
					} else {
						// getJSONObject throws rather than returning null when event or
						// custom_metadata_map is missing, so that case reaches the catch below.
						obj = obj.getJSONObject("event").getJSONObject("custom_metadata_map");
						if (obj == null) {
							publishAuthZError("Invalid response from backend: " + obj, AuthZError.AUTHZ_BACKEND_FAILURE, new Bundle());
						} else {
							if (obj.has("rovi_tv_rating")) {
								data.putString("rating", obj.getString("rovi_tv_rating"));
							}
							// Each enabled flag is narrowed by the metadata: "yes" in any case
							// keeps it true, any other value clears it, and a missing key leaves
							// it true. Example: with mvpd enabled, authenticated "no" and tve
							// disabled, both flags end false and the recheck is skipped.
							if(mvpd){
								if(obj.has("authenticated")){
									mvpd = obj.getString("authenticated").equalsIgnoreCase("yes");
								}
							}
							if(tve){
								if(obj.has("tveauthorized")){
									tve = obj.getString("tveauthorized").equalsIgnoreCase("yes");
								}
							}
							if(mvpd || tve){
								data.putBoolean("mvpd", mvpd);
								data.putBoolean("tve", tve);
								// The recheck reads the current configuration, not the mvpd and
								// tve values computed here, and its return value is not used;
								// failures surface only as the events it publishes.
								isAuthorized();
							}
						}
					}
				}
			} catch (JSONException e) {
				if (mvpd || tve) {	// AuthZ enabled; report backend error
					publishAuthZError("Unable to parse metadata JSON:" + jsonString + "\t" + e.getMessage(), AuthZError.AUTHZ_BACKEND_FAILURE, new Bundle());
				}
			}
		}
	}	
}
