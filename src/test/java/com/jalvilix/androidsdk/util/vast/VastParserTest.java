/*
 * Exercises VastParser.getVast on VAST documents served by the stub host or parsed from a stream.
 * The documents form wrapper chains: outer wraps wrapper, which wraps INLINE, and the other
 * wrappers point at INLINE or PLAIN_INLINE, with the second argument capping how many redirects
 * are followed. Tests check how wrapper impressions, tracking, icons and companions merge into the
 * resolved inline ad. Others cover empty, missing and partly broken documents and a Turkish
 * default locale.
 */
package com.jalvilix.androidsdk.util.vast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;

import stubs.StubServerRule;
import stubs.StubServers;
import stubs.StubTestRunner;

@RunWith(StubTestRunner.class)
public class VastParserTest {
    /**
     * Base of every URL in the documents; VastPlaylistTest uses it too.
     */
    public static final String HOST = "http://videoplatform.example";

    /**
     * One inline ad: a 15 s linear creative skippable after 5 s, with start and complete tracking,
     * a click-through, a 1080p and a 360p MP4 and an AdChoices icon, plus a second creative with a
     * 300x250 banner companion. The tests index into it by position, so reordering creatives or
     * media files changes their expectations.
     */
    public static final String INLINE = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
            + "<VAST version=\"3.0\"><Ad id=\"inline-1\"><InLine>"
            + "<AdSystem version=\"1\">Ads</AdSystem><AdTitle>Spring sale</AdTitle>"
            + "<Impression><![CDATA[" + HOST + "/px/inline-imp]]></Impression>"
            + "<Creatives>"
            + "<Creative id=\"c1\"><Linear skipoffset=\"00:00:05\"><Duration>00:00:15</Duration>"
            + "<TrackingEvents><Tracking event=\"start\">" + HOST + "/px/start</Tracking>"
            + "<Tracking event=\"complete\">" + HOST + "/px/complete</Tracking></TrackingEvents>"
            + "<VideoClicks><ClickThrough>" + HOST + "/landing</ClickThrough></VideoClicks>"
            + "<MediaFiles>"
            + "<MediaFile delivery=\"progressive\" type=\"video/mp4\" width=\"1920\" height=\"1080\" bitrate=\"4000\">" + HOST + "/ad-1080.mp4</MediaFile>"
            + "<MediaFile delivery=\"progressive\" type=\"video/mp4\" width=\"640\" height=\"360\" bitrate=\"800\">" + HOST + "/ad-360.mp4</MediaFile>"
            + "</MediaFiles>"
            + "<Icons><Icon program=\"AdChoices\" width=\"20\" height=\"20\" xPosition=\"right\" yPosition=\"top\">"
            + "<StaticResource creativeType=\"image/png\">" + HOST + "/icon.png</StaticResource>"
            + "<IconClicks><IconClickThrough>" + HOST + "/why</IconClickThrough></IconClicks></Icon></Icons>"
            + "</Linear></Creative>"
            + "<Creative id=\"c2\"><CompanionAds><Companion id=\"banner\" width=\"300\" height=\"250\">"
            + "<StaticResource creativeType=\"image/jpeg\">" + HOST + "/banner.jpg</StaticResource>"
            + "</Companion></CompanionAds></Creative>"
            + "</Creatives></InLine></Ad></VAST>";

    /**
     * Builds a wrapper Ad with the given id that redirects to HOST + target and adds its own
     * impression and start tracker. The URLs are named after the id so merged ones can be told
     * apart; wrap-1, for example, gives /px/wrap-1-imp.
     */
    static String wrapper(String id, String target) {
        return "<VAST version=\"3.0\"><Ad id=\"" + id + "\"><Wrapper>"
                + "<AdSystem>Network</AdSystem>"
                + "<VASTAdTagURI><![CDATA[" + HOST + target + "]]></VASTAdTagURI>"
                + "<Impression>" + HOST + "/px/" + id + "-imp</Impression>"
                + "<Creatives><Creative><Linear><TrackingEvents>"
                + "<Tracking event=\"start\">" + HOST + "/px/" + id + "-start</Tracking>"
                + "</TrackingEvents></Linear></Creative></Creatives>"
                + "</Wrapper></Ad></VAST>";
    }

