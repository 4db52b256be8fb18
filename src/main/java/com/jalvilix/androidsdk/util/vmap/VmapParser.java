package com.jalvilix.androidsdk.util.vmap;

import android.util.Xml;

import com.jalvilix.androidsdk.util.JalvilixNetwork;
import com.jalvilix.androidsdk.util.AnvtLog;
import com.jalvilix.androidsdk.util.vast.VastHelpers;
import com.jalvilix.androidsdk.util.vast.VastModels;
import com.jalvilix.androidsdk.util.vast.VastParser;

import java.io.IOException;
import java.io.InputStream;
import java.util.LinkedList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * The VmapParser class is used to parse VMAP files. The types for VMAPs are in the
 * VmapModels class. The VastHelpers class contains some parsing helpers and convenience methods.
 */
public class VmapParser {

    // Constants.
    private static final String LOG_TAG         = "VmapParser";

    /**
     * With namespace processing on, every require() below matches this URI exactly, so elements in
     * another namespace are rejected.
     */
    private static final String VMAP_NAMESPACE  = "http://www.iab.net/vmap-1.0";
    /**
     * Redirect depth handed to the VAST parser when followRedirects is true; 0 is used otherwise.
     */
    private static final int WRAPPER_DEPTH      = 4;

    private static final String VMAP_ELEMENT            = "VMAP";
    private static final String AD_BREAK_ELEMENT        = "AdBreak";
    private static final String AD_SOURCE_ELEMENT       = "AdSource";
    private static final String VAST_AD_DATA_ELEMENT    = "VASTAdData";
    private static final String CUSTOM_AD_DATA_ELEMENT  = "CustomAdData";
    private static final String AD_TAG_URI_ELEMENT      = "AdTagURI";
    private static final String TRACKING_EVENTS_ELEMENT = "TrackingEvents";
    private static final String TRACKING_ELEMENT        = "Tracking";
    private static final String EXTENSIONS_ELEMENT      = "Extensions";
    private static final String EXTENSION_ELEMENT       = "Extension";

    private static final String VERSION_ATTR            = "version";
    private static final String TIME_OFFSET_ATTR        = "timeOffset";
    private static final String BREAK_TYPE_ATTR         = "breakType";
    private static final String BREAK_ID_ATTR           = "breakId";
    private static final String ID_ATTR                 = "id";
    private static final String ALLOW_MULTIPLE_ADS_ATTR = "allowMultipleAds";
    private static final String FOLLOW_REDIRECTS_ATTR   = "followRedirects";
    private static final String TEMPLATE_TYPE_ATTR      = "templateType";
    private static final String EVENT_ATTR              = "event";
    private static final String TYPE_ATTR               = "type";

    /**
     * Parse a URL into a VMAP InputStream and here into a POJO collection (the actual VMAP).
     *
     * @param  vmapUrl  URL to fetch in InputStream form.
     *
     * @return Vmap object with ad breaks.
     */
    public static VmapModels.Vmap getVmap(String vmapUrl) {

        // Declare stream.
        InputStream stream = null;

        // Open the VMAP stream.
        stream = JalvilixNetwork.getInputStream(vmapUrl);

        // Create the VMAP POJO from the InputStream.
        try {
            return getVmap(stream);
        }
        finally {
            if (stream != null) {
                try {
                    stream.close();
                }
                catch (IOException e) {
                    AnvtLog.e(LOG_TAG, "Unable to close the VMAP stream: " + e);
                }
            }
        }
    }

    /**
     * Parse a VMAP InputStream into a POJO collection (the actual VMAP).
     *
     * @param  vastInputStream VMAP InputStream to parse.
     *
     * @return Vmap object with ad breaks.
     */
    public static VmapModels.Vmap getVmap(InputStream vastInputStream) {

        // Declare return object.
        VmapModels.Vmap vmap = null;

        // Try to parse the valid VMAP stream.
        try {
            // Any failure from here on, including an invalid version or no ad breaks, is logged
            // and turns into a null result, so callers must check for null.
            XmlPullParser parserVmap = Xml.newPullParser();
            parserVmap.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
            parserVmap.setInput(vastInputStream, null);
            // Moves to the root start tag so readVmap can require the VMAP element.
            parserVmap.nextTag();
            vmap = readVmap(parserVmap);

        }
        catch(Exception e) {
            AnvtLog.e(LOG_TAG, "Unable to parse the VMAP document: " + e);
        }

        return vmap;
    }

