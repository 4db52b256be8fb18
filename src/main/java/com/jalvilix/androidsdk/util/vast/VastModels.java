/*
 * Holds the data model of a parsed VAST ad response and turns it into JSON. A Vast owns lists of
 * Ad objects. Each Ad owns impressions and creatives (linear, non-linear or companion), and its
 * toJson pulls duration, ad parameters, media files, companions and one flat tracking list out of
 * those creatives. Tracking output is built by passing one shared JSONArray down through each
 * creative's addTrackingEventsToJson, which appends entries in a fixed order. FlexibleOffset and
 * the enum parse methods turn attribute strings into values and return null for optional values
 * that are absent.
 */
package com.jalvilix.androidsdk.util.vast;

import android.annotation.SuppressLint;

import com.jalvilix.androidsdk.util.AnvtLog;

import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All model types are static nested classes, so each can be created without an instance of this
 * outer class.
 */
public class VastModels {
    private static final String LOG_TAG = "VastModels";

    /**
     * Keeps its own copy of the message so toString returns only the message text, without the
     * class-name prefix that Throwable.toString would add.
     */
    public static class VastException extends Exception {
        private String message = null;

        public VastException(String message) {
            super(message);
            this.message = message;
        }

        @Override
        public String toString() {
            return this.message;
        }

        @Override
        public String getMessage() {
            return this.message;
        }
    }

    /**
     * A VAST time offset that is either an absolute time or a fraction of the creative's duration;
     * only one of the two value fields is meaningful, chosen by isAbsolute.
     */
    public static class FlexibleOffset {
        public boolean isAbsolute = true;                    // If this is true, use absoluteOffset otherwise use relativeOffset
        public double relativeOffset = 0;                   // Relative offset as a fraction (between 0 and 1)
        public long absoluteOffset = 0;                    // Absolute offset in milliseconds

        /**
         * Protected constructors here and in the other models limit creation to this package and
         * to subclasses.
         */
        protected FlexibleOffset() {
        }

        /**
         * An optional, absent value returns null without calling the helpers. A required value
         * always goes to fromString, so a required null reaches representation.endsWith and throws
         * NullPointerException.
         */
        public static FlexibleOffset parse(String skipOffset, boolean required) {
            if (required) {
                return fromString(skipOffset, required);
            } else if (skipOffset != null) {
                return fromString(skipOffset, required);
            } else {
                return null;
            }
        }

        /**
         * A trailing percent sign selects the relative form: if the helper returns 25, 0.25 is
         * stored and isAbsolute is set false. Any other string goes through timeStringToLong, and
         * a negative result is rejected. Either rejection (NaN or negative) leaves model null, so
         * the caller gets null rather than a zero offset.
         */
        private static FlexibleOffset fromString(String representation, boolean required) {
            FlexibleOffset model = null;

            if (representation.endsWith("%")) {
                double relativeOffset = VastHelpers.percentStringToDouble(representation, required);
                if (!Double.isNaN(relativeOffset)) {
                    model = new FlexibleOffset();
                    model.relativeOffset = relativeOffset / 100.0;
                    model.isAbsolute = false;
                }
            } else {
                long absoluteOffset = VastHelpers.timeStringToLong(representation, required);
                if (absoluteOffset >= 0) {
                    model = new FlexibleOffset();
                    model.absoluteOffset = absoluteOffset;
                    model.isAbsolute = true;
                }
            }
            return model;
        }
    }

    // ---------------
    // Supporting
    // ---------------
    public interface Resource {

    }

    public static class Extension {
        public String type = null;           // <Extension type="TYPE">
        public String value = null;          // <Extension>(.*)</Extension>

        protected Extension() {
        }
    } // Extension

    public static class NonLinear {
        public String id = null;             // <NonLinear id="ID" width="WIDTH" height="HEIGHT" minSuggestedDuration="DURATION" apiFramework="FRAMEWORK">
        public int width = 0;                    // <NonLinear width="WIDTH">
        public int height = 0;                   // <NonLinear height="HEIGHT">