    /** A wrapper bringing its own banner under the id of the inline ad's banner. */
    static final String COMPANION_WRAPPER = "<VAST version=\"3.0\"><Ad id=\"wrap-c\"><Wrapper>"
            + "<AdSystem>Network</AdSystem>"
            + "<VASTAdTagURI>" + HOST + "/vast/inline.xml</VASTAdTagURI>"
            + "<Creatives><Creative><CompanionAds><Companion id=\"banner\" width=\"728\" height=\"90\">"
            + "<StaticResource creativeType=\"image/png\">" + HOST + "/leaderboard.png</StaticResource>"
            + "</Companion></CompanionAds></Creative></Creatives>"
            + "</Wrapper></Ad></VAST>";

    /** An inline ad whose icon has no program and whose companion has no id. */
    static final String PLAIN_INLINE = "<VAST version=\"3.0\"><Ad id=\"plain\"><InLine>"
            + "<AdSystem>Ads</AdSystem><AdTitle>Plain</AdTitle><Creatives>"
            + "<Creative><Linear><Duration>00:00:10</Duration>"
            + "<MediaFiles><MediaFile delivery=\"progressive\" type=\"video/mp4\" width=\"640\" height=\"360\">" + HOST + "/ad.mp4</MediaFile></MediaFiles>"
            + "<Icons><Icon width=\"20\" height=\"20\"><StaticResource creativeType=\"image/png\">" + HOST + "/logo.png</StaticResource></Icon></Icons>"
            + "</Linear></Creative>"
            + "<Creative><CompanionAds><Companion width=\"300\" height=\"250\">"
            + "<StaticResource creativeType=\"image/png\">" + HOST + "/banner.png</StaticResource></Companion></CompanionAds></Creative>"
            + "</Creatives></InLine></Ad></VAST>";

    /** A wrapper of it with an icon program and a companion id. */
    static final String PLAIN_WRAPPER = "<VAST version=\"3.0\"><Ad id=\"wrap\"><Wrapper><AdSystem>Network</AdSystem>"
            + "<VASTAdTagURI>" + HOST + "/vast/plain-inline.xml</VASTAdTagURI><Creatives>"
            + "<Creative><Linear><Icons><Icon program=\"AdChoices\" width=\"20\" height=\"20\">"
            + "<StaticResource creativeType=\"image/png\">" + HOST + "/adchoices.png</StaticResource></Icon></Icons></Linear></Creative>"
            + "<Creative><CompanionAds><Companion id=\"side\" width=\"300\" height=\"250\">"
            + "<TrackingEvents><Tracking event=\"creativeView\">" + HOST + "/px/side-view</Tracking></TrackingEvents></Companion></CompanionAds></Creative>"
            + "</Creatives></Wrapper></Ad></VAST>";

    @Before
    public void serveDocuments() {
        // Each path maps to one fixed document; outer.xml reaches INLINE through two redirects,
        // outer to wrapper to inline, and unknown paths such as missing.xml get a not-found reply.
        StubServers.register("videoplatform.example", request -> {
            String path = request.uri.getPath();
            if (path.equals("/vast/inline.xml")) return StubServers.Reply.xml(INLINE);
            if (path.equals("/vast/wrapper.xml")) return StubServers.Reply.xml(wrapper("wrap-1", "/vast/inline.xml"));
            if (path.equals("/vast/outer.xml")) return StubServers.Reply.xml(wrapper("wrap-0", "/vast/wrapper.xml"));
            if (path.equals("/vast/companion-wrapper.xml")) return StubServers.Reply.xml(COMPANION_WRAPPER);
            if (path.equals("/vast/plain-inline.xml")) return StubServers.Reply.xml(PLAIN_INLINE);
            if (path.equals("/vast/plain-wrapper.xml")) return StubServers.Reply.xml(PLAIN_WRAPPER);
            if (path.equals("/vast/empty.xml")) return StubServers.Reply.xml("<VAST version=\"3.0\"></VAST>");
            return StubServers.Reply.notFound();
        });
    }

