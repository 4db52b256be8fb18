/*
 * Turns a VAST ad document, fetched from a URL or read from a stream, into Vast, Ad and Creative
 * model objects using an Android XmlPullParser. readVast walks the root element and hands each Ad
 * to parseAd, which descends through InLine or Wrapper into a chain of parse methods; each is
 * entered on its element's start tag and leaves the parser at that element's end, so the calling
 * loop can move on to the next sibling. A Wrapper's VASTAdTagURI is fetched and parsed recursively
 * through getVast, with the redirect budget lowered by one per level. The wrapper's errors,
 * impressions, extensions and creatives are then merged into the ads it points to. Kept ads with a
 * positive sequence go into the sorted pod, the rest into the buffet; every method is static and
 * works only on the parser and objects passed in.
 */
package com.jalvilix.androidsdk.util.vast;

import android.util.Xml;

import com.jalvilix.androidsdk.util.JalvilixAsyncUtil;
import com.jalvilix.androidsdk.util.JalvilixNetwork;
import com.jalvilix.androidsdk.util.AnvtLog;
import com.jalvilix.androidsdk.util.vast.VastModels.Ad;
import com.jalvilix.androidsdk.util.vast.VastModels.AdSystem;
import com.jalvilix.androidsdk.util.vast.VastModels.Companion;
import com.jalvilix.androidsdk.util.vast.VastModels.CompanionAdsCreative;
import com.jalvilix.androidsdk.util.vast.VastModels.Creative;
import com.jalvilix.androidsdk.util.vast.VastModels.Extension;
import com.jalvilix.androidsdk.util.vast.VastModels.FlexibleOffset;
import com.jalvilix.androidsdk.util.vast.VastModels.HtmlResource;
import com.jalvilix.androidsdk.util.vast.VastModels.IFrameResource;
import com.jalvilix.androidsdk.util.vast.VastModels.Icon;
import com.jalvilix.androidsdk.util.vast.VastModels.LinearCreative;
import com.jalvilix.androidsdk.util.vast.VastModels.MediaFile;
import com.jalvilix.androidsdk.util.vast.VastModels.MediaFileDelivery;
import com.jalvilix.androidsdk.util.vast.VastModels.NonLinear;
import com.jalvilix.androidsdk.util.vast.VastModels.NonLinearAdsCreative;
import com.jalvilix.androidsdk.util.vast.VastModels.Pricing;
import com.jalvilix.androidsdk.util.vast.VastModels.PricingModel;
import com.jalvilix.androidsdk.util.vast.VastModels.StaticResource;
import com.jalvilix.androidsdk.util.vast.VastModels.TrackingEvent;
import com.jalvilix.androidsdk.util.vast.VastModels.TrackingType;
import com.jalvilix.androidsdk.util.vast.VastModels.Vast;
import com.jalvilix.androidsdk.util.vast.VastModels.VastException;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Holds only static constants and static methods. Callers use getVast with a URL or a stream, or
 * readVast with a parser already positioned on the VAST start tag.
 */
public class VastParser {

    /**
     * Tag passed with every log message this class writes.
     */
    private static final String logTag = "VastParser";

    /**
     * The names below are compared with String.equals against getName and passed to
     * getAttributeValue with a null namespace. Since getVast turns namespace processing off, they
     * must match the raw, case-exact names in the document, any prefix included.
     */
    public static final String VAST_TAG = "VAST";
    private static final String adTag = "Ad";
    private static final String errorTag = "Error";

    private static final String idAttr = "id";
    private static final String sequenceAttr = "sequence";

    private static final String inLineTag = "InLine";
    private static final String wrapperTag = "Wrapper";

    private static final String adSystemTag = "AdSystem";
    private static final String adTitleTag = "AdTitle";
    private static final String creativesTag = "Creatives";
    private static final String versionAttr = "version";

    private static final String creativeTag = "Creative";
    private static final String adIdAttr = "adID";
    private static final String apiFrameworkAttr = "apiFramework";

    private static final String linearTag = "Linear";
    private static final String skipOffsetAttr = "skipoffset";
    private static final String adParametersTag = "AdParameters";
    private static final String xmlEncodedAttr = "xmlEncoded";
    private static final String durationTag = "Duration";
    private static final String mediaFilesTag = "MediaFiles";
    private static final String mediaFileTag = "MediaFile";
    private static final String deliveryAttr = "delivery";
    private static final String typeAttr = "type";
    private static final String widthAttr = "width";
    private static final String heightAttr = "height";
    private static final String bitrateAttr = "bitrate";
    private static final String minBitrateAttr = "minBitrate";
    private static final String maxBitrateAttr = "maxBitrate";
    private static final String scalableAttr = "scalable";
    private static final String maintainAspectRatioAttr = "maintainAspectRatio";
    private static final String codecAttr = "codec";
    private static final String iconsTag = "Icons";
    private static final String iconTag = "Icon";

    private static final String programAttr = "program";
    private static final String xPositionAttr = "xPosition";
    private static final String yPositionAttr = "yPosition";
    private static final String durationAttr = "duration";
    private static final String offsetAttr = "offset";

    private static final String iconClicksTag = "IconClicks";
    private static final String iconViewTrackingTag = "IconViewTracking";
    private static final String staticResourceTag = "StaticResource";
    private static final String creativeTypeAttr = "creativeType";
    private static final String iFrameResourceTag = "IFrameResource";
    private static final String htmlResourceTag = "HTMLResource";
    private static final String iconClickThroughTag = "IconClickThrough";
    private static final String iconClickTrackingTag = "IconClickTracking";

    private static final String videoClicksTag = "VideoClicks";
    private static final String clickThroughTag = "ClickThrough";
    private static final String clickTrackingTag = "ClickTracking";
    private static final String customClickTag = "CustomClick";

    private static final String trackingEventsTag = "TrackingEvents";
    private static final String trackingTag = "Tracking";
    private static final String eventAttr = "event";

    private static final String companionAdsTag = "CompanionAds";
    private static final String companionTag = "Companion";

    private static final String pricingTag = "Pricing";
    private static final String modelAttr = "model";
    private static final String currencyAtrr = "currency";

    private static final String surveyTag = "Survey";
    private static final String impressionTag = "Impression";
    private static final String creativeExtensionsTag = "CreativeExtensions";
    private static final String creativeExtensionTag = "CreativeExtension";
    private static final String descriptionTag = "Description";
    private static final String advertiserTag = "Advertiser";
    private static final String extensionsTag = "Extensions";
    private static final String extensionTag = "Extension";

    private static final String fallbackOnNoAdAttr = "fallbackOnNoAd";
    private static final String allowMultipleAdsAttr = "allowMultipleAds";
    private static final String followAdditionalWrappersAttr = "followAdditionalWrappers";
    private static final String vastAdTagUriTag = "VASTAdTagURI";

    private static final String nonLinearAdsTag = "NonLinearAds";
    private static final String companionClickThroughTag = "CompanionClickThrough";