        public int expandedWidth = 0;            // <NonLinear expandedWidth="WIDTH">
        public int expandedHeight = 0;           // <NonLinear expandedHeight="HEIGHT">
        public boolean scalable = false;        // <NonLinear scalable="BOOLEAN">
        public boolean maintainAspectRatio = true;        // <NonLinear maintainAspectRatio="BOOLEAN">
        public long minSuggestedDuration = 0;    // <NonLinear minSuggestedDuration="DURATION">

        public String apiFramework = null;   // <NonLinear apiFramework="FRAMEWORK">

        public Resource resource = null;     // <NonLinear> (StaticResource | IFrameResource | HTMLResource)

        public String clickThrough = null;   // <NonLinear> <NonLinearClickThrough>(.*)<NonLinearClickThrough>
        public List clickTracking = null;        // <NonLinear> <NonLinearClickTracking>(.*)<NonLinearClickTracking>
        public String adParameters = null;   // <NonLinear> <NonLinearAdParameters>(.*)<NonLinearAdParameters>

        /**
         * clickTracking starts as an empty list so addTrackingEventsToJson can iterate it without
         * a null check.
         */
        protected NonLinear() {
            clickTracking = new LinkedList();
        }


        /**
         * Appends one CLICKTRACKING entry per URI in list order, then a single CLICKTHROUGH entry
         * only when a click-through URL is set. The raw list is cast to List<String>, so a
         * non-String element fails with ClassCastException while iterating.
         */
        public void addTrackingEventsToJson(JSONArray trackingEvents) throws JSONException {
            for (String uri : (List<String>) clickTracking) {
                trackingEvents.put(VastHelpers.createTrackingEventJson("CLICKTRACKING", uri));
            }

            if (clickThrough != null) {
                trackingEvents.put(VastHelpers.createTrackingEventJson("CLICKTHROUGH", clickThrough));
            }
        }

    } // NonLinear

    public static class NonLinearAdsCreative extends Creative {
        public List<NonLinear> nonLinears = null; // <NonLinearAd><NonLinear .../>... </NonLinearAd>
        /**
         * Raw list read as TrackingEvent objects by addTrackingEventsToJson.
         */
        public List trackingEvents = null;

        protected NonLinearAdsCreative() {
            nonLinears = new LinkedList();
            trackingEvents = new LinkedList();
        }

        @Override
        public void addTrackingEventsToJson(JSONArray trackingEvents) throws JSONException {
            // Creative-level tracking events come first, each named by its TrackingType constant,
            // followed by every NonLinear's click entries in list order. The parameter shadows the
            // field of the same name, which is why the source list is read through
            // this.trackingEvents.
            for (TrackingEvent event : (List<TrackingEvent>) this.trackingEvents) {
                trackingEvents.put(VastHelpers.createTrackingEventJson(
                        event.type.toString(),
                        event.value));
            }

            for (NonLinear nonLinear : (List<NonLinear>) nonLinears) {
                nonLinear.addTrackingEventsToJson(trackingEvents);
            }
        }
    } // NonLinearAdsCreative

    // ---------------
    // Companions
    // ---------------

    public static class Companion {
        public String id = null;             // <Companion id="ID" width="WIDTH" height="HEIGHT" assetHeight="ASSETHEIGHT" assetWidth="ASSETWIDTH" expandedWidth="WIDTH" expandedHeight="HEIGHT" apiFramework="FRAMEWORK" adSlotId="ID">
        public int width = 0;                    // <Companion width="WIDTH">
        public int height = 0;                   // <Companion height="HEIGHT">
        public int assetWidth = 0;               // <Companion assetWidth="ASSETWIDTH">
        public int assetHeight = 0;              // <Companion assetHeight="ASSETHEIGHT">
        public int expandedWidth = 0;            // <Companion expandedWidth="WIDTH">
        public int expandedHeight = 0;           // <Companion expandedHeight="HEIGHT">
        public String apiFramework = null;   // <Companion apiFramework="FRAMEWORK">
        public String adSlotId = null;       // <Companion adSlotId="ID">

        public Resource resource = null;     // <Companion> (StaticResource | IFrameResource | HTMLResource)
        public String adParameters = null;   // <Companion> <AdParameters>(.*)<AdParameters>
        public String altText = null;        // <Companion> <AltText>(.*)<AltText>
        public String clickThrough = null;   // <Companion> <CompanionClickThrough>(.*)<CompanionClickThrough>
        public List clickTracking = null;        // <Companion> <CompanionClickTracking>(.*)<CompanionClickTracking>
        public List viewTracking = null;         // <Companion> <ViewTracking>(.*)<ViewTracking>