    //
    // VMAP PARSE METHODS.
    //

    private static VmapModels.Vmap readVmap(XmlPullParser parser) throws VastModels.VastException, IOException, XmlPullParserException {

        // Log
        AnvtLog.d(LOG_TAG, "Entering readVmap");

        // Parse begins.
        parser.require(XmlPullParser.START_TAG, VMAP_NAMESPACE, VMAP_ELEMENT);

        // Get the version attribute. We only support 1.0 VMAP.
        VmapModels.Vmap vmap            = new VmapModels.Vmap();
        // A missing version attribute yields null and a NullPointerException on the next line,
        // which the caller's catch also absorbs.
        vmap.version                    = parser.getAttributeValue(null, VERSION_ATTR);
        if (!vmap.version.equals("1.0")) {
            throw new VastModels.VastException("Invalid VMAP version: " + vmap.version);
        }

        // Get the next tag and enter the loop.
        while (VastHelpers.next(parser) != XmlPullParser.END_TAG) {
            // Text, comments and whitespace between children are ignored; only start tags are
            // dispatched.
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();

            if (name.equals(AD_BREAK_ELEMENT)) {
                // One bad AdBreak is logged and dropped so the remaining breaks still load.
                int adBreakDepth = parser.getDepth();
                try {
                    vmap.adBreaks.add(readAdBreak(parser));
                }
                catch (Exception e) {
                    AnvtLog.e(LOG_TAG, "Unable to parse AdBreak element: " + e);
                    // Move on to the end of this AdBreak element, so the loop resumes at its own level
                    VastParser.skipToEndOf(parser, adBreakDepth);
                }
            }
            else if (name.equals(EXTENSIONS_ELEMENT)) {
                // A later Extensions element replaces the list from an earlier one rather than
                // adding to it.
                vmap.extensions = readExtensions(parser);
            }
            else {
                VastHelpers.skipElement(parser);
            }
        }

        // If there are no ad breaks...this is not a valid VMAP. Throw and exception.
        if (vmap.adBreaks.isEmpty()) {
            // Breaks that failed to parse do not count, so a document whose every break failed
            // ends up here.
            throw new VastModels.VastException("No AdBreak elements were found in the VMAP document");
        }

        return vmap;
    }

    private static VmapModels.AdBreak readAdBreak(XmlPullParser parser) throws VastModels.VastException, IOException, XmlPullParserException {

        // Log
        AnvtLog.d(LOG_TAG, "Entering readAdBreak");

        // Parse begins.
        parser.require(XmlPullParser.START_TAG, VMAP_NAMESPACE, AD_BREAK_ELEMENT);

        // Get the next tag and enter the loop.
        VmapModels.AdBreak adBreak = new VmapModels.AdBreak();
        // Attributes are read before next() because they belong to the current start tag. Missing
        // ones stay null.
        adBreak.timeOffset      = parser.getAttributeValue(null, TIME_OFFSET_ATTR);
        adBreak.breakType       = parser.getAttributeValue(null, BREAK_TYPE_ATTR);
        adBreak.breakId         = parser.getAttributeValue(null, BREAK_ID_ATTR);
        while (VastHelpers.next(parser) != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            if (name.equals(AD_SOURCE_ELEMENT)) {
                // If several AdSource elements occur, the last one wins.
                adBreak.adSource = readAdSource(parser);
            }
            else if (name.equals(TRACKING_EVENTS_ELEMENT)) {
                adBreak.trackingEvents = readTrackingEvents(parser);
            }
            else if (name.equals(EXTENSIONS_ELEMENT)) {
                adBreak.extensions = readExtensions(parser);
            }
            else {
                VastHelpers.skipElement(parser);
            }
        }

        return adBreak;
    }