    @Rule
    public StubServerRule servers = new StubServerRule();

    /**
     * Collects the URLs of one tracking type from a linear creative, in document order; the casts
     * follow the raw list type of trackingEvents.
     */
    private static List<String> trackingUrls(VastModels.LinearCreative linear, VastModels.TrackingType type) {
        List<String> urls = new ArrayList<>();
        for (Object o : linear.trackingEvents) {
            VastModels.TrackingEvent event = (VastModels.TrackingEvent) o;
            if (event.type == type) urls.add(event.value);
        }
        return urls;
    }

    @Test
    public void wrapperResolvesToTheInlineAdWithTheWrapperTrackingMergedIn() {
        // Depth 5 leaves ample room for the single redirect here.
        VastModels.Vast vast = VastParser.getVast(HOST + "/vast/wrapper.xml", 5, true);

        assertNotNull(vast);
        // The one resolved ad is expected in adBuffet, with adPod left null.
        assertNull(vast.adPod);
        assertEquals(1, vast.adBuffet.size());
        VastModels.Ad ad = (VastModels.Ad) vast.adBuffet.get(0);
        // a wrapper resolving to one ad gives it the id of its own Ad element
        assertEquals("wrap-1", ad.id);
        assertEquals("Spring sale", ad.adTitle);
        // Impressions list the inline ad's URL first and the wrapper's after it.
        assertEquals(List.of(HOST + "/px/inline-imp", HOST + "/px/wrap-1-imp"), ad.impressions);

        assertEquals(2, ad.creatives.size());
        VastModels.LinearCreative linear = (VastModels.LinearCreative) ad.creatives.get(0);
        // Times are converted to milliseconds: 00:00:15 gives 15000, and the 00:00:05 skip offset
        // gives 5000.
        assertEquals(15000, linear.duration);
        assertEquals(5000, linear.skipOffset.absoluteOffset);
        assertEquals(HOST + "/landing", linear.clickThrough);
        assertEquals(2, linear.mediaFiles.size());
        // Index 1 is the 640x360 file, the second MediaFile in the document.
        VastModels.MediaFile small = (VastModels.MediaFile) linear.mediaFiles.get(1);
        assertEquals(HOST + "/ad-360.mp4", small.url);
        assertEquals(640, small.width);
        // Wrapper start trackers come after the inline ones; complete has no wrapper tracker, so
        // it stays single.
        assertEquals(List.of(HOST + "/px/start", HOST + "/px/wrap-1-start"),
                trackingUrls(linear, VastModels.TrackingType.START));
        assertEquals(List.of(HOST + "/px/complete"), trackingUrls(linear, VastModels.TrackingType.COMPLETE));

        VastModels.Icon icon = linear.icons.get(0);
        assertEquals("AdChoices", icon.program);
        assertEquals(HOST + "/icon.png", ((VastModels.StaticResource) icon.resource).url);
        assertEquals(HOST + "/why", icon.clickThrough);

        // The companion creative is the inline ad's second creative, and getContent returns its
        // static resource URL.
        VastModels.Companion banner = ((VastModels.CompanionAdsCreative) ad.creatives.get(1)).companions.get(0);
        assertEquals(300, banner.width);
        assertEquals(HOST + "/banner.jpg", banner.getContent());
    }

    @Test
    public void wrapperCompanionWithItsOwnResourceIsAddedToTheAd() {
        VastModels.Vast vast = VastParser.getVast(HOST + "/vast/companion-wrapper.xml", 5, true);

        assertNotNull(vast);
        VastModels.Ad ad = (VastModels.Ad) vast.adBuffet.get(0);
        List<VastModels.Companion> companions = ((VastModels.CompanionAdsCreative) ad.creatives.get(1)).companions;
        // COMPANION_WRAPPER reuses the id banner but brings its own 728x90 resource, so it is
        // added after the inline banner rather than merged into it.
        assertEquals(2, companions.size());
        assertEquals(HOST + "/leaderboard.png", companions.get(1).getContent());
    }