        protected Companion() {
            clickTracking = new LinkedList();
            viewTracking = new LinkedList();
        }

        /**
         * Only static resources carry a creative type; IFrame, HTML or missing resources give
         * null.
         */
        public String getMimeType() {
            return (resource instanceof StaticResource) ? ((StaticResource) resource).creativeType : null;
        }

        /**
         * Static and IFrame resources yield their URL and HTML resources yield their markup, so
         * callers get one content string whatever the resource kind; a null or unknown resource
         * gives null.
         */
        public String getContent() {
            if (resource instanceof StaticResource) {
                return ((StaticResource) resource).url;
            } else if (resource instanceof IFrameResource) {
                return ((IFrameResource) resource).url;
            } else if (resource instanceof HtmlResource) {
                return ((HtmlResource) resource).value;
            }
            return null;
        }

        /**
         * Checks the resource kinds in the same order as getContent, so type and content always
         * describe the same resource; no resource gives null.
         */
        public CompanionType getType() {
            return (resource instanceof StaticResource) ? CompanionType.STATIC :
                    (resource instanceof IFrameResource) ? CompanionType.IFRAME :
                            (resource instanceof HtmlResource) ? CompanionType.HTML : null;
        }

        /**
         * Order within one companion is fixed: all VIEWTRACKING URIs, then all CLICKTRACKING URIs,
         * then at most one CLICKTHROUGH entry.
         */
        public void addTrackingEventsToJson(JSONArray trackingEvents) throws JSONException {
            for (String uri : (List<String>) viewTracking) {
                trackingEvents.put(VastHelpers.createTrackingEventJson("VIEWTRACKING", uri));
            }

            for (String uri : (List<String>) clickTracking) {
                trackingEvents.put(VastHelpers.createTrackingEventJson("CLICKTRACKING", uri));
            }

            if (clickThrough != null) {
                trackingEvents.put(VastHelpers.createTrackingEventJson("CLICKTHROUGH", clickThrough));
            }
        }
    } // Companion

    public static class CompanionAdsCreative extends Creative {
        public CompanionAdsRequired required = null; // <CompanionAds required="required">
        public List<Companion> companions = null;           // <CompanionAds><Companion .../>... </CompanionAds>

        protected CompanionAdsCreative() {
            companions = new LinkedList();
        }

        @Override
        public void addTrackingEventsToJson(JSONArray trackingEvents) throws JSONException {
            // Delegates to each companion in list order, so all entries of one companion appear
            // before those of the next.
            for (Companion companion : (List<Companion>) companions) {
                companion.addTrackingEventsToJson(trackingEvents);
            }
        }
    } // CompanionAdsCreative

    /**
     * One of three Resource variants; Companion.getContent and getType tell them apart with
     * instanceof.
     */
    public static class HtmlResource implements Resource {
        public String value = null;          // <HTMLResource>(.*)</HTMLResource>

        protected HtmlResource() {
        }
    } // HtmlResource

    public static class IFrameResource implements Resource {
        public String url = null;            // <IFrameResource>(.*)</IFrameResource>

        protected IFrameResource() {
        }
    } // IFrameResource

    public static class StaticResource implements Resource {
        public String creativeType = null;   // <StaticResource creativeType="MIMETYPE">
        public String url = null;            // <StaticResource>(.*)</StaticResource>

        protected StaticResource() {
        }
    } // StaticResource

    // -------------
    // Linear ads
    // -------------

    public static class Icon {
        public String program = null;        // <Icon program="PROGRAM">
        public int width = 0;                    // <Icon width="WIDTH">
        public int height = 0;                   // <Icon height="HEIGHT">
        public String xPosition = null;      // <Icon xPosition="X_POS">
        public String yPosition = null;      // <Icon yPosition="Y_POS">
        public long duration = 0;         // <Icon duration="DURATION">
        public long offset = 0;           // <Icon offset="OFFSET">
        public String apiFramework = null;   // <Icon apiFramework="FRAMEWORK">

        public Resource resource = null;     // <Icon> (StaticResource | IFrameResource | HTMLResource)