    private static VmapModels.AdSource readAdSource(XmlPullParser parser) throws VastModels.VastException, IOException, XmlPullParserException {

        // Log
        AnvtLog.d(LOG_TAG, "Entering readAdSource");

        // Parse begins.
        parser.require(XmlPullParser.START_TAG, VMAP_NAMESPACE, AD_SOURCE_ELEMENT);

        // Get the next tag and enter the loop.
        VmapModels.AdSource adSource        = new VmapModels.AdSource();
        adSource.id                         = parser.getAttributeValue(null, ID_ATTR);
        String allowMultipleAdsValue        = parser.getAttributeValue(null, ALLOW_MULTIPLE_ADS_ATTR);
        String followRedirectsValue         = parser.getAttributeValue(null, FOLLOW_REDIRECTS_ATTR);
        // Absent or unparseable values default to true, as in the field initialisers.
        adSource.allowMultipleAds           = VastHelpers.stringToBoolean(allowMultipleAdsValue, false, true);
        adSource.followRedirects            = VastHelpers.stringToBoolean(followRedirectsValue, false, true);
        // Turning off followRedirects limits the VAST parser to depth 0.
        int depth                           = adSource.followRedirects ? WRAPPER_DEPTH : 0;
        while (VastHelpers.next(parser) != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            if (name.equals(VAST_AD_DATA_ELEMENT)) {
                // Only this branch sets vastAdData. Sources given as CustomAdData or AdTagURI
                // leave it null.
                adSource.vastAdData = readVastAdData(parser, depth, adSource.allowMultipleAds);
            }
            else if (name.equals(CUSTOM_AD_DATA_ELEMENT)) {
                readCustomAdData(parser, adSource);
            }
            else if (name.equals(AD_TAG_URI_ELEMENT)) {
                readAdTagUri(parser, adSource);
            }
            else {
                VastHelpers.skipElement(parser);
            }
        }

        return adSource;
    }

    private static VastModels.Vast readVastAdData(XmlPullParser parser, int depth, boolean allowMultipleAds) throws VastModels.VastException, IOException, XmlPullParserException {

        // VAST ad data should be native VAST. So we must parse it with the VAST parser.
        parser.require(XmlPullParser.START_TAG, VMAP_NAMESPACE, VAST_AD_DATA_ELEMENT);
        // Steps from VASTAdData to its first child, which must be the VAST root element. Any other
        // child, or text before it, fails the require below.
        parser.nextTag();
        // A null namespace lets the VAST element match with or without a namespace.
        parser.require(XmlPullParser.START_TAG, null, "VAST");
        VastModels.Vast vastAdData = VastParser.readVast(parser, depth, allowMultipleAds);
        // The VAST parser must stop on the VAST end tag; these checks then confirm that nothing
        // follows it inside VASTAdData.
        parser.require(XmlPullParser.END_TAG, null, "VAST");
        parser.nextTag();
        parser.require(XmlPullParser.END_TAG, VMAP_NAMESPACE, VAST_AD_DATA_ELEMENT);

        return vastAdData;
    }

    private static void readCustomAdData(XmlPullParser parser, VmapModels.AdSource adSource) throws IOException, XmlPullParserException {

        // Parse begins.
        parser.require(XmlPullParser.START_TAG, VMAP_NAMESPACE, CUSTOM_AD_DATA_ELEMENT);

        // Get the CustomAdData type and the actual CustomAdData.
        adSource.customAdDataTemplateType = parser.getAttributeValue(null, TEMPLATE_TYPE_ATTR);
        adSource.customAdData = VastHelpers.readText(parser);

        // Parse ends.
        parser.require(XmlPullParser.END_TAG, VMAP_NAMESPACE, CUSTOM_AD_DATA_ELEMENT);
    }