    /**
     * Fetches the document text at url and parses it. The url is first passed through
     * JalvilixNetwork.encodeURI, then fetched with a timeout value of 2000 and a fixed
     * browser-style User-Agent string. The text is turned into UTF-8 bytes and handed to the
     * stream overload with the same depth and multiple-ads settings. resolveVastAdTag calls this
     * recursively for each followed wrapper, passing a lowered depth each time.
     */
    public static Vast getVast(String url, final int maxRedirectDepth, boolean allowMultipleAds) {

        Vast vast = null;
        url = JalvilixNetwork.encodeURI(url);

        // wget on string
        String vastStr = JalvilixAsyncUtil.asyncWget(url, 2000, "Mozilla/5.0 (Macintosh; Intel Mac OS X 10_9_5) AppleWebKit/600.1.17 (KHTML, like Gecko) Version/7.1 Safari/537.85.10");
        // A null result from asyncWget means nothing was fetched, so the method gives up and
        // returns null without building a parser.
        if (vastStr == null) {
            AnvtLog.e(logTag, "Unable get vast string from: " + url);
            return vast;
        }

        InputStream is = null;
        try {
            is = new ByteArrayInputStream(vastStr.getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is a charset every Java platform is required to support, so this branch is not
            // expected to run.
            e.printStackTrace();
        }

        // The stream overload catches all parse errors itself and returns null on failure, so this
        // call returns either a Vast or null.
        vast = getVast(is, maxRedirectDepth, allowMultipleAds);
        return vast;
    }

    /**
     * Builds a pull parser over the stream and returns the parsed Vast, or null. Any exception
     * thrown while reading, including the VastException raised when no Ad is kept, is caught here
     * and logged, so callers only ever see null and never an exception.
     */
    public static Vast getVast(InputStream vastStream, final int maxRedirectDepth, boolean allowMultipleAds) {

        Vast vast = null;
        try {
            XmlPullParser parser = Xml.newPullParser();
            // With namespace processing off, tag and attribute names are seen exactly as written,
            // and every getAttributeValue call in this class passes a null namespace.
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            // A null encoding lets the pull parser detect the encoding from the stream itself, for
            // example from the XML declaration.
            parser.setInput(vastStream, null);
            // Moves to the root start tag; readVast then requires that tag to be VAST and throws
            // otherwise, which lands in the catch below.
            parser.nextTag();
            vast = readVast(parser, maxRedirectDepth, allowMultipleAds);
        } catch (Exception e) {
            AnvtLog.e(logTag, "Unable to parse the VAST document: " + e);
        }

        return vast;
    }

    /**
     * Expects the parser on the VAST start tag and reads its children up to the matching end tag.
     * Error text is stored on the Vast, each Ad element is parsed into one or more Ad objects, and
     * any other child is skipped. Throws VastException when no Ad was kept; otherwise the kept ads
     * are split into pod and buffet by addAdsToVast. maxRedirectDepth is passed on to parseAd as
     * the wrapper budget.
     */
    public static Vast readVast(XmlPullParser parser, final int maxRedirectDepth, boolean allowMultipleAds) throws VastException, IOException, XmlPullParserException {

        // <VAST
        //   version="2.0"
        // >
        // [Error*,
        // Ad*]
        // </VAST>

        parser.require(XmlPullParser.START_TAG, null, VAST_TAG);

        Vast vast = new Vast();
        // The version attribute has to be read now, while the parser is on the start tag; it is
        // checked with requireString before any child is read.
        vast.version = parser.getAttributeValue(null, versionAttr);
        VastHelpers.requireString(vast.version);

        List<Ad> ads = new LinkedList<>();
        // Each pass advances the parser by one event. Child handlers finish on their own end tag,
        // so the END_TAG that stops this loop is the closing VAST tag.
        while (VastHelpers.next(parser) != XmlPullParser.END_TAG) {
            // Ignore text inside VAST
            if (parser.getEventType() != XmlPullParser.START_TAG) continue;
            String name = parser.getName();
            if (name.equals(errorTag)) {
                // Only one error value is kept at the root: a later Error element replaces an
                // earlier one.
                vast.error = parseError(parser);
            } else if (name.equals(adTag)) {
                // The Ad start tag's depth is saved so that, if parsing fails part-way,
                // skipToEndOf can find the matching end tag. In XmlPullParser a start tag and its
                // end tag report the same depth, e.g. 2 for an Ad directly under VAST.
                int adDepth = parser.getDepth();
                try {
                    // With multiple ads allowed, everything parseAd returns is kept, which for a
                    // Wrapper can be several ads taken from the fetched document.
                    if (allowMultipleAds){
                        List<Ad> parsedAds = parseAd(parser, maxRedirectDepth);
                        ads.addAll(parsedAds);
                    }
                    else{
                        // Otherwise an Ad is parsed only while nothing has been kept yet, and from
                        // its results just the first ad with sequence <= 0 is kept. Example: an Ad
                        // resolving to ads with sequences 1, 0, 0 keeps the second; if all have a
                        // positive sequence, none is kept and the next Ad element is parsed.
                        if (ads.isEmpty()){
                            List<Ad> parsedAds = parseAd(parser, maxRedirectDepth);
                            for (Ad ad: parsedAds){
                                if (ad.sequence <= 0){
                                    ads.add(ad);
                                    break;
                                }
                            }
                        }
                    }

                } catch (Exception e) {
                    // A failing Ad is logged and dropped instead of failing the whole document, so
                    // the remaining Ad elements are still read.
                    AnvtLog.e(logTag, "Unable to parse Ad element: " + e);
                    // Move on to the end of this Ad element, so the loop resumes at its own level
                    skipToEndOf(parser, adDepth);
                }
            } else {
                VastHelpers.skipElement(parser);
            }
        }

        // Reached when every Ad failed, was filtered out, or the document had none; both getVast
        // overloads turn this into a null result.
        if (ads.isEmpty()) {
            throw new VastException("No Ad elements were found in the VAST document");
        }

        addAdsToVast(ads, vast);

        return vast;
    }

    /**
     * Splits ads by sequence: a positive sequence puts an ad into adPod, which is created on first
     * use, and zero or a negative value puts it into adBuffet. adPod stays null when no ad has a
     * positive sequence, so readers of the Vast must check it for null.
     */
    private static void addAdsToVast(List<Ad> ads, Vast vast) {

        for (Ad ad : ads) {
            if (ad.sequence > 0) {
                // In an ad pod
                if (vast.adPod == null) {
                    vast.adPod = new LinkedList<>();
                }
                vast.adPod.add(ad);
            } else {
                vast.adBuffet.add(ad);
            }
        }

        if (vast.adPod != null) {
            // The pod is sorted by Ad's natural ordering; before this its order is simply the
            // order the ads were parsed.
            Collections.sort(vast.adPod);
        }
    }

    /** Moves the parser on to the end tag at depth, e.g. of an element that failed to parse, or to the document's end. */
    public static void skipToEndOf(XmlPullParser parser, int depth) throws IOException, XmlPullParserException {
        // The current event is checked before advancing, so a parser already sitting on the target
        // end tag stays there. Deeper end tags are passed over: with a target of 2, the end tag of
        // a Linear nested at depth 5 does not stop the loop.
        while (!(parser.getEventType() == XmlPullParser.END_TAG && parser.getDepth() == depth)
                && parser.getEventType() != XmlPullParser.END_DOCUMENT) {
            parser.next();
        }
    }

    /**
     * Reads the text of one Error element and logs it at error level. readText leaves the parser
     * on the Error end tag, which require confirms before returning.
     */
    private static String parseError(XmlPullParser parser) throws IOException, XmlPullParserException {

        // <Error>
        //   String: <![CDATA[http://example.com/error]]>
        // </Error>

        parser.require(XmlPullParser.START_TAG, null, errorTag);
        String error = VastHelpers.readText(parser);
        AnvtLog.e(logTag, "Error: " + error);
        parser.require(XmlPullParser.END_TAG, null, errorTag);

        return error;
    }

    /**
     * Reads id and sequence from the Ad start tag, then parses its InLine or Wrapper child. InLine
     * yields a one-element list; Wrapper yields whatever ads the fetched document produced, with
     * the wrapper's data merged into them. Other children are skipped.
     */
    private static List parseAd(XmlPullParser parser, final int maxWrapperDepth) throws VastException, IOException, XmlPullParserException {

        // <Ad
        //   id="228605"
        //   sequence="10"
        // >
        // (InLine | Wrapper)
        // </Ad>

        parser.require(XmlPullParser.START_TAG, null, adTag);
        String id = parser.getAttributeValue(null, idAttr);
        String sequenceStr = parser.getAttributeValue(null, sequenceAttr);
        // The 0 passed here is the fallback sequence; an ad left at 0 goes to the buffet in
        // addAdsToVast and passes the sequence <= 0 filter in readVast.
        int sequence = VastHelpers.stringToInt(sequenceStr, false, 0);
        List<Ad> ads = null;

        while (VastHelpers.next(parser) != XmlPullParser.END_TAG) {
            // Ignore text inside Ad
            if (parser.getEventType() != XmlPullParser.START_TAG) continue;
            String name = parser.getName();
            // If both InLine and Wrapper children appear, whichever comes last replaces the list
            // built from the earlier one.
            if (name.equals(inLineTag)) {
                ads = new LinkedList<>();
                ads.add(parseInLine(parser));
            } else if (name.equals(wrapperTag)) {
                ads = parseWrapper(parser, maxWrapperDepth);
            } else {
                VastHelpers.skipElement(parser);
            }
        }
        // With several ads, e.g. a wrapper resolving to three, each keeps the id and sequence it
        // got from its own document's Ad element.
        if (ads.size() == 1) {
            // A single ad takes the attributes of the Ad element
            Ad ad = ads.get(0);
            ad.id = id;
            ad.sequence = sequence;
        }

        return ads;
    }

    /**
     * Fills one Ad from an InLine element. Single-valued children replace any earlier value, while
     * Error and Impression entries are appended to the Ad's lists in document order. Creatives are
     * parsed with inLine true, so the stricter checks in parseCreatives, parseCreative,
     * parseLinear and parseMediaFiles apply.
     */
    private static Ad parseInLine(XmlPullParser parser) throws VastException, IOException, XmlPullParserException {

        // <InLine>
        //   AdSystem,
        //   AdTitle,
        //   [Description],
        //   [Advertiser],
        //   [Pricing],
        //   [Survey],
        //   [Error*],
        //   Impression*,
        //   Creatives,
        //   [Extensions]
        // </InLine>

        parser.require(XmlPullParser.START_TAG, null, inLineTag);
        Ad ad = new Ad();

        while (VastHelpers.next(parser) != XmlPullParser.END_TAG) {
            // Ignore text inside InLine
            if (parser.getEventType() != XmlPullParser.START_TAG) continue;
            String name = parser.getName();
            if (name.equals(adSystemTag)) {
                ad.adSystem = parseAdSystem(parser);
            } else if (name.equals(adTitleTag)) {
                ad.adTitle = parseAdTitle(parser);
            } else if (name.equals(descriptionTag)) {
                ad.description = parseDescription(parser);
            } else if (name.equals(advertiserTag)) {
                ad.advertiser = parseAdvertiser(parser);
            } else if (name.equals(pricingTag)) {
                ad.pricing = parsePricing(parser);
            } else if (name.equals(surveyTag)) {
                ad.survey = parseSurvey(parser);
            } else if (name.equals(errorTag)) {
                // Errors and impressions accumulate, so an InLine with three Impression elements
                // ends up with three entries.
                ad.errors.add(parseError(parser));
            } else if (name.equals(impressionTag)) {
                ad.impressions.add(parseImpression(parser));
            } else if (name.equals(creativesTag)) {
                ad.creatives = parseCreatives(parser, true);
            } else if (name.equals(extensionsTag)) {
                ad.extensions = parseExtensions(parser);
            } else {
                VastHelpers.skipElement(parser);
            }
        }

        if (ad.creatives.isEmpty()) {
            // Creatives is needed for a linear ad
            throw new VastException("An InLine element is missing a required child element");
        }

        return ad;
    }

    /**
     * The version attribute is read before readText because attributes can only be read while the
     * parser is on the start tag; the element text becomes value.
     */
    private static AdSystem parseAdSystem(XmlPullParser parser) throws IOException, XmlPullParserException {

        // <AdSystem
        //   version="2.0"
        // >
        // String: <![CDATA[...]]>
        // <AdSystem>

        parser.require(XmlPullParser.START_TAG, null, adSystemTag);

        AdSystem adSystem = new AdSystem();
        adSystem.version = parser.getAttributeValue(null, versionAttr);
        adSystem.value = VastHelpers.readText(parser);

        parser.require(XmlPullParser.END_TAG, null, adSystemTag);

        return adSystem;
    }

    /**
     * Follows the pattern of every single-text element here: require the start tag, readText, then
     * require the matching end tag, so a mis-nested document throws XmlPullParserException at this
     * point.
     */
    private static String parseAdTitle(XmlPullParser parser) throws IOException, XmlPullParserException {

        // <AdTitle>
        //   String: <![CDATA[...]]>
        // </AdTitle>

        parser.require(XmlPullParser.START_TAG, null, adTitleTag);
        String adTitle = VastHelpers.readText(parser);
        parser.require(XmlPullParser.END_TAG, null, adTitleTag);

        return adTitle;
    }

    private static String parseDescription(XmlPullParser parser) throws IOException, XmlPullParserException {

        // <Description>
        //   String: <![CDATA[...]]>
        // </Description>

        parser.require(XmlPullParser.START_TAG, null, descriptionTag);
        String description = VastHelpers.readText(parser);
        parser.require(XmlPullParser.END_TAG, null, descriptionTag);

        return description;
    }

    private static String parseAdvertiser(XmlPullParser parser) throws IOException, XmlPullParserException {

        // <Advertiser>
        //   String: <![CDATA[...]]>
        // </Advertiser>

        parser.require(XmlPullParser.START_TAG, null, advertiserTag);
        String advertiser = VastHelpers.readText(parser);
        parser.require(XmlPullParser.END_TAG, null, advertiserTag);

        return advertiser;
    }

    /**
     * Model and currency are read from the start tag before readText moves past it, and the text
     * is converted to a double. Example: model="cpm", currency="USD" and text 3.5 give value 3.5.
     */
    private static Pricing parsePricing(XmlPullParser parser) throws VastException, IOException, XmlPullParserException {

        // <Pricing
        //   model="cpm"
        //   currency="USD"
        // >
        // Double: 3.5
        // </Pricing>

        parser.require(XmlPullParser.START_TAG, null, pricingTag);

        Pricing pricing = new Pricing();

        String modelStr = parser.getAttributeValue(null, modelAttr);
        pricing.model = PricingModel.parse(modelStr, false);
        pricing.currency = parser.getAttributeValue(null, currencyAtrr);
        String valueStr = VastHelpers.readText(parser);
        pricing.value = VastHelpers.stringToDouble(valueStr, false);

        // currency is checked with requireString only after the model and value conversions have
        // run.
        VastHelpers.requireString(pricing.currency);
        parser.require(XmlPullParser.END_TAG, null, pricingTag);

        return pricing;
    }

    private static String parseSurvey(XmlPullParser parser) throws IOException, XmlPullParserException {

        // <Survey>
        //   String: <![CDATA[...]]>
        // </Survey>

        parser.require(XmlPullParser.START_TAG, null, surveyTag);
        String survey = VastHelpers.readText(parser);
        parser.require(XmlPullParser.END_TAG, null, surveyTag);

        return survey;
    }

    /**
     * Each Impression yields one string; InLine and Wrapper both append it to their Ad, and
     * mergeWrapperAd later adds the wrapper's impressions to each wrapped ad.
     */
    private static String parseImpression(XmlPullParser parser) throws IOException, XmlPullParserException {

        // <Impression>
        //   String: <![CDATA[...]]>
        // </Impression>

        parser.require(XmlPullParser.START_TAG, null, impressionTag);
        String impression = VastHelpers.readText(parser);
        parser.require(XmlPullParser.END_TAG, null, impressionTag);

        return impression;
    }

    /**
     * Collects Creative children in document order. parseCreative returns null only for a
     * non-inline creative without a Linear, CompanionAds or NonLinearAds child, and such entries
     * are dropped. The order matters: findMatchingCreative pairs wrapper and wrapped creatives by
     * position within each creative class.
     */
    private static List parseCreatives(XmlPullParser parser, boolean inLine) throws VastException, IOException, XmlPullParserException {

        // <Creatives>
        //   Creative*
        // </Creatives>

        parser.require(XmlPullParser.START_TAG, null, creativesTag);

        List<Creative> creatives = new LinkedList<Creative>();

        while (VastHelpers.next(parser) != XmlPullParser.END_TAG) {
            // Ignore text between Creative
            if (parser.getEventType() != XmlPullParser.START_TAG) continue;
            String name = parser.getName();
            if (name.equals(creativeTag)) {
                Creative creative = parseCreative(parser, inLine);
                if (creative != null) {
                    creatives.add(creative);
                }
            } else {
                VastHelpers.skipElement(parser);
            }
        }

        // An empty list is an error only inline; a Wrapper's empty list is returned as is, so
        // nothing is merged into the wrapped creatives.
        if (creatives.isEmpty() && inLine) {
            throw new VastException("The Creatives element has no child Creative elements");
        }

        return creatives;
    }

    /**
     * Reads the attributes first, then picks the creative kind from the child element; if several
     * kinds appear, the last one wins. The attributes are copied onto the chosen creative only
     * after the loop, because the creative object does not exist until its child is parsed.
     */
    private static Creative parseCreative(XmlPullParser parser, boolean inLine) throws VastException, IOException, XmlPullParserException {

        // <Creative
        //   id="1234"
        //   adID="1234"
        //   apiFramework="VPAID"
        // >
        // ([CreativeExtensions], (Linear | CompanionAds | NonLinearAds))
        // <Creative>

        parser.require(XmlPullParser.START_TAG, null, creativeTag);
        Creative creative = null;

        // All four attributes must be read while still on the Creative start tag, before the loop
        // moves the parser into the children.
        String id = parser.getAttributeValue(null, idAttr);
        String sequenceStr = parser.getAttributeValue(null, sequenceAttr);
        String adIdStr = parser.getAttributeValue(null, adIdAttr);
        String apiFramework = parser.getAttributeValue(null, apiFrameworkAttr);
        int sequence = VastHelpers.stringToInt(sequenceStr, false, 0);

        List<Object> extensions = null;

        while (VastHelpers.next(parser) != XmlPullParser.END_TAG) {
            // Ignore text between Creative
            if (parser.getEventType() != XmlPullParser.START_TAG) continue;
            String name = parser.getName();
            if (name.equals(creativeExtensionsTag)) {
                extensions = parseCreativeExtensions(parser);
            } else if (name.equals(linearTag)) {
                creative = parseLinear(parser, inLine);
            } else if (name.equals(companionAdsTag)) {
                creative = parseCompanionAds(parser, inLine);
            } else if (name.equals(nonLinearAdsTag)) {
                creative = parseNonLinearAds(parser, inLine);
            } else {
                VastHelpers.skipElement(parser);
            }
        }

        if (creative == null && inLine) {
            // Creative element for a linear ad
            throw new VastException("A Creative element is missing a required child element");
        }

        // CreativeExtensions are kept only on a LinearCreative; for companion or non-linear
        // creatives they are parsed and then discarded. The extensions element may come before or
        // after the Linear child, since both are collected before this step.
        if ((extensions != null) && (creative instanceof LinearCreative)) {
            ((LinearCreative)creative).extensions = extensions;
        }

        // Only reachable with a null creative when inLine is false; parseCreatives then leaves it
        // out of the list.
        if (creative == null) {
            return null;
        }

        // Apply attributes
        creative.id = id;
        creative.sequence = sequence;
        creative.adId = adIdStr;
        creative.apiFramework = apiFramework;

        return creative;
    }

    /**
     * Returns each CreativeExtension's inner content as a string, in document order; other
     * children are skipped.
     */
    private static List parseCreativeExtensions(XmlPullParser parser) throws IOException, XmlPullParserException {

        parser.require(XmlPullParser.START_TAG, null, creativeExtensionsTag);

        List<Object> extensions = new LinkedList<Object>();

        while (VastHelpers.next(parser) != XmlPullParser.END_TAG) {
            // Ignore text between CreativeExtensions
            if (parser.getEventType() != XmlPullParser.START_TAG) continue;
            String name = parser.getName();
            if (name.equals(creativeExtensionTag)) {
                Object extension = parseCreativeExtension(parser);
                extensions.add(extension);
            } else {
                VastHelpers.skipElement(parser);
            }
        }

        return extensions;
    }

    private static Object parseCreativeExtension(XmlPullParser parser) throws IOException, XmlPullParserException {

        // <CreativeExtension>
        // [String: <![CDATA[.. extension specific xml ..]]>]
        // </CreativeExtension>
        //
        // OR
        //
        // <CreativeExtension>
        //   //NESTED XML
        // </CreativeExtension>

        parser.require(XmlPullParser.START_TAG, null, creativeExtensionTag);

        // The element's inner content, whether CDATA text or nested elements, is taken as one
        // string by readInnerXmlAsText and returned as an Object with no further parsing here.
        String xml = VastHelpers.readInnerXmlAsText(parser);
        parser.require(XmlPullParser.END_TAG, null, creativeExtensionTag);

        Object extension = xml;

        return extension;
    }

    /**
     * Builds a LinearCreative from its skipoffset attribute and child elements. For inline ads a
     * Linear must end up with a positive duration and at least one media file or VastException is
     * thrown; wrapper linears get no such check, since their tracking and click data are what gets
     * merged.
     */
    private static LinearCreative parseLinear(XmlPullParser parser, boolean inLine) throws VastException, IOException, XmlPullParserException {

        // <Linear
        //   skipoffset="00:00:05"
        // >
        // [
        //   AdParameters,
        //   Duration,
        //   MediaFiles,
        //   TrackingEvents,
        //   VideoClicks,
        //   Icons*
        // ]
        // </Linear>

        parser.require(XmlPullParser.START_TAG, null, linearTag);

        LinearCreative linear = new LinearCreative();

        // skipoffset, e.g. "00:00:05", is read now because the loop below moves the parser off the
        // start tag.
        String skipOffset = parser.getAttributeValue(null, skipOffsetAttr);
        linear.skipOffset = FlexibleOffset.parse(skipOffset, false);

        while (VastHelpers.next(parser) != XmlPullParser.END_TAG) {
            // Ignore text between Linear
            if (parser.getEventType() != XmlPullParser.START_TAG) continue;
            String name = parser.getName();
            if (name.equals(adParametersTag)) {
                linear.adParameters = parseAdParameters(parser);
            } else if (name.equals(durationTag)) {
                linear.duration = parseDuration(parser);
            } else if (name.equals(mediaFilesTag)) {
                linear.mediaFiles = parseMediaFiles(parser, inLine);
            } else if (name.equals(trackingEventsTag)) {
                linear.trackingEvents = parseTrackingEvents(parser);
            } else if (name.equals(videoClicksTag)) {
                // The creative itself is passed so the click fields can be filled in place rather
                // than returned.
                parseVideoClicks(parser, linear);
            } else if (name.equals(iconsTag)) {
                linear.icons = parseIcons(parser, inLine);
            } else {
                VastHelpers.skipElement(parser);
            }
        }

        // A duration of 0 or less fails this check even when media files are present.
        if (inLine && ((linear.duration <= 0) || linear.mediaFiles.isEmpty())) {
            // duration, mediaFiles are needed for a linear InLine
            throw new VastException("A Linear element is missing a required child element");
        }

        return linear;
    }

    /**
     * Returns the AdParameters text, decoded with xmlDecode only when the xmlEncoded attribute
     * says so.
     */
    private static String parseAdParameters(XmlPullParser parser) throws IOException, XmlPullParserException {

        // <AdParameters
        //   xmlEncoded=false (default)
        // >
        // String: <VPAIDAdUnit>...</VPAIDAdUnit>
        // </AdParameters>

        parser.require(XmlPullParser.START_TAG, null, adParametersTag);

        String xmlEncodedStr = parser.getAttributeValue(null, xmlEncodedAttr);
        String adParameters = VastHelpers.readText(parser);
        parser.require(XmlPullParser.END_TAG, null, adParametersTag);

        // xmlEncoded falls back to false, so the text is returned exactly as read unless the
        // attribute is set to true.
        boolean xmlEncoded = VastHelpers.stringToBoolean(xmlEncodedStr, false, false);
        return xmlEncoded ? VastHelpers.xmlDecode(adParameters) : adParameters;
    }

    /**
     * Reads a Duration such as 00:00:27 and converts it with timeStringToLong.
     */
    private static long parseDuration(XmlPullParser parser) throws IOException, XmlPullParserException {

        // <Duration>
        //   String: <![CDATA[00:00:27]]>
        // </Duration>

        parser.require(XmlPullParser.START_TAG, null, durationTag);
        String durationStr = VastHelpers.readText(parser);
        parser.require(XmlPullParser.END_TAG, null, durationTag);

        // Unlike Icon duration and offset, which pass required false with a 0L fallback, Duration
        // is parsed with required set to true.
        return VastHelpers.timeStringToLong(durationStr, true /* required*/);
    }

    /**
     * Collects MediaFile children in document order. For inline ads an empty list throws here,
     * before parseLinear's own check is reached; wrapper ads may return an empty list.
     */
    private static List parseMediaFiles(XmlPullParser parser, boolean inLine) throws VastException, IOException, XmlPullParserException {

        // <MediaFiles>
        //   MediaFile+
        // </MediaFiles>

        parser.require(XmlPullParser.START_TAG, null, mediaFilesTag);

        List<MediaFile> mediaFiles = new LinkedList<MediaFile>();

        while (VastHelpers.next(parser) != XmlPullParser.END_TAG) {
            // Ignore text between MediaFiles
            if (parser.getEventType() != XmlPullParser.START_TAG) continue;
            String name = parser.getName();
            if (name.equals(mediaFileTag)) {
                MediaFile mediaFile = parseMediaFile(parser);
                mediaFiles.add(mediaFile);
            } else {
                VastHelpers.skipElement(parser);
            }
        }

        if (inLine && mediaFiles.isEmpty()) {
            // mediaFiles needed in a Linear InLine
            throw new VastException("A MediaFiles element has no MediaFile child element");
        }

        return mediaFiles;
    }

    /**
     * All attributes are captured into locals before readText, because attribute access is only
     * valid on the start tag; conversion happens after the end tag is confirmed. The element text
     * becomes the url.
     */
    private static MediaFile parseMediaFile(XmlPullParser parser) throws IOException, XmlPullParserException {

        // <MediaFile
        //   id=""
        //   delivery="streaming"
        //   type="application/x-mpegURL"
        //   bitrate="120"
        //   minBitrate="200"
        //   maxBitrate="300"
        //   width="640"
        //   height="480"
        //   scalable="true"
        //   maintainAspectRatio="true"
        //   codec="29"
        //   apiFramework="VPAID"
        // >
        // String: <![CDATA[...]]>
        // </MediaFile>

        parser.require(XmlPullParser.START_TAG, null, mediaFileTag);

        String id = parser.getAttributeValue(null, idAttr);

        String deliveryStr = parser.getAttributeValue(null, deliveryAttr);

        String type = parser.getAttributeValue(null, typeAttr);

        String bitrateStr = parser.getAttributeValue(null, bitrateAttr);
        String minBitrateStr = parser.getAttributeValue(null, minBitrateAttr);
        String maxBitrateStr = parser.getAttributeValue(null, maxBitrateAttr);

        String widthStr = parser.getAttributeValue(null, widthAttr);
        String heightStr = parser.getAttributeValue(null, heightAttr);

        String scalableStr = parser.getAttributeValue(null, scalableAttr);
        String maintainAspectRatioStr = parser.getAttributeValue(null, maintainAspectRatioAttr);

        String codec = parser.getAttributeValue(null, codecAttr);
        String apiFramework = parser.getAttributeValue(null, apiFrameworkAttr);
        String url = VastHelpers.readText(parser);

        parser.require(XmlPullParser.END_TAG, null, mediaFileTag);

        MediaFileDelivery delivery = MediaFileDelivery.parse(deliveryStr, false);
        // The bitrates pass 0L as their fallback value, while width and height use the
        // two-argument form of stringToInt.
        long bitrate = VastHelpers.stringToLong(bitrateStr, false, 0L);
        long minBitrate = VastHelpers.stringToLong(minBitrateStr, false, 0L);
        long maxBitrate = VastHelpers.stringToLong(maxBitrateStr, false, 0L);
        int width = VastHelpers.stringToInt(widthStr, false);
        int height = VastHelpers.stringToInt(heightStr, false);
        // scalable falls back to false and maintainAspectRatio to true, the last argument of each
        // call.
        boolean scalable = VastHelpers.stringToBoolean(scalableStr, false, false);
        boolean maintainAspectRatio = VastHelpers.stringToBoolean(maintainAspectRatioStr, false, true);

        MediaFile mediaFile = new MediaFile();
        mediaFile.id = id;
        mediaFile.delivery = delivery;
        mediaFile.type = type;
        mediaFile.bitrate = bitrate;
        mediaFile.minBitrate = minBitrate;
        mediaFile.maxBitrate = maxBitrate;
        mediaFile.width = width;
        mediaFile.height = height;
        mediaFile.scalable = scalable;
        mediaFile.maintainAspectRatio = maintainAspectRatio;
        mediaFile.codec = codec;
        mediaFile.apiFramework = apiFramework;
        mediaFile.url = url;

        return mediaFile;
    }

    /**
     * Returns Tracking entries in document order; mergeCreative appends a wrapper's list after the
     * wrapped linear's, so the wrapped events come first.
     */
    private static List parseTrackingEvents(XmlPullParser parser) throws IOException, XmlPullParserException {

        // <TrackingEvents>
        //   Tracking*
        // </TrackingEvents>

        parser.require(XmlPullParser.START_TAG, null, trackingEventsTag);

        List<TrackingEvent> trackingEvents = new LinkedList<TrackingEvent>();

        while (VastHelpers.next(parser) != XmlPullParser.END_TAG) {
            // Ignore text between TrackingEvents
            if (parser.getEventType() != XmlPullParser.START_TAG) continue;
            String name = parser.getName();
            if (name.equals(trackingTag)) {
                TrackingEvent trackingEvent = parseTracking(parser);
                trackingEvents.add(trackingEvent);
            } else {
                VastHelpers.skipElement(parser);
            }
        }

        return trackingEvents;
    }

    /**
     * event and offset are read from the start tag before the URL text; the offset is kept only
     * for progress events.
     */
    private static TrackingEvent parseTracking(XmlPullParser parser) throws IOException, XmlPullParserException {

        // <Tracking
        //   event="progress"
        //   offset="00:00:05"
        // >
        // String: <![CDATA[...]]>
        // </Tracking>

        parser.require(XmlPullParser.START_TAG, null, trackingTag);

        String eventStr = parser.getAttributeValue(null, eventAttr);
        String offsetStr = parser.getAttributeValue(null, offsetAttr);

        String value = VastHelpers.readText(parser);
        parser.require(XmlPullParser.END_TAG, null, trackingTag);

        TrackingEvent trackingEvent = new TrackingEvent();
        trackingEvent.type = TrackingType.parse(eventStr, false);
        trackingEvent.value = value;

        // Only a PROGRESS event gets an offset; for any other type the offset attribute is ignored
        // and the field keeps its default.
        if (trackingEvent.type == TrackingType.PROGRESS) {
            trackingEvent.offset = FlexibleOffset.parse(offsetStr, false);
        }

        return trackingEvent;
    }

    /**
     * Writes into the given LinearCreative instead of returning a value: a later ClickThrough
     * replaces an earlier one, while ClickTracking and CustomClick entries are appended in order.
     */
    private static void parseVideoClicks(XmlPullParser parser, LinearCreative linearCreative) throws IOException, XmlPullParserException {

        // <VideoClicks>
        //   [ClickThrough]
        //   ClickTracking*
        //   CustomClick*
        // </VideoClicks>

        parser.require(XmlPullParser.START_TAG, null, videoClicksTag);

        while (VastHelpers.next(parser) != XmlPullParser.END_TAG) {
            // Ignore text between VideoClicks
            if (parser.getEventType() != XmlPullParser.START_TAG) continue;
            String name = parser.getName();
            if (name.equals(clickThroughTag)) {
                linearCreative.clickThrough = parseClickThrough(parser);
            } else if (name.equals(clickTrackingTag)) {
                String clickTracking = parseClickTracking(parser);
                linearCreative.clickTracking.add(clickTracking);
            } else if (name.equals(customClickTag)) {
                String customClick = parseCustomClick(parser);
                linearCreative.customClicks.add(customClick);
            } else {
                VastHelpers.skipElement(parser);
            }
        }
    }

    private static String parseClickThrough(XmlPullParser parser) throws IOException, XmlPullParserException {

        // <ClickThrough>
        //   <![CDATA[...]]>
        // </ClickThrough>

        parser.require(XmlPullParser.START_TAG, null, clickThroughTag);
        String clickThrough = VastHelpers.readText(parser);
        parser.require(XmlPullParser.END_TAG, null, clickThroughTag);

        return clickThrough;
    }

    /**
     * Same text pattern as ClickThrough but for the companion tag; parseCompanion stores the
     * result, the last such child winning.
     */
    private static String parseCompanionClickThrough(XmlPullParser parser) throws IOException, XmlPullParserException {

        // <CompanionClickThrough>
        //   <![CDATA[...]]>
        // </CompanionClickThrough>

        parser.require(XmlPullParser.START_TAG, null, companionClickThroughTag);
        String companionClickThrough = VastHelpers.readText(parser);
        parser.require(XmlPullParser.END_TAG, null, companionClickThroughTag);

        return companionClickThrough;
    }

    private static String parseClickTracking(XmlPullParser parser) throws IOException, XmlPullParserException {

        // <ClickTracking>
        //   <![CDATA[...]]>
        // </ClickTracking>

        parser.require(XmlPullParser.START_TAG, null, clickTrackingTag);
        String clickTracking = VastHelpers.readText(parser);
        parser.require(XmlPullParser.END_TAG, null, clickTrackingTag);

        return clickTracking;
    }

    private static String parseCustomClick(XmlPullParser parser) throws IOException, XmlPullParserException {

        // <CustomClick>
        //   <![CDATA[...]]>
        // </CustomClick>

        parser.require(XmlPullParser.START_TAG, null, customClickTag);
        String customClick = VastHelpers.readText(parser);
        parser.require(XmlPullParser.END_TAG, null, customClickTag);

        return customClick;
    }

    /**
     * Collects Icon children. An empty Icons element in an inline ad is only logged, unlike empty
     * MediaFiles or Creatives, so parsing continues with an empty list.
     */
    private static List parseIcons(XmlPullParser parser, boolean inLine) throws IOException, XmlPullParserException {

        // <Icons>
        //   Icon*
        // </Icons>

        parser.require(XmlPullParser.START_TAG, null, iconsTag);

        List<Icon> icons = new LinkedList<Icon>();

        while (VastHelpers.next(parser) != XmlPullParser.END_TAG) {
            // Ignore text between Icons
            if (parser.getEventType() != XmlPullParser.START_TAG) continue;
            String name = parser.getName();
            if (name.equals(iconTag)) {
                Icon icon = parseIcon(parser);
                icons.add(icon);
            } else {
                VastHelpers.skipElement(parser);
            }
        }
        if (inLine && icons.isEmpty()) {
            AnvtLog.e(logTag, "An Icons element has no Icon child element");
        }

        return icons;
    }

    /**
     * Attributes are read and converted before the child loop; duration and offset use
     * timeStringToLong with required false and a 0L fallback. xPosition and yPosition are stored
     * as raw strings with no conversion. A later resource child replaces an earlier one, while
     * click and view tracking entries accumulate.
     */
    private static Icon parseIcon(XmlPullParser parser) throws IOException, XmlPullParserException {

        // <Icon
        //   program="clearplayer2.0"
        //   width="20px"
        //   height="20px"
        //   xPosition="left" || x-pixel-value || optional value! Possible values "left", "right" or "x-pixel-value"
        //   yPosition="top" || y-pixel-value || optional value! Possible values "top", "bottom" or "x-pixel-value"
        //   duration="100.5sec" || timeStringToLong()
        //   offset="10.5sec"    || timeStringToLong()
        //   apiFramework="VPAID"
        // >
        // (StaticResource|IFrameResource|HTMLResource)
        // [IconClicks]
        // [IconViewTracking]
        // </Icon>

        parser.require(XmlPullParser.START_TAG, null, iconTag);

        String program = parser.getAttributeValue(null, programAttr);
        String widthStr = parser.getAttributeValue(null, widthAttr);
        String heightStr = parser.getAttributeValue(null, heightAttr);
        String xPosition = parser.getAttributeValue(null, xPositionAttr);
        String yPosition = parser.getAttributeValue(null, yPositionAttr);
        String durationStr = parser.getAttributeValue(null, durationAttr);
        String offsetStr = parser.getAttributeValue(null, offsetAttr);
        String apiFramework = parser.getAttributeValue(null, apiFrameworkAttr);

        Icon icon = new Icon();
        icon.program = program;
        icon.width = VastHelpers.stringToInt(widthStr, false);
        icon.height = VastHelpers.stringToInt(heightStr, false);

        icon.xPosition = xPosition;
        icon.yPosition = yPosition;
        icon.duration = VastHelpers.timeStringToLong(durationStr, false, 0L);
        icon.offset = VastHelpers.timeStringToLong(offsetStr, false, 0L);
        icon.apiFramework = apiFramework;

        while (VastHelpers.next(parser) != XmlPullParser.END_TAG) {
            // Ignore text between Icon
            if (parser.getEventType() != XmlPullParser.START_TAG) continue;
            String name = parser.getName();
            // The three resource kinds share the single resource field, so only the last resource
            // child of any kind survives.
            if (name.equals(staticResourceTag)) {
                icon.resource = parseStaticResource(parser);
            } else if (name.equals(iFrameResourceTag)) {
                icon.resource = parseIFrameResource(parser);
            } else if (name.equals(htmlResourceTag)) {
                icon.resource = parseHtmlResource(parser);
            } else if (name.equals(iconClicksTag)) {
                parseIconClicks(parser, icon);
            } else if (name.equals(iconViewTrackingTag)) {
                // Each IconViewTracking adds one entry; mergeLinearIcons later moves whole icons,
                // so these lists are never merged one by one.
                String viewTracking = parseIconViewTracking(parser);
                icon.viewTracking.add(viewTracking);
            } else {
                VastHelpers.skipElement(parser);
            }
        }

        return icon;
    }

    /**
     * creativeType is read before the text, which becomes the url.
     */
    private static StaticResource parseStaticResource(XmlPullParser parser) throws IOException, XmlPullParserException {

        // <StaticResource
        //   creativeType="image/jpeg"
        // >
        // String: <![CDATA[http://blah]]>
        // </StaticResource>

        parser.require(XmlPullParser.START_TAG, null, staticResourceTag);

        StaticResource staticResource = new StaticResource();
        staticResource.creativeType = parser.getAttributeValue(null, creativeTypeAttr);
        staticResource.url = VastHelpers.readText(parser);
        parser.require(XmlPullParser.END_TAG, null, staticResourceTag);

        return staticResource;
    }

    /**
     * The element text is stored as the url of a new IFrameResource.
     */
    private static IFrameResource parseIFrameResource(XmlPullParser parser) throws IOException, XmlPullParserException {

        // <IFrameResource>
        //   String: <![CDATA[http://blah]]>
        // </IFrameResource>

        parser.require(XmlPullParser.START_TAG, null, iFrameResourceTag);

        IFrameResource iFrameResource = new IFrameResource();
        iFrameResource.url = VastHelpers.readText(parser);
        parser.require(XmlPullParser.END_TAG, null, iFrameResourceTag);

        return iFrameResource;
    }

    private static HtmlResource parseHtmlResource(XmlPullParser parser) throws IOException, XmlPullParserException {

        // <HTMLResource>
        //   String: <![CDATA[http://blah]]>
        // </HTMLResource>

        parser.require(XmlPullParser.START_TAG, null, htmlResourceTag);

        HtmlResource htmlResource = new HtmlResource();
        // The text is stored as value, not url, unlike the static and iframe resources.
        htmlResource.value = VastHelpers.readText(parser);
        parser.require(XmlPullParser.END_TAG, null, htmlResourceTag);

        return htmlResource;
    }

    /**
     * Writes into the icon: the last IconClickThrough wins, and IconClickTracking entries are
     * appended in order.
     */
    private static void parseIconClicks(XmlPullParser parser, Icon icon) throws IOException, XmlPullParserException {

        // <IconClicks>
        //   IconClickThrough; //Optional
        //   IconClickTracking*; //Optional
        // </IconClicks>

        parser.require(XmlPullParser.START_TAG, null, iconClicksTag);

        while (VastHelpers.next(parser) != XmlPullParser.END_TAG) {
            // Ignore text between IconClicks
            if (parser.getEventType() != XmlPullParser.START_TAG) continue;
            String name = parser.getName();
            if (name.equals(iconClickThroughTag)) {
                icon.clickThrough = parseIconClickThrough(parser);
            } else if (name.equals(iconClickTrackingTag)) {
                String clickTracking = parseIconClickTracking(parser);
                icon.clickTracking.add(clickTracking);
            } else {
                VastHelpers.skipElement(parser);
            }
        }
    }

    private static String parseIconClickThrough(XmlPullParser parser) throws IOException, XmlPullParserException {

        // <IconClickThrough>
        //   <![CDATA[...]]>
        // </IconClickThrough>

        parser.require(XmlPullParser.START_TAG, null, iconClickThroughTag);
        String iconClickThrough = VastHelpers.readText(parser);
        parser.require(XmlPullParser.END_TAG, null, iconClickThroughTag);

        return iconClickThrough;
    }

    private static String parseIconClickTracking(XmlPullParser parser) throws IOException, XmlPullParserException {

        // <IconClickTracking>
        //   <![CDATA[...]]>
        // </IconClickTracking>

        parser.require(XmlPullParser.START_TAG, null, iconClickTrackingTag);
        String iconClickTracking = VastHelpers.readText(parser);
        parser.require(XmlPullParser.END_TAG, null, iconClickTrackingTag);

        return iconClickTracking;
    }

    /**
     * Each IconViewTracking yields one string, which parseIcon appends to the icon's viewTracking
     * list.
     */
    private static String parseIconViewTracking(XmlPullParser parser) throws IOException, XmlPullParserException {

        // <IconViewTracking>
        //   <![CDATA[...]]>
        // </IconViewTracking>

        parser.require(XmlPullParser.START_TAG, null, iconViewTrackingTag);
        String iconViewTracking = VastHelpers.readText(parser);
        parser.require(XmlPullParser.END_TAG, null, iconViewTrackingTag);

        return iconViewTracking;
    }

    /**
     * Collects Companion children in document order into a new CompanionAdsCreative; other
     * children are skipped.
     */
    private static CompanionAdsCreative parseCompanionAds(XmlPullParser parser, boolean inLine) throws IOException, XmlPullParserException {

        // <CompanionAds>
        //   Companion*
        // </CompanionAds>

        parser.require(XmlPullParser.START_TAG, null, companionAdsTag);

        CompanionAdsCreative companionAdsCreative = new CompanionAdsCreative();

        while (VastHelpers.next(parser) != XmlPullParser.END_TAG) {
            // Ignore text between CompanionAds
            if (parser.getEventType() != XmlPullParser.START_TAG) continue;
            String name = parser.getName();
            if (name.equals(companionTag)) {
                Companion companion = parseCompanion(parser);
                companionAdsCreative.companions.add(companion);
            } else {
                VastHelpers.skipElement(parser);
            }
        }

        return companionAdsCreative;
    }

    /**
     * Reads id, width and height from the start tag, then the children. Of those, only the three
     * resource kinds and CompanionClickThrough are read; the rest, such as TrackingEvents or
     * AltText, are skipped.
     */
    private static Companion parseCompanion(XmlPullParser parser) throws IOException, XmlPullParserException {

        // <Companion
        //   ID="464356"
        //   width="200"
        //   height="200"
        // ? assetWidth="200"
        // ? assetHeight="200"
        // ? expandedWidth="400"
        // ? expandedHeight="400"
        // ? apiFramework="VPAID"
        // ? adSlotId="23134564"
        // ? pxratio="2.0"
        // ? renderingMode="default"
        // >
        // Required:
        // (StaticResource|IFrameResource|HTMLResource)
        // Optional:
        // [AltText]
        // [TrackingEvents]
        // [AdParameters]
        // [CompanionClickThrough]
        // [CompanionClickTracking*]
        // [AnnotationTracking*]
        // </Companion>

        parser.require(XmlPullParser.START_TAG, null, companionTag);

        Companion companion = new Companion();

        companion.id = parser.getAttributeValue(null, idAttr);
        // Integer.parseInt throws NumberFormatException when the attribute is missing or not a
        // plain integer; that exception ends the enclosing Ad, which the per-Ad catch in readVast
        // logs and drops.
        companion.width = Integer.parseInt(parser.getAttributeValue(null, widthAttr));
        companion.height = Integer.parseInt(parser.getAttributeValue(null, heightAttr));

        while (VastHelpers.next(parser) != XmlPullParser.END_TAG) {
            // Ignore text between Companion
            if (parser.getEventType() != XmlPullParser.START_TAG) continue;
            String name = parser.getName();
            // As in parseIcon, the resource field holds whichever resource child came last.
            if (name.equals(staticResourceTag)) {
                companion.resource = parseStaticResource(parser);
            } else if (name.equals(iFrameResourceTag)) {
                companion.resource = parseIFrameResource(parser);
            } else if (name.equals(htmlResourceTag)) {
                companion.resource = parseHtmlResource(parser);
            } else if (name.equals(companionClickThroughTag)) {
                companion.clickThrough = parseCompanionClickThrough(parser);
            } else {
                VastHelpers.skipElement(parser);
            }
        }

        return companion;
    }

    /**
     * Consumes the NonLinearAds element by skipping every child, logs a warning on each call, and
     * returns a fresh NonLinearAdsCreative; parseCreative still copies the Creative attributes
     * onto it.
     */
    private static NonLinearAdsCreative parseNonLinearAds(XmlPullParser parser, boolean inLine) throws IOException, XmlPullParserException {

        AnvtLog.w(logTag, "This function is not yet implemented!!");

        parser.require(XmlPullParser.START_TAG, null, nonLinearAdsTag);
        NonLinearAdsCreative nonLinearAdsCreative = new NonLinearAdsCreative();

        while (VastHelpers.next(parser) != XmlPullParser.END_TAG) {
            // Ignore text inside non linear ads
            if (parser.getEventType() != XmlPullParser.START_TAG) continue;
            VastHelpers.skipElement(parser);
        }

        return nonLinearAdsCreative;
    }

    /**
     * Collects Extension children in order; both InLine and Wrapper use it, and mergeWrapperAd
     * appends the wrapper's list to each wrapped ad's.
     */
    private static List<Extension> parseExtensions(XmlPullParser parser) throws IOException, XmlPullParserException {

        // <Extensions>
        //   Extension*
        // </Extensions>

        parser.require(XmlPullParser.START_TAG, null, extensionsTag);

        List<Extension> extensions = new LinkedList<Extension>();

        while (VastHelpers.next(parser) != XmlPullParser.END_TAG) {
            // Ignore text between Extensions
            if (parser.getEventType() != XmlPullParser.START_TAG) continue;
            String name = parser.getName();
            if (name.equals(extensionTag)) {
                Extension extension = parseExtension(parser);
                extensions.add(extension);
            } else {
                VastHelpers.skipElement(parser);
            }
        }

        return extensions;
    }

    private static Extension parseExtension(XmlPullParser parser) throws IOException, XmlPullParserException {

        // <Extension
        //   type="..."
        // >
        //     String: <![CDATA[.. extension specific xml ..]]>
        // </Extension>
        //
        // OR
        //
        // <Extension>
        //   .. NESTED XML
        // </Extension>

        parser.require(XmlPullParser.START_TAG, null, extensionTag);
        // type must be read from the start tag before readInnerXmlAsText consumes the element's
        // content.
        String type = parser.getAttributeValue(null, typeAttr);
        String value = VastHelpers.readInnerXmlAsText(parser);
        parser.require(XmlPullParser.END_TAG, null, extensionTag);

        Extension extension = new Extension();
        extension.type = type;
        extension.value = value;

        return extension;
    }

    ///////////
    // WRAPPER
    ///////////

    private static List<Ad> parseWrapper(XmlPullParser parser, int maxWrapperDepth) throws VastException, IOException, XmlPullParserException {

        // <Wrapper
        //   ? followAdditionalWrappers=true (Default)
        //   ? allowMultipleAds=true (Default)
        //   ? fallbackOnNoAd=true (Default)
        // >
        // [AdSystem,
        // VASTAdTagURI,
        // Error*,
        // Impression*,
        // Creatives,
        // Extensions]
        // </Wrapper>

        parser.require(XmlPullParser.START_TAG, null, wrapperTag);

        // The three attributes are read while still on the Wrapper start tag; the last argument of
        // each stringToBoolean call, true, is the fallback used for followAdditionalWrappers and
        // allowMultipleAds.
        String followAdditionalWrappersStr = parser.getAttributeValue(null, followAdditionalWrappersAttr);
        String allowMultipleAdsStr = parser.getAttributeValue(null, allowMultipleAdsAttr);
        String fallbackOnNoAdStr = parser.getAttributeValue(null, fallbackOnNoAdAttr);

        boolean followAdditionalWrappers = VastHelpers.stringToBoolean(followAdditionalWrappersStr, false, true);
        // The wrapper's own allowMultipleAds attribute, not the caller's setting, decides how many
        // ads readVast keeps from the fetched document.
        boolean allowMultipleAds = VastHelpers.stringToBoolean(allowMultipleAdsStr, false, true);
        VastHelpers.stringToBoolean(fallbackOnNoAdStr, false, true);

        // don't follow wrappers if the max is 0, or follow additional wrappers is false
        int max = followAdditionalWrappers ? maxWrapperDepth - 1 : 0;

        // The wrapper's own data is collected into a scratch Ad whose lists are merged into the
        // fetched ads; the scratch Ad itself is never returned.
        Ad wrapperAd = new Ad();
        List<Ad> wrappedAds = null;

        while (VastHelpers.next(parser) != XmlPullParser.END_TAG) {
            // Ignore text between Wrapper tags
            if (parser.getEventType() != XmlPullParser.START_TAG) continue;
            String name = parser.getName();
            if (name.equals(adSystemTag)) {
                wrapperAd.adSystem = parseAdSystem(parser);
            } else if (name.equals(vastAdTagUriTag)) {
                // don't parse if we won't get the wrapped ad
                if (maxWrapperDepth > 0) {
                    // The document is fetched only while the budget passed in is positive, and it
                    // is parsed with max as its own budget. Example with 2: this wrapper fetches
                    // with 1, a wrapper in that document fetches with 0, and one level deeper the
                    // fetch is skipped, wrappedAds stays null and the throw below fires. With
                    // followAdditionalWrappers false, max is 0, so this wrapper still fetches but
                    // any wrapper in the fetched document does not.
                    wrappedAds = resolveVastAdTag(parser, max, allowMultipleAds);
                }
            } else if (name.equals(errorTag)) {
                wrapperAd.errors.add(parseError(parser));
            } else if (name.equals(impressionTag)) {
                wrapperAd.impressions.add(parseImpression(parser));
            } else if (name.equals(creativesTag)) {
                wrapperAd.creatives = parseCreatives(parser, false);
            } else if (name.equals(extensionsTag)) {
                wrapperAd.extensions = parseExtensions(parser);
            } else {
                VastHelpers.skipElement(parser);
            }
        }

        // A missing VASTAdTagURI, a used-up depth budget, or a failed fetch or parse all leave
        // wrappedAds null and end here; the exception then drops this Ad in readVast.
        if (wrappedAds == null) {
            throw new VastException("A Wrapper element is missing a required child element");
        }
        // Merging changes the fetched ads in place, adding the wrapper's lists to them.
        mergeWrapperAdToWrappedAds(wrapperAd, wrappedAds);

        return wrappedAds;
    }

    private static List<Ad> resolveVastAdTag(XmlPullParser parser, int maxWrapperDepth, boolean allowMultipleAds) throws IOException, XmlPullParserException {
        // <VASTAdTagURI>
        //   String: <![CDATA[...]]>
        // </VASTAdTagURI>

        parser.require(XmlPullParser.START_TAG, null, vastAdTagUriTag);
        // The URI text is read and the end tag confirmed before fetching; the nested fetch builds
        // its own parser, so the outer parser stays on this end tag.
        String vastTag = VastHelpers.readText(parser);
        parser.require(XmlPullParser.END_TAG, null, vastAdTagUriTag);

        Vast vast;
        List<Ad> wrappedAds = null;
        try {
            // The catch covers any exception the call lets through, treating it like a fetch that
            // returned nothing.
            vast = getVast(vastTag, maxWrapperDepth, allowMultipleAds);
        } catch (Exception e) {
            AnvtLog.e(logTag, "Unable to parse the VAST document: " + e.getMessage());
            return wrappedAds;
        }
        if (vast == null) {
            // The wrapped document could not be fetched or parsed
            return wrappedAds;
        }
        // Pod ads are appended after the buffet ads, so the returned list holds the buffet first
        // and then the pod in sorted order; the sequence split made by addAdsToVast is flattened
        // into one list, and that list is the nested Vast's own adBuffet.
        if (vast.adPod != null) {
            vast.adBuffet.addAll(vast.adPod);
        }
        wrappedAds = vast.adBuffet;

        return wrappedAds;
    }

    /**
     * Applies the same scratch wrapper Ad to every fetched ad, so each one gets all of the
     * wrapper's entries appended.
     */
    private static void mergeWrapperAdToWrappedAds(Ad wrapperAd, List<Ad> wrappedAds) {

        for (Ad wrappedAd : wrappedAds) {
            mergeWrapperAd(wrapperAd, wrappedAd);
        }
    }

    /**
     * Wrapper entries are appended after the wrapped ad's own, so the inner document's errors,
     * impressions and extensions come first in each list.
     */
    private static void mergeWrapperAd(Ad wrapperAd, Ad wrappedAd) {

        wrappedAd.errors.addAll(wrapperAd.errors);
        wrappedAd.impressions.addAll(wrapperAd.impressions);
        wrappedAd.extensions.addAll(wrapperAd.extensions);
        mergeCreatives(wrapperAd, wrappedAd);
    }

    private static void mergeCreatives(Ad wrapperAd, Ad wrappedAd) {

        // For each wrapped creative, findMatchingCreative picks the wrapper creative of the same
        // class at the same position; a creative with no partner is left unchanged.
        for (Creative wrappedCreative : wrappedAd.creatives) {
            Creative wrapperCreative = findMatchingCreative(wrappedAd, wrappedCreative, wrapperAd);
            if (wrapperCreative != null) {
                mergeCreative(wrapperCreative, wrappedCreative);
            }
        }
    }

    /**
     * Dispatches on the wrapped creative's class; findMatchingCreative only pairs creatives of
     * exactly the same class, so the casts of the wrapper creative below always succeed.
     */
    private static void mergeCreative(Creative wrapperCreative, Creative wrappedCreative) {

        if (wrappedCreative instanceof LinearCreative) {
            // Merge Linear
            LinearCreative wrapperLinear = (LinearCreative) wrapperCreative;
            LinearCreative wrappedLinear = (LinearCreative) wrappedCreative;

            // Tracking events, click tracking and custom clicks from the wrapper are added after
            // the wrapped ones.
            wrappedLinear.trackingEvents.addAll(wrapperLinear.trackingEvents);
            wrappedLinear.clickTracking.addAll(wrapperLinear.clickTracking);
            wrappedLinear.customClicks.addAll(wrapperLinear.customClicks);

            // Identifiers work the other way round: a non-null wrapper id or adId replaces the
            // wrapped value.
            if (wrapperLinear.id != null) wrappedLinear.id = wrapperLinear.id;
            if (wrapperLinear.adId != null) wrappedLinear.adId = wrapperLinear.adId;

            // clickThrough doesn't take precedence over a wrapped value

            mergeLinearIcons(wrapperLinear, wrappedLinear);
        }
        else if (wrappedCreative instanceof NonLinearAdsCreative) {
            // Tracking events are appended first, then each wrapped NonLinear gets its partner's
            // click tracking.
            NonLinearAdsCreative wrapperNonLinear = (NonLinearAdsCreative) wrapperCreative;
            NonLinearAdsCreative wrappedNonLinear = (NonLinearAdsCreative) wrappedCreative;
            wrappedNonLinear.trackingEvents.addAll(wrapperNonLinear.trackingEvents);
            mergeNonLinearCreatives(wrapperNonLinear, wrappedNonLinear);
        } else if (wrappedCreative instanceof CompanionAdsCreative) {
            mergeCompanionCreatives((CompanionAdsCreative)wrapperCreative, (CompanionAdsCreative)wrappedCreative);
        }
    }

    private static void mergeLinearIcons(LinearCreative wrapperLinear, LinearCreative wrappedLinear) {

        // A wrapper icon is added only when no wrapped icon has the same program (an icon without
        // program matches none). On a clash the wrapped icon wins, and the wrapper's is dropped.
        for (Icon wrapperIcon : wrapperLinear.icons) {
            boolean found = false;
            for (Icon wrappedIcon : wrappedLinear.icons) {
                if (wrapperIcon.program != null && wrapperIcon.program.equals(wrappedIcon.program)) {
                    found = true;
                    break;
                }
            }
            if (found == false) {
                wrappedLinear.icons.add(wrapperIcon);
            }
        }
    }

    /**
     * For each wrapped NonLinear, finds a wrapper NonLinear through findMatchingNonLinear and
     * appends the wrapper's click tracking after its own.
     */
    private static void mergeNonLinearCreatives(NonLinearAdsCreative wrapperNonLinear, NonLinearAdsCreative wrappedNonLinear) {

        for (NonLinear wrappedNonLinearCr : wrappedNonLinear.nonLinears) {
            NonLinear wrapperNonLinearCr = findMatchingNonLinear(wrappedNonLinearCr, wrapperNonLinear);
            if (wrapperNonLinearCr != null) {
                wrappedNonLinearCr.clickTracking.addAll(wrapperNonLinearCr.clickTracking);

                // minSuggestedDuration from the wrapper takes precedence when set
                if (wrapperNonLinearCr.minSuggestedDuration > 0) {
                    wrappedNonLinearCr.minSuggestedDuration = wrapperNonLinearCr.minSuggestedDuration;
                }
            }
        }
    }

    /**
     * Matches on the wrapped NonLinear's id; when no wrapper NonLinear has that id, the first one
     * is used, and null comes back only when the wrapper has none. Example: wrapper ids a and b
     * with a wrapped id c gives the wrapper NonLinear a.
     */
    private static NonLinear findMatchingNonLinear(NonLinear wrappedNonLinear, NonLinearAdsCreative wrapperNonLinear) {
        NonLinear matchingNonLinear = null;
        for (NonLinear wrapperNonLinearAd : wrapperNonLinear.nonLinears) {
            if (wrappedNonLinear.id.equals(wrapperNonLinearAd.id)) {
                matchingNonLinear = wrapperNonLinearAd;
                break;
            }
        }

        if ((matchingNonLinear == null) && (wrapperNonLinear.nonLinears.size() > 0)) {
            matchingNonLinear = wrapperNonLinear.nonLinears.get(0);
        }

        return matchingNonLinear;
    }

    private static void mergeCompanionCreatives(CompanionAdsCreative wrapperCreative, CompanionAdsCreative wrappedCreative) {

        // Walks a copy, since wrapper companions with their own resource are added to the list.
        for (Companion wrapperCompanion : new LinkedList<>(wrappedCreative.companions)) {
            // Each companion of the wrapped creative, held in wrapperCompanion, is looked up in
            // the wrapper creative by id. A match that has a resource is appended to the wrapped
            // list as an extra companion; otherwise tracking is copied as below.
            Companion wrapped = findCompanionById(wrapperCompanion, wrapperCreative);
            if (wrapped != null && wrapped.resource != null) {
                wrappedCreative.companions.add(wrapped);
            } else {
                if (wrapped == null) {
                    // If no companion matches by id (or it has none), it falls back to matching
                    // width and height.
                    // Only tracking is copied onto the wrapped companion, never the resource.
                    wrapped = findCompanionBySize(wrapperCompanion, wrapperCreative);
                }
                // The tracking comes from the id match without a resource, or else from the first
                // wrapper companion of the same size. Example: a wrapped 300x250 companion without
                // id and a wrapper 300x250 companion give the wrapped one the wrapper's view and
                // click tracking, appended after its own.
                if (wrapped != null) {
                    wrapperCompanion.viewTracking.addAll(wrapped.viewTracking);
                    wrapperCompanion.clickTracking.addAll(wrapped.clickTracking);
                }
            }
        }
    }

    /**
     * Returns the first companion in creative whose id equals companionAd's id; a companion
     * without id matches nothing, which sends its caller on to the size lookup.
     */
    private static Companion findCompanionById(Companion companionAd, CompanionAdsCreative creative) {
        Companion matchingCompanion = null;
        for (Companion companion : creative.companions) {
            if (companionAd.id != null && companionAd.id.equals(companion.id)) {
                matchingCompanion = companion;
                break;
            }
        }
        return matchingCompanion;
    }

    /**
     * Returns the first companion with equal width and height, ignoring ids, or null when none has
     * that size.
     */
    private static Companion findCompanionBySize(Companion companionAd, CompanionAdsCreative creative) {
        Companion matchingCompanion = null;
        for (Companion companion : creative.companions) {
            if (companionAd.width == companion.width && companionAd.height == companion.height) {
                matchingCompanion = companion;
                break;
            }
        }
        return matchingCompanion;
    }

    // Pair the creatives by order of appearance in each vast doc.
    private static Creative findMatchingCreative(Ad wrappedAd, Creative wrappedCreative, Ad wrapperAd) {

        // Example: wrapped creatives Linear A, Companion B, Linear C and wrapper creatives
        // Companion X, Linear Y. A has index 0 among the linears and gets Y, B gets X, and C has
        // index 1 while only one wrapper linear exists, so it gets null. Matching uses the exact
        // runtime class, so a subclass is never paired with its parent class.
        Class clazz = wrappedCreative.getClass();
        List<Creative> wrapped = new LinkedList<>();
        for (Creative cr : wrappedAd.creatives) {
            if (cr.getClass().equals(clazz)) {
                wrapped.add(cr);
            }
        }
        List<Creative> wrapper = new LinkedList<>();
        for (Creative cr : wrapperAd.creatives) {
            if (cr.getClass().equals(clazz)) {
                wrapper.add(cr);
            }
        }

        int index = wrapped.indexOf(wrappedCreative);
        Creative matchingCreative = null;
        if (wrapper.size() > index) {
            matchingCreative = wrapper.get(index);
        }

        return matchingCreative;
    }
}