        public String clickThrough = null;   // <Icon> <IconClickThrough>(.*)</IconClickThrough>
        public List clickTracking = null;        // <Icon> <IconClickTracking offset="OFFSET" apiFramework="api framework">(.*)</IconClickTracking>
        public List viewTracking = null;         // <Icon> <IconViewTracking>(.*)</IconViewTracking>

        protected Icon() {
            clickTracking = new LinkedList();
            viewTracking = new LinkedList();
        }
    } // Icon

    /**
     * Only type, bitrate, url, width, height and apiFramework reach JSON, through
     * LinearCreative.addMediaFilesToJson.
     */
    public static class MediaFile {
        public String id = null;                                    //<MediaFile id="ID">
        public MediaFileDelivery delivery = null;    //<MediaFile delivery="PROGRESSIVE/STREAMING">
        public String type = null;                          //<MediaFile type="">
        public long bitrate = 0;                          //<MediaFile bitrate="">
        public long minBitrate = 0;                       //<MediaFile minBitrate="">
        public long maxBitrate = 0;                       //<MediaFile maxBitrate="">
        public int width = 0;                            //<MediaFile width="">
        public int height = 0;                           //<MediaFile height="">
        public boolean scalable = false;                //<MediaFile scalable="true/false">
        public boolean maintainAspectRatio = true;                //<MediaFile maintainAspectRatio="true/false">
        public String codec = null;                         //<MediaFile codec="">
        public String apiFramework = null;   //<MediaFile apiFramework="api framework">
        public String url = null;                           //<MediaFile></MediaFile>

        protected MediaFile() {
        }

    } // MediaFile

    public static class TrackingEvent {
        public TrackingType type = null;     // <Linear> <TrackingEvents> <Tracking event="EVENT">
        /**
         * Set for progress events, whose point in playback is given as a FlexibleOffset.
         */
        public FlexibleOffset offset = null; // <Linear> <TrackingEvents> <Tracking event="progress" offset="OFFSET">
        public String value = null;          // <Linear> <TrackingEvents> <Tracking>(.*)</Tracking>

        protected TrackingEvent() {
        }
    } // TrackingEvent

    // ----------------
    // Creatives
    // ----------------

    public static abstract class Creative {
        public String id = null;             // <Creative id="ID">
        public int sequence = 0;                 // <Creative sequence="NUM">
        public String adId = null;           // <Creative adID="ID">
        public String apiFramework = null;   // <Creative apiFramework="FRAMEWORK">

        /**
         * Each subclass appends its own entries to the array passed in and never clears it, which
         * lets Ad collect the tracking entries of every creative into one array.
         */
        public abstract void addTrackingEventsToJson(JSONArray trackingEvents) throws JSONException;
    } // Creative

    public static class LinearCreative extends Creative {
        public FlexibleOffset skipOffset = null;     // <Linear skipoffset="OFFSET">
        public String adParameters = null;       // <Linear> <AdParameters>(.*)</AdParameters>
        /**
         * Held in milliseconds; Ad.getDurationSeconds divides it by 1000 to report seconds.
         */
        public long duration = 0;             // <Linear> <Duration>hh:mm:ss</Duration>
        public List mediaFiles = null;               // <Linear> <MediaFile>
        public List trackingEvents = null;           // <Linear> <TrackingEvents><Tracking .../></TrackingEvents>
        public String clickThrough = null;       // <Linear> <VideoClicks> <ClickThrough>(.*)</ClickThrough>
        public List clickTracking = null;            // <Linear> <VideoClicks> <ClickTracking>(.*)</ClickTracking>
        public List customClicks = null;             // <Linear> <VideoClicks> <CustomClick>(.*)</CustomClick>
        public List<Icon> icons = null;                    // <Linear> <Icons> <Icon>
        public List extensions = null;               // <Linear> <ad ...> <Extensions> <Extension>

        /**
         * Every list starts empty so the JSON builders can iterate without null checks.
         */
        protected LinearCreative() {
            mediaFiles = new LinkedList();
            trackingEvents = new LinkedList();
            clickTracking = new LinkedList();
            customClicks = new LinkedList();
            icons = new LinkedList();
            extensions = new LinkedList();
        }