    private static void readAdTagUri(XmlPullParser parser, VmapModels.AdSource adSource) throws IOException, XmlPullParserException {

        // Parse begins.
        parser.require(XmlPullParser.START_TAG, VMAP_NAMESPACE, AD_TAG_URI_ELEMENT);

        // Get the AdTagUri type and the actual AdTagUri.
        adSource.adTagUriTemplateType = parser.getAttributeValue(null, TEMPLATE_TYPE_ATTR);
        try {
            // A read failure is logged and leaves adTagUri null. The END_TAG check below still
            // runs and throws if the parser is not on the closing tag.
            adSource.adTagUri = VastHelpers.readText(parser);
        }
        catch(Exception e) {
            AnvtLog.e(LOG_TAG, "Unable to parse the VAST document: " + e);
            adSource.adTagUri = null;
        }

        // Parse ends.
        parser.require(XmlPullParser.END_TAG, VMAP_NAMESPACE, AD_TAG_URI_ELEMENT);
    }

    private static List readTrackingEvents(XmlPullParser parser) throws IOException, XmlPullParserException {

        // Log
        AnvtLog.d(LOG_TAG, "Entering readTrackingEvents");

        // Parse begins.
        parser.require(XmlPullParser.START_TAG, VMAP_NAMESPACE, TRACKING_EVENTS_ELEMENT);

        // Get the next tag and enter the loop.
        List trackingEvents = new LinkedList();
        while (VastHelpers.next(parser) != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();

            if (name.equals(TRACKING_ELEMENT)) {
                // One Tracking element with a missing or unknown event name makes the whole
                // enclosing AdBreak fail.
                trackingEvents.add(readTrackingEvent(parser));
            }
            else {
                VastHelpers.skipElement(parser);
            }
        }

        return trackingEvents;
    }

    private static VmapModels.TrackingEvent readTrackingEvent(XmlPullParser parser) throws IOException, XmlPullParserException {

        // Parse begins.
        parser.require(XmlPullParser.START_TAG, VMAP_NAMESPACE, TRACKING_ELEMENT);

        // Get the tracking event type and the actual tracking event URI string.
        VmapModels.TrackingEvent trackingEvent = new VmapModels.TrackingEvent();
        // Passing required=true makes a missing event attribute an error instead of a null type.
        trackingEvent.type = VmapModels.TrackingType.parse(parser.getAttributeValue(null, EVENT_ATTR), true);
        trackingEvent.value = VastHelpers.readText(parser);

        // Parse ends.
        parser.require(XmlPullParser.END_TAG, VMAP_NAMESPACE, TRACKING_ELEMENT);

        return trackingEvent;
    }

    private static List readExtensions(XmlPullParser parser) throws IOException, XmlPullParserException {

        // Log
        AnvtLog.d(LOG_TAG, "Entering readExtensions");

        // Parse begins.
        parser.require(XmlPullParser.START_TAG, VMAP_NAMESPACE, EXTENSIONS_ELEMENT);

        // Get the next tag and enter the loop.
        List extensions = new LinkedList();
        while (VastHelpers.next(parser) != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            if (name.equals(EXTENSION_ELEMENT)) {
                extensions.add(readExtension(parser));
            }
            else {
                VastHelpers.skipElement(parser);
            }
        }

        return extensions;
    }

    private static VmapModels.Extension readExtension(XmlPullParser parser) throws IOException, XmlPullParserException {

        // Parse begins.
        parser.require(XmlPullParser.START_TAG, VMAP_NAMESPACE, EXTENSION_ELEMENT);

        // Get the extension type and the extension.
        VmapModels.Extension extension = new VmapModels.Extension();
        extension.type = parser.getAttributeValue(null, TYPE_ATTR);
        // Inner markup is kept as text rather than parsed, so extension content of any schema is
        // preserved.
        extension.value = VastHelpers.readInnerXmlAsText(parser);

        // Parse ends.
        parser.require(XmlPullParser.END_TAG, VMAP_NAMESPACE, EXTENSION_ELEMENT);

        return extension;
    }

}
