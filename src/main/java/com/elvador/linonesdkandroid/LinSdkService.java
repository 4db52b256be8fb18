/*
 * Each start records the call, then hands the work to GeolocationFetcher, whose callback stores
 * the location, updates the recent cities and runs the campaign sync before stopping that start.
 * The LinOnePref made at the top is shared with the callback. A start with no network skips the
 * location and the sync and stops at once.
 */
package com.elvador.linonesdkandroid;

import android.app.Service;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.IBinder;
import android.util.Log;

import com.elvador.lin.interfaces.TaskCompleteListener;
import com.lin.pojo.GeoCampaignUtil;
import com.lin.pojo.GeolocationBean;
import com.lin.pojo.ParentJson;

import java.util.List;

/**
 * Started by each banner ad call (source "ad_call", with the ad's content URL) and by
 * LinSdkReciever's ten-minute alarm (source "system"). It records the call (LinOnePref.setDataBQ
 * keeps all but "system" ones), locates the device from its cell and Wi-Fi data
 * (GeolocationFetcher), stores that location and its city for the banner and the campaign list,
 * and then syncs the stored publisher's geofence campaigns (GeoCampaignUtil, at most every four
 * hours).
 */
public class LinSdkService extends Service {

    private static final String LOG_TAG = "LinSdkService";

    @Override
    public IBinder onBind(Intent intent) {
        // The service is only started, never bound.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        final LinOnePref linOnePref = new LinOnePref(this);
        // A null intent records nothing but still triggers the location and campaign work.
        if (intent != null) {
            linOnePref.setDataBQ(new ParentJson(
                    intent.getStringExtra(Constants.INTENT_KEYS_CALL_SOURCE),
                    intent.getStringExtra(Constants.INTENT_KEYS_CONTENT_URL),
                    System.currentTimeMillis()));
        }

        GeolocationFetcher fetcher = new GeolocationFetcher(this, new TaskCompleteListener() {
            @Override
            public void onTaskCompleted(GeolocationBean reqBean, String status, String result) {
                // Without a location (no cell radio, or the API found none) the cities stored
                // earlier are used.
                if (reqBean != null) {
                    Location location = new Location("geolocation");
                    location.setLatitude(reqBean.getLat());
                    location.setLongitude(reqBean.getLng());
                    // The coordinates are stored before the city lookup, so they are kept even if
                    // geocoding fails.
                    linOnePref.setUserLocationGps(location);
                    addRecentCity(linOnePref, location);
                }
                // The sync runs whether or not a location was found.
                new GeoCampaignUtil(LinSdkService.this)
                        .syncGeofenceCampaigns(linOnePref.getPublisherID());
                // stopSelf(startId) stops the service only if no later start has arrived, so
                // overlapping starts each finish their own work.
                stopSelf(startId);
            }
        });
        // fetchGeoLocation calls back only when a network is connected.
        if (fetcher.isNetworkAvailable(this)) {
            fetcher.fetchGeoLocation();
        } else {
            stopSelf(startId);
        }
        // If the process is killed, the service is not restarted until something starts it again.
        return START_NOT_STICKY;
    }

    /**
     * Adds the location's city to the comma-separated recent cities, once.
     */
    private void addRecentCity(LinOnePref linOnePref, Location location) {
        try {
            // Asks for one address at the coordinates; when the lookup throws, for example because
            // no geocoding service is available, the catch below logs it and no city is added.
            List<Address> addresses = new Geocoder(this).getFromLocation(
                    location.getLatitude(), location.getLongitude(), 1);
            if (addresses == null || addresses.isEmpty() || addresses.get(0).getLocality() == null) {
                return;
            }
            String city = addresses.get(0).getLocality();
            StringBuilder cities = linOnePref.getUserRecentCities();
            // Matching ignores case: with Austin,Dallas stored, dallas adds nothing, while Houston
            // gives Austin,Dallas,Houston.
            for (String known : cities.toString().split(",")) {
                if (known.equalsIgnoreCase(city)) {
                    return;
                }
            }
            // With nothing stored yet, no leading comma is written.
            if (cities.length() > 0) {
                cities.append(",");
            }
            linOnePref.setUserRecentCities(cities.append(city));
        } catch (Exception e) {
            Log.i(LOG_TAG, "inside addRecentCity " + e.getMessage());
        }
    }
}