        @Override
        public void addTrackingEventsToJson(JSONArray trackingEvents) throws JSONException {
            // Tracking events are written first, named by their TrackingType, then the
            // CLICKTRACKING URIs, then at most one CLICKTHROUGH entry. A TrackingEvent whose type
            // is null would throw at toString.
            for (TrackingEvent event : (List<TrackingEvent>) this.trackingEvents) {
                trackingEvents.put(VastHelpers.createTrackingEventJson(
                        event.type.toString(),
                        event.value));

            }

            for (String uri : (List<String>) clickTracking) {
                trackingEvents.put(VastHelpers.createTrackingEventJson("CLICKTRACKING", uri));
            }

            if (clickThrough != null) {
                trackingEvents.put(VastHelpers.createTrackingEventJson("CLICKTHROUGH", clickThrough));
            }

        }

        /**
         * Writes one object per media file in list order into the caller's array. JSONObject.put
         * removes a key whose value is null, so a missing type, url or apiFramework leaves that
         * key absent rather than null.
         */
        public void addMediaFilesToJson(JSONArray mediaFilesJson) throws JSONException {
            for (MediaFile mediaFile : (List<MediaFile>) mediaFiles) {
                JSONObject mediaObj = new JSONObject();
                mediaObj.put("type", mediaFile.type);
                mediaObj.put("bitrate", mediaFile.bitrate);
                mediaObj.put("url", mediaFile.url);
                mediaObj.put("width", mediaFile.width);
                mediaObj.put("height", mediaFile.height);
                mediaObj.put("apiFramework", mediaFile.apiFramework);
                mediaFilesJson.put(mediaObj);
            }
        }
    } // LinearCreative

    // ------
    // Ad
    // ------

    public static class Pricing {
        public PricingModel model = null;    // <Pricing model="PRICINGMODEL">
        public String currency = null;       // <Pricing currency="ISO 4217">
        public double value = 0;                  // <Pricing>(.*)</Pricing>

        protected Pricing() {
        }
    } // Pricing

    public static class AdSystem {
        public String version = null;        // <AdSystem version="VERSION">
        public String value = null;          // <AdSystem>(.*)</AdSystem>

        protected AdSystem() {
        }
    } // AdSystem

    /**
     * Ordered by sequence ascending, so a list of ads can be sorted with Collections.sort.
     */
    public static class Ad implements Comparable {
        public String id = null;             // <Wrapper id="ID"> or <InLine id="ID">
        public int sequence = 0;                 // <Wrapper sequence="NUM"> or <InLine sequence="NUM">
        public AdSystem adSystem = null;     // <Wrapper> <AdSystem .../> </Wrapper or <InLine> <AdSystem .../> </InLine>
        public String adTitle = null;        // <InLine> <AdTitle> </AdTitle> </InLine>
        public String description = null;    // <InLine> <Description> </Description>
        public String advertiser = null;     // <InLine> <Advertiser> </Advertiser>
        public Pricing pricing = null;       // <InLine> <Pricing> </Pricing>
        public String survey = null;         // <InLine> <Survey> </Survey>
        public List errors = null;               // <InLine> <Error> </Error>
        public List impressions = null;          // <InLine> <Impression> </Impression>
        public List<Creative> creatives = null;            // <InLine> <Creatives> <Creative> </Creatives>
        public List extensions = null;           // <InLine> <Extensions> <Extension> </Extensions>

        protected Ad() {
            errors = new LinkedList();
            impressions = new LinkedList();
            creatives = new LinkedList();
            extensions = new LinkedList();
        }

        @Override
        public int compareTo(Object another) {
            // The cast makes this call resolve to compareTo(Ad), not back to this method; a non-Ad
            // argument throws ClassCastException.
            return this.compareTo((Ad) another);
        }

        public int compareTo(Ad other) {
            // Example: an ad with sequence 1 compared with one of sequence 3 gives -2, so the
            // first sorts earlier; equal sequences give 0.
            return this.sequence - other.sequence;
        }

