package com.jalvilix.androidsdk.util.vmap;

import android.annotation.SuppressLint;

import com.jalvilix.androidsdk.util.AnvtLog;
import com.jalvilix.androidsdk.util.vast.VastModels;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The VmapModels class contains all POJOs needed to represent VMAP documents that are parsed from strings
 * or input streams that are in VMAP format.
 */
public class VmapModels {

    // Constants.
    private static final String LOG_TAG = "VastModels";

    /**
     * The Extension type contains extended VMAP data that can be provided by VAST ad networks.
     */
    public static class Extension {

        /**
         * The extension type.
         */
        public String type = null;

        /**
         * The extension value.
         */
        public String value = null;

        /**
         * Protected constructor
         */
        protected Extension() {}

    }

    /**
     * The TrackingEvent type contains information about tracking events associated with an ad break.
     */
    public static class TrackingEvent {

        /**
         * The tracking event type. Required.
         */
        public TrackingType type = null;

        /**
         * The fully qualified tracking URI.
         */
        public String value = null;

        /**
         * Protected constructor
         */
        protected TrackingEvent() {}

    }

    /**
     * The AdSource type contains information about ads that should be displayed during an ad break.
     */
    public static class AdSource {

        /**
         * The ad source ID, if any.
         */
        public String id = null;

        /**
         * Allow multiple ads?
         */
        public boolean allowMultipleAds = true;

        /**
         * Follow redirects?
         */
        public boolean followRedirects = true;

        /**
         * The parsed Vast data for this ad source. This is not null upon successful parse.
         */
        public VastModels.Vast vastAdData = null;

        /**
         * CustomAdData, if any.
         */
        public String customAdData = null;

        /**
         * The CustomAdData template type, if any.
         */
        public String customAdDataTemplateType = null;

        /**
         * The AdTagUri, if any. This should contain a VAST URI to fetch.
         */
        public String adTagUri = null;

        /**
         * The AdTagUri template type, if any.
         */
        public String adTagUriTemplateType = null;

        /**
         * Protected constructor
         */
        protected AdSource() {}

    }

    /**
     * The AdBreak type contains information for the list of ad breaks in a VMAP document.
     */
    public static class AdBreak {

        /**
         * The time when the ad break should start.
         */
        public String timeOffset = null;

        /**
         * The break type.
         */
        public String breakType = null;

        /**
         * The break ID.
         */
        public String breakId = null;

        /**
         * The ad source, specifying which VAST Ad can be played.
         */
        public AdSource adSource = null;

        /**
         * Tracking events for the ad break, if any.
         */
        public List trackingEvents = null;

        /**
         * Extensions for the ad break, if any.
         */
        public List extensions = null;

        /**
         * Protected constructor
         */
        protected AdBreak() {
            // Only trackingEvents is pre-filled; extensions stays null unless an Extensions
            // element is parsed, so readers of this field must handle null.
            trackingEvents = new LinkedList();
        }

        /**
         * If adSource is not set, the id key is omitted; if adSource holds no parsed VAST data
         * (only an AdTagURI or CustomAdData, or none), the ads key is omitted.
         */
        public JSONObject toJson() throws JSONException {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("timeOffset", timeOffset);
            jsonObject.put("breakId", breakId);
            jsonObject.put("id", adSource != null ? adSource.id : null);
            // breakType, trackingEvents and extensions are not written, so the JSON form keeps
            // only timing, IDs and the VAST ads.
            jsonObject.put("ads", adSource != null && adSource.vastAdData != null
                    ? adSource.vastAdData.toJson() : null);
            return jsonObject;
        }
    }

    /**
     * The VMAP type container for ad break data from a VMAP document.
     */
    public static class Vmap {

        /**
         * This version of the parser only supports the VMAP 1.0 spec.
         */
        public String version = null;

        /**
         * List of ad breaks.
         */
        public List adBreaks = null;

        /**
         * VMAP extensions.
         */
        public List extensions = null;

        /**
         * Protected constructor
         */
        protected Vmap() {
            adBreaks    = new LinkedList();
            extensions  = new LinkedList();
        }

        /**
         * Convert to JSON Array.
         *
         * @return  This object as a JSON array.
         */
        public JSONArray toJson() {
            // Output order follows adBreaks, which is document order.
            JSONArray jsonArray = new JSONArray();
            try {
                // A single break that throws JSONException discards the whole array; other
                // exceptions from AdBreak.toJson are not caught here.
                for(Object object : adBreaks) {
                    jsonArray.put(((AdBreak)object).toJson());
                }
            }
            catch(JSONException e) {
                AnvtLog.e(LOG_TAG, "Unable to create JSONArray from VMAP: " + e);
                // Callers receive null on failure, not a partial array.
                return null;
            }

            // Log
            AnvtLog.d(LOG_TAG, "There are " + jsonArray.length() + " ad breaks.");

            return jsonArray;
        }

    }

    /**
     * The TrackingType enum lists the tracking event types of an ad break.
     */
    public enum TrackingType {
        BREAKSTART,
        BREAKEND,
        ERROR;

        @SuppressLint("DefaultLocale")
        public static TrackingType parse(String val, boolean required) {
            // When required is true, a null value is not returned early and fails at toUpperCase
            // with a NullPointerException.
            if (!required && val == null) {
                return null;
            }
            // Matching ignores case, so "breakStart" maps to BREAKSTART; any other name throws
            // IllegalArgumentException from valueOf.
            return TrackingType.valueOf(val.toUpperCase());
        }

    }

}
