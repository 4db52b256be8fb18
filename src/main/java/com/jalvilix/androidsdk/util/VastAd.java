/*
 * Builds an ad model from a JSON description: the constructor reads identity fields and the
 * duration, wraps optional companion objects, groups tracking URLs by event type and picks one
 * playable media file. The getters then expose that state, and getCompanionAds rebuilds a JSON
 * array from the stored companions. A missing ad_id, duration or tracking key makes the
 * constructor throw JSONException.
 */
package com.jalvilix.androidsdk.util;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VastAd {
    String playURL;
    String format;
    String adId;
    String adTitle;
    String adParameters;
    int duration;
    int width, height;
    boolean vpaidAd = false;
    LinkedList companionAds;
    /**
     * Maps a lower-cased event type to an ArrayList of its URLs in input order; duplicates are
     * kept.
     */
    HashMap trackers = new HashMap();

    public VastAd(final JSONObject vastObj) throws JSONException{

        adId = vastObj.getString("ad_id");
        adTitle = vastObj.optString("ad_title");
        // Input is in seconds and is stored in milliseconds, e.g. 30 becomes 30000.
        duration = vastObj.getInt("duration") * 1000;
        adParameters = vastObj.optString("ad_parameters", "");

        JSONArray trackingArray = vastObj.getJSONArray("tracking");
        int numberOfEvents = trackingArray.length();

        companionAds = new LinkedList();
        if (vastObj.has("companions")) {
            JSONArray companionsArray = vastObj.getJSONArray("companions");

            for (int i = 0; i < companionsArray.length(); i++) {
                JSONObject companionJSON = companionsArray.getJSONObject(i);


            /* creating a new Companion Ad Object Model */
                companionAds.add(new CompanionAd(companionJSON));

            }
        }



        for (int i = 0; i < numberOfEvents; i++) {
            JSONObject event = trackingArray.getJSONObject(i);
            String type = event.getString("type").toLowerCase(Locale.US);
            String trackingURL = event.getString("url");

            // The first event of a type creates its list, so "Start" and "start" share one list.
            if (trackers.get(type) == null) {
                trackers.put(type, new ArrayList());
            }

            ((ArrayList) trackers.get(type)).add(trackingURL);
        }

        // Pick a supported media file that doesn't exceed 720p,
        // keeping an HLS one once it has been chosen
        try {
            JSONArray mediaArray = vastObj.getJSONArray("media");

            for (int i = 0; i < mediaArray.length(); i++) {
                JSONObject mediaObj = mediaArray.getJSONObject(i);

                if (mediaObj.getString("type").contains("mp4")
                        || mediaObj.getString("type").contains(
                        "application/x-mpegURL")
                        || mediaObj.getString("type").contains(
                        "application/javascript")) {
                    // These are set from every supported entry, even one not chosen, so getWidth
                    // and getHeight give the last supported entry's size.
                    width = mediaObj.getInt("width");
                    height = mediaObj.getInt("height");

                    // A later fitting entry replaces an earlier pick unless the pick is HLS. For
                    // example, with mp4 640x360 then mp4 1280x720 the second wins, but with HLS
                    // first the HLS entry stays.
                    if ((width <= 1280 && height <= 720)
                            && (playURL == null || !format
                            .contains("application/x-mpegURL"))) {
                        playURL = mediaObj.getString("url");
                        format = mediaObj.getString("type");
                        vpaidAd = mediaObj.optString("apiFramework", "")
                                .equalsIgnoreCase("VPAID");
                    }

                    if(playURL != null){
                        try {
                            URI uri = new URI(playURL);

                            if(uri.getScheme() == null){
                                playURL = "http:" + playURL;
                            }
                        } catch (URISyntaxException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        } catch (JSONException e) {
            // A missing media array or a bad field in any entry discards any URL already picked.
            playURL = null;
        }
    }


    /**
     * Companions whose stored JSON is null are left out of the result.
     */
    public JSONArray getCompanionAds() {
        JSONArray result = new JSONArray();
        JSONObject companionJSON;
        for (Iterator<CompanionAd> companionIterator = companionAds.iterator(); companionIterator.hasNext(); ) {
            companionJSON = companionIterator.next().getCompanionJSON();
            if (companionJSON != null) {
                result.put(companionJSON);
            }
        }
        return result;
    }

    public int getDuration() {
        return duration;
    }

    /**
     * Returns the live map, not a copy, so callers' changes reach this ad.
     */
    public HashMap getTrackers() {
        return trackers;
    }

    public String getAdID() {
        return adId;
    }

    public String getAdTitle() {
        return adTitle;
    }

    public String getAdParameters() {
        return adParameters;
    }

    public boolean isVpaidAd() {
        return vpaidAd;
    }

    public int getWidth() {
        return this.width;
    }

    public int getHeight() {
        return this.height;
    }

    public String getPlayURL() {
        return this.playURL;
    }

    public String getFormat() {
        return this.format;
    }


    private class CompanionAd {

        private JSONObject companionJSON;

        public CompanionAd(JSONObject companionJSON) {
            this.companionJSON = companionJSON;
        }

        protected JSONObject getCompanionJSON() {
            return companionJSON;
        }

    }

}
