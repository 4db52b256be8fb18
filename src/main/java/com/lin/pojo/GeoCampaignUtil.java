/*
 * Fetches geofence campaign data for the user's recent cities at most every four hours, and
 * matches campaign data against a device location on a worker thread. syncGeofenceCampaigns sends
 * the request, and the NotifyListener built in the constructor stores any non-empty response with
 * the fetch time that gates the next refresh. FindAndCompareGeofence keeps campaigns that have not
 * expired and offer a requested ad size, and collects the custom parameter of each fence whose
 * radius covers the location. If any fence matches, it swaps the requested ad unit for one mapped
 * in the cached partner list, then calls back on the UI thread.
 */
package com.lin.pojo;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.elvador.lin.AsynTask.GetCampaignDataFromServerAsync;
import com.elvador.lin.interfaces.CallBackListener;
import com.elvador.lin.interfaces.NotifyListener;
import com.elvador.linonesdkandroid.LinOnePref;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.TimeZone;
import java.util.UUID;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class GeoCampaignUtil {
	private static final String LOG_TAG = "SDK_GeoCampaign";
	/**
	 * Holds the cached campaign response, the last fetch time, the recent cities and the partner
	 * ad unit JSON, and is shared by the sync path and the inner task.
	 */
	private LinOnePref linOnePref = null;
	private Context appContext;
	private NotifyListener callBackForCampaignData;
	public GeoCampaignUtil(Context appContext) {
		this.appContext = appContext;
		linOnePref = new LinOnePref(appContext);
		callBackForCampaignData = new NotifyListener() {

			@Override
			public void getCampaignData(String campaignDataServerResponse) {
				try {
					if (campaignDataServerResponse != null
							&& !campaignDataServerResponse.equalsIgnoreCase("")) {
							linOnePref.saveCampaignDataPref(campaignDataServerResponse);
							// The timestamp is set only after a non-empty response is saved, so a
							// null or empty reply leaves the window open and the next sync tries
							// again.
							linOnePref.setLastTime(System.currentTimeMillis());
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			// This listener ignores auth results.
			@Override
			public void getAuthParam(AuthParamServer serverAuthParam) {
			}
		};
	}

	/**
	 * Does nothing if the window has not passed, the recent-city list is empty or READ_PHONE_STATE
	 * is not granted. The fetch runs asynchronously, so this method returns before any response is
	 * stored.
	 */
	public void syncGeofenceCampaigns(String pubId) {
		// A lastTime of 0 means nothing has been saved yet. The window is 1000*60*60*4 =
		// 14,400,000 ms, so a call three hours after the last save is skipped.
		long diff = System.currentTimeMillis() - linOnePref.getLastTime();
		// Refresh at most every four hours
		if (linOnePref.getLastTime() == 0 || diff >= (1000 * 60 * 60 * 4)) {
			// The permission is checked because the URL embeds getDeviceID, which reads telephony
			// identifiers.
			if (linOnePref.getUserRecentCities().length() != 0
					&& ActivityCompat.checkSelfPermission(appContext,
							Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
				// The city list is URL-encoded (its commas kept): a city name such as "Terre Haute"
				// holds a space, which no URL may.
				String temp = Url.prod_getcampaigndata_url + getDeviceID(appContext) + "&pubCode=" + pubId
								+ "&deviceType=android&cityLocation="
								+ Uri.encode(linOnePref.getUserRecentCities().toString(), ",");
				GetCampaignDataFromServerAsync getCampaignDataFromServerAsync = new GetCampaignDataFromServerAsync(appContext,
						temp, callBackForCampaignData);
				// The thread-pool executor runs this fetch alongside other AsyncTasks instead of
				// queuing it on the default serial executor.
				getCampaignDataFromServerAsync.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}
		}
	}

	/**
	 * Builds the id from the telephony device id, the SIM serial and ANDROID_ID, so the same three
	 * values always give the same UUID string.
	 */
	private String getDeviceID(Context mContext) {
		final TelephonyManager tm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);

		final String tmDevice, tmSerial, androidId;

		// Prefixing with "" turns a null return into the text "null", so the hashCode calls below
		// never see null.
		tmDevice = "" + tm.getDeviceId();
		tmSerial = "" + tm.getSimSerialNumber();
		androidId = "" + Settings.Secure.getString(mContext.getContentResolver(),
				Settings.Secure.ANDROID_ID);

		// The high 64 bits come from the ANDROID_ID hash. The low 64 bits put the device id hash
		// in their upper half and OR in the SIM serial hash.
		UUID deviceUuid = new UUID(androidId.hashCode(),
				((long) tmDevice.hashCode() << 32) | tmSerial.hashCode());
		return deviceUuid.toString();
	}


    /**
     * A non-static inner task, so it must be created from a GeoCampaignUtil instance and it reads
     * that instance's preferences. Like any AsyncTask, each instance runs only once.
     */
    public class FindAndCompareGeofence extends AsyncTask<Void, Void, Void> {
        private Bundle bundle;
        private CallBackListener callBackListener;
        private Location location = null;
        private String campaignDataJson = "";
        /**
         * The caller's own list, cleared and refilled in place by the scan and then handed back
         * through the callback.
         */
        private List<String> customTarget = null;
        /**
         * Starts as the requested partner ad unit and may be replaced by a mapped ad unit after a
         * fence match.
         */
        private String partnerAdunitId = "";
        private List<String> listAdSizes = null;

        public FindAndCompareGeofence(Bundle bundle,
                                      CallBackListener callBackListener, List<String> customTarget, Location location, String partnerAdunitId, String campaignDataJson, List<String> listAdSizes) {

			this.listAdSizes = listAdSizes;
            this.bundle = bundle;
            this.callBackListener = callBackListener;
            this.customTarget = customTarget;
            this.location = location;
            this.partnerAdunitId = partnerAdunitId;
            this.campaignDataJson = campaignDataJson;
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                findGeoFenceLoc();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            try {
                callBackListener.notifyBack(bundle, partnerAdunitId, customTarget);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Campaigns are filtered by end date first and then by ad size, and only the campaigns
         * that pass have their fences tested for distance.
         */
        private void findGeoFenceLoc() {
            customTarget.clear();
            // The set removes duplicates, so two fences with the same custom parameter give one
            // entry.
            Set<String> tempCustom = new HashSet<String>();
            Log.i(LOG_TAG, "Sequence comapring and find geofence if available ");
            double currentPosLatitude = location.getLatitude();
            double currentPosLongitude = location.getLongitude();
            Location locAvatar = new Location("My_Current_Postion");
            locAvatar.setLatitude(currentPosLatitude);
            locAvatar.setLongitude(currentPosLongitude);
            Gson gson = new GsonBuilder().create();
            Campaign campaignData = gson.fromJson(campaignDataJson, Campaign.class);
            for (int i = 0; i < campaignData.getCampaigns().length; i++) {
                GeoFenceCampaign geoCampaign = campaignData.getCampaigns()[i];
                String campaignId = geoCampaign.getCampaignId();
                // Reset for each campaign, so one campaign's size match does not carry over to the
                // next.
                Boolean validAdSize = false;
				String adSizeFromCampaign = geoCampaign.getAdSizes();
				StringTokenizer tokens = new StringTokenizer(adSizeFromCampaign, ",");
				String campaignEndDateTime = geoCampaign.getEndDate();
				// An expired campaign is skipped; later campaigns are still evaluated.
				if (!isEndDateValid(campaignEndDateTime)) {
					continue;
				}
				// Compares each comma-separated campaign size with the requested sizes, ignoring
				// case, and both breaks stop at the first match. Example: campaign
				// "300x250,320x50" with requested [320x50] matches on the second token.
				while (tokens.hasMoreTokens()) {
					String token = tokens.nextToken();
					for (int j = 0; j < listAdSizes.size(); j++){
						if (token.equalsIgnoreCase(listAdSizes.get(j))) {
							validAdSize = true;
							break;
						}
					}
					if (validAdSize){
						break;
					}
				}
				// A campaign with no matching size is also skipped.
				if (!validAdSize)
                    continue;
                for (int j = 0; j < geoCampaign.getGeoFencedLocations().length; j++) {
                    GeoFencedLocations geoFencedLocations = geoCampaign.getGeoFencedLocations()[j];
                    String radius = geoFencedLocations.getRadius();
                    String lat = geoFencedLocations.getLat();
                    String lng = geoFencedLocations.getLng();
                    String customParams = geoFencedLocations.getCustomParam();
                    Location locPois = new Location("Campaign_Place");
                    locPois.setLatitude(Double.parseDouble(lat));
                    locPois.setLongitude(Double.parseDouble(lng));
                    float distanceInMeters = locAvatar.distanceTo(locPois);
                    float campaignRadius = Float.parseFloat(radius);
					Log.i(LOG_TAG, distanceInMeters + " - " + campaignRadius);
                    // The boundary is inclusive, and the radius is in meters like the result of
                    // distanceTo. Example: radius "500" and a distance of 499.7 m adds the fence's
                    // custom parameter.
                    if ((distanceInMeters <= campaignRadius)) {
                        tempCustom.add(customParams);
                    }
                }
            }
            // Results reach the caller's list only after every campaign has been scanned.
            customTarget.addAll(tempCustom);
            if (tempCustom.size() > 0 && !linOnePref.getAdUnitPref().equals("")) {
                String adUnitIdJson = linOnePref.getAdUnitPref();
                Gson gsons = new GsonBuilder().create();
                PartnersPojo partnersPojo = gsons.fromJson(adUnitIdJson, PartnersPojo.class);
                // The requested id is copied before the loop because partnerAdunitId is
                // overwritten inside it, and the comparisons must still use the original request.
                String requestedAdUnitId = partnerAdunitId;
                for (int k = 0; k < partnersPojo.getAdUnitIdBeans().length; k++) {
                    AdUnitIdBean adUnitIdBean = partnersPojo.getAdUnitIdBeans()[k];
                    // A "default" entry sets a fallback and the loop goes on, while an exact match
                    // overrides it and stops the loop. Example: with [default->A, banner1->B], a
                    // request for banner1 gives B and a request for banner2 gives A.
                    if (adUnitIdBean.getPartnerAdUnit().equalsIgnoreCase("default")) {
                        partnerAdunitId = adUnitIdBean.getLinAdUnit();
                    }
                    if (adUnitIdBean.getPartnerAdUnit().equalsIgnoreCase(requestedAdUnitId)) {
                        partnerAdunitId = adUnitIdBean.getLinAdUnit();
                        break;
                    }
                }
            }
        }

		/**
		 * Returns true while the current UTC time is at or before the end time. The end string is
		 * read as UTC in yyyy-MM-dd'T'HH:mm:ss form.
		 */
		private Boolean isEndDateValid(String endDate) {
			Boolean isActive = false;
			Date campaignEndDate = null;
			Date currentDate = null;
			try {
				SimpleDateFormat campaignDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
				campaignDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
				campaignEndDate = campaignDateFormat.parse(endDate);
			} catch (ParseException e1) {
				e1.printStackTrace();
			}
			SimpleDateFormat dateFormatGmt = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
			dateFormatGmt.setTimeZone(TimeZone.getTimeZone("UTC"));
			SimpleDateFormat dateFormatLocal = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
			dateFormatLocal.setTimeZone(TimeZone.getTimeZone("UTC"));
			try {
				// Formatting and then parsing the current time drops its milliseconds, so an end
				// time equal to the current second compares as equal and still counts as active.
				currentDate = dateFormatLocal.parse(dateFormatGmt.format(new Date()));
			} catch (ParseException e) {
				e.printStackTrace();
			}
			int val = currentDate.compareTo(campaignEndDate);
			if (val > 0) {
				isActive = false;
			} else if (val < 0) {
				isActive = true;
			} else {
				isActive = true;
			}
			return isActive;
		}


		/**
		 * These getters show the scan's results only after doInBackground has finished.
		 */
		public Bundle getBundle() {
            return bundle;
        }

        public List<String> getCustomTarget() {
            return customTarget;
        }

        public String getPartnerAdunitId() {
            return partnerAdunitId;
        }
    }
}