        /**
         * Flattens the ad into one object: duration in seconds, a single tracking array, companion
         * summaries, the ad id, the linear ad parameters and media files. A null id is left out,
         * because put removes keys with null values.
         */
        public JSONObject toJson() throws JSONException {
            JSONObject adObj = new JSONObject();
            adObj.put("duration", getDurationSeconds());
            adObj.put("tracking", buildTrackingEventsJson());
            adObj.put("companions", buildCompanionsJson());
            adObj.put("ad_id", id);
            adObj.put("ad_parameters", getAdParameters());
            adObj.put("media", buildMediaFilesJson());
            return adObj;
        }

        /**
         * Only the first LinearCreative in the list counts. Example: a duration of 30500 ms gives
         * 30.5; with no linear creative the result stays 0.
         */
        private double getDurationSeconds() {
            LinearCreative linearCreative = null;
            double duration = 0;

            for (Object o : creatives) {
                Creative creative = (Creative) o;
                if (creative instanceof LinearCreative) {
                    linearCreative = (LinearCreative) creative;
                    break;
                }
            }

            if (linearCreative != null) {
                duration = linearCreative.duration / 1000.0;
            }

            return duration;
        }

        /**
         * IMPRESSION entries come first, then each creative's own entries in creative list order,
         * so the array reflects both list orders.
         */
        private JSONArray buildTrackingEventsJson() throws JSONException {
            JSONArray trackingEvents = new JSONArray();

            for (String uri : (List<String>) this.impressions) {
                trackingEvents.put(VastHelpers.createTrackingEventJson("IMPRESSION", uri));
            }

            for (Creative creative : (List<Creative>) this.creatives) {
                creative.addTrackingEventsToJson(trackingEvents);
            }

            return trackingEvents;
        }

        /**
         * Companions from every CompanionAdsCreative are merged into one array; other creative
         * kinds are skipped. The type key holds the CompanionType value, and a null clickthrough,
         * content or type leaves that key out.
         */
        private JSONArray buildCompanionsJson() throws JSONException {
            JSONArray companionsArr = new JSONArray();

            for (Creative creative : (List<Creative>) creatives) {
                if (creative instanceof CompanionAdsCreative) {
                    CompanionAdsCreative companionAdsCreative = (CompanionAdsCreative) creative;
                    for (Companion companion : (List<Companion>) companionAdsCreative.companions) {
                        JSONObject json = new JSONObject();
                        json.put("id", companion.id);
                        json.put("width", companion.width);
                        json.put("height", companion.height);
                        json.put("clickthrough", companion.clickThrough);
                        json.put("content", companion.getContent());
                        json.put("type", companion.getType());
                        companionsArr.put(json);
                    }
                }
            }

            return companionsArr;
        }

        /**
         * Unlike the duration, media files are gathered from every LinearCreative, not only the
         * first.
         */
        private JSONArray buildMediaFilesJson() throws JSONException {
            JSONArray mediaFilesJson = new JSONArray();

            for (Creative creative : (List<Creative>) creatives) {
                if (creative instanceof LinearCreative) {
                    LinearCreative linearCreative = (LinearCreative) creative;
                    linearCreative.addMediaFilesToJson(mediaFilesJson);
                }
            }

            return mediaFilesJson;
        }

        /**
         * Starts as an empty string, which is returned when there is no linear creative. If the
         * first linear creative has no adParameters, null is returned, and toJson then leaves the
         * ad_parameters key out.
         */
        private String getAdParameters() {
            String adParams = "";

            for (Creative creative : (List<Creative>) creatives) {
                if (creative instanceof LinearCreative) {
                    LinearCreative linearCreative = (LinearCreative) creative;
                    adParams = linearCreative.adParameters;
                    break;
                }
            }

            return adParams;
        }
    } // Ad

    // -----------
    // VAST
    // -----------

    public static class Vast {
        public String version = null;  // <vast version="">
        public String error = null;    // <vast version=""> <error> CDATA[VAST_ERROR_URI] </error>

        /**
         * Both lists hold Ad objects, as toJson casts them. Pod ads are written before buffet ads.
         */
        public List adBuffet = null;
        public List adPod = null;

        /**
         * adPod is left null here, which is why toJson checks it before iterating.
         */
        protected Vast() {
            adBuffet = new LinkedList();
        }