    @Test
    public void aWrappedAdWhoseIconHasNoProgramAndCompanionNoIdIsKeptWithTheWrapperIcon() {
        VastModels.Vast vast = VastParser.getVast(HOST + "/vast/plain-wrapper.xml", 5, true);

        assertNotNull(vast);
        assertEquals(1, vast.adBuffet.size());
        VastModels.Ad ad = (VastModels.Ad) vast.adBuffet.get(0);
        VastModels.LinearCreative linear = (VastModels.LinearCreative) ad.creatives.get(0);
        // The wrapper icon has a program and the inline icon has none, so the wrapper's is
        // appended second.
        assertEquals(2, linear.icons.size());
        assertEquals("AdChoices", linear.icons.get(1).program);

        // the companion without id is matched by size and keeps its own resource
        List<VastModels.Companion> companions = ((VastModels.CompanionAdsCreative) ad.creatives.get(1)).companions;
        // The wrapper's side companion, 300x250 with only a creativeView tracker and no resource,
        // adds no second entry.
        assertEquals(1, companions.size());
        assertEquals(HOST + "/banner.png", companions.get(0).getContent());
    }

    @Test
    public void wrappersBeyondTheRedirectDepthGiveNoAd() {
        // outer -> wrapper -> inline takes two redirects
        assertNull(VastParser.getVast(HOST + "/vast/outer.xml", 1, true));
        // Depth 2 covers both redirects, so the same chain resolves.
        assertNotNull(VastParser.getVast(HOST + "/vast/outer.xml", 2, true));
    }

    @Test
    public void documentWithoutAdsOrNotFoundGivesNoAd() {
        // A VAST root with no Ad elements gives null, and so does the not-found reply for
        // missing.xml.
        assertNull(VastParser.getVast(HOST + "/vast/empty.xml", 5, true));
        assertNull(VastParser.getVast(HOST + "/vast/missing.xml", 5, true));
    }

    private static VastModels.Vast parse(String xml) {
        // Parses an in-memory UTF-8 document with the same depth 5 and flag as the URL-based
        // tests.
        return VastParser.getVast(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)), 5, true);
    }

    @Test
    public void anAdThatFailsToParseLeavesTheAdsAfterIt() {
        // the first ad's companion has no width
        String broken = INLINE.substring(INLINE.indexOf("<Ad "), INLINE.indexOf("</VAST>")).replace(" width=\"300\"", "");
        // broken is INLINE's whole Ad element with width="300" removed, the only place that
        // attribute appears; inserting it before PLAIN_INLINE's Ad puts the broken ad first.
        VastModels.Vast vast = parse(PLAIN_INLINE.replace("<Ad ", broken + "<Ad "));

        assertNotNull(vast);
        // One ad remains, not zero: the failure drops only the ad that failed.
        assertEquals(1, vast.adBuffet.size());
        assertEquals("plain", ((VastModels.Ad) vast.adBuffet.get(0)).id);
    }

    @Test
    public void aDocumentParsesUnderATurkishDefaultLocale() {
        Locale locale = Locale.getDefault();
        // Under tr-TR, default-locale case conversion maps i to a dotted capital I, so an enum
        // lookup built that way would not match PROGRESSIVE; the test expects parsing to still
        // yield PROGRESSIVE.
        Locale.setDefault(new Locale("tr", "TR"));
        try {
            VastModels.Vast vast = parse(INLINE);

            assertNotNull(vast);
            VastModels.LinearCreative linear = (VastModels.LinearCreative) ((VastModels.Ad) vast.adBuffet.get(0)).creatives.get(0);
            assertEquals(VastModels.MediaFileDelivery.PROGRESSIVE, ((VastModels.MediaFile) linear.mediaFiles.get(0)).delivery);
        } finally {
            // Restores the previous default in finally so later tests in the same JVM keep their
            // locale.
            Locale.setDefault(locale);
        }
    }
}