        /**
         * Builds one flat array of ad objects, pod ads first and then buffet ads, each in list
         * order.
         */
        public JSONArray toJson() {
            JSONArray adInfo = new JSONArray();

            try {
                if (adPod != null) {
                    for (Ad pod : (List<Ad>) adPod) {
                        adInfo.put(pod.toJson());
                    }
                }

                if (adBuffet != null) {
                    for (Ad pod : (List<Ad>) adBuffet) {
                        adInfo.put(pod.toJson());
                    }
                }
            } catch (JSONException e) {
                AnvtLog.e(LOG_TAG, "Unable to create JSONArray from VAST: " + e);
                // Any JSONException discards the partly built array and returns null, so callers
                // must handle null rather than a shorter array.
                adInfo = null;
            }

            return adInfo;

        }
    } // VAST

    // ---------
    // Enums
    // ---------

    public enum CompanionType {
        /**
         * These values are stored under a companion's type key by Ad.buildCompanionsJson.
         */
        STATIC,
        HTML,
        IFRAME;

        /**
         * Upper-cases the raw value with a fixed locale and matches it to a constant, so "static"
         * gives STATIC. An optional null returns null; a required null or an unmatched name throws
         * from toUpperCase or valueOf.
         */
        @SuppressLint("DefaultLocale")
        public static CompanionType parse(String raw, boolean required) {
            if (required || raw != null) {
                return CompanionType.valueOf(raw.toUpperCase(Locale.US));
            } else {
                return null;
            }
        }
    } // CompanionType

    public enum CompanionAdsRequired {
        NONE,
        ANY,
        ALL;

        /**
         * Same pattern as the other parse methods: absent optional input gives null, while any
         * present value must match NONE, ANY or ALL after upper-casing, or valueOf throws
         * IllegalArgumentException.
         */
        @SuppressLint("DefaultLocale")
        public static CompanionAdsRequired parse(String raw, boolean required) {
            if (required || raw != null) {
                return CompanionAdsRequired.valueOf(raw.toUpperCase());
            } else {
                return null;
            }
        }
    } // CompanionAdsRequired

    public enum PricingModel {
        CPC, // Cost Per Click
        CPM, // Cost Per Mille
        CPE, // Cost Per Engagement
        CPV; // Cost Per View

        /**
         * Upper-cases the raw value before matching, so "cpm" gives CPM; an optional null returns
         * null and an unknown model throws.
         */
        @SuppressLint("DefaultLocale")
        public static PricingModel parse(String raw, boolean required) {
            if (required || raw != null) {
                return PricingModel.valueOf(raw.toUpperCase());
            } else {
                return null;
            }
        }
    } // PricingModel

    public enum MediaFileDelivery {
        STREAMING,
        PROGRESSIVE;

        /**
         * Matches the delivery attribute case-insensitively through Locale.US upper-casing; an
         * optional null gives null, and a value other than streaming or progressive throws
         * IllegalArgumentException.
         */
        @SuppressLint("DefaultLocale")
        public static MediaFileDelivery parse(String raw, boolean required) {
            if (required || raw != null) {
                return MediaFileDelivery.valueOf(raw.toUpperCase(Locale.US));
            } else {
                return null;
            }
        }
    } // MediaFileDelivery

    /**
     * Constant names double as the event names written into tracking JSON through toString, so
     * renaming a constant changes that output.
     */
    public enum TrackingType {
        CREATIVEVIEW,
        START,
        FIRSTQUARTILE,
        MIDPOINT,
        THIRDQUARTILE,
        COMPLETE,
        MUTE,
        UNMUTE,
        PAUSE,
        REWIND,
        RESUME,
        FULLSCREEN,
        EXITFULLSCREEN,
        EXPAND,
        COLLAPSE,
        ACCEPTINVITATION,
        CLOSE,
        SKIP,
        PROGRESS,
        ACCEPTINVITATIONLINEAR,
        CLOSELINEAR;

        /**
         * Parses the event attribute case-insensitively, so "firstQuartile" gives FIRSTQUARTILE;
         * an optional null gives null and an unlisted event name throws IllegalArgumentException.
         */
        @SuppressLint("DefaultLocale")
        public static TrackingType parse(String raw, boolean required) {
            if (required || raw != null) {
                return TrackingType.valueOf(raw.toUpperCase(Locale.US));
            } else {
                return null;
            }
        }
    } // TrackingType
} // VastModels
