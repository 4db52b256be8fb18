/*
 * Checks VmapParser.getVmap on inline VMAP documents fed as UTF-8 bytes, and the JSON built from
 * its result. Each test builds one XML string, parses it through the parse helper and asserts on
 * the returned model. The tests cover ad breaks read in order with their offsets, ids, embedded
 * VAST ads, tracking events and ad tag URIs. They also cover a null result for a VMAP version
 * other than 1.0, no ads key in the JSON of a break that only names an ad tag, and a break whose
 * inline VAST has no ad being left out while the breaks after it are kept.
 */
package com.jalvilix.androidsdk.util.vmap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.jalvilix.androidsdk.util.vast.VastModels;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VmapParserTest {

    /**
     * Wraps the XML in a byte stream, the input getVmap reads; every test parses through here.
     */
    private static VmapModels.Vmap parse(String xml) {
        return VmapParser.getVmap(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
    }

    @Test
    public void readsEachAdBreakWithItsAdSource() {
        // Two breaks: a preroll carrying inline VASTAdData and a breakStart tracking URL, and a
        // midroll whose AdSource only names an ad tag URI inside CDATA.
        VmapModels.Vmap vmap = parse("<vmap:VMAP xmlns:vmap=\"http://www.iab.net/vmap-1.0\" version=\"1.0\">"
                + "<vmap:AdBreak timeOffset=\"start\" breakType=\"linear\" breakId=\"preroll\">"
                + "<vmap:AdSource id=\"pre\" followRedirects=\"true\"><vmap:VASTAdData>"
                + "<VAST version=\"3.0\"><Ad id=\"a1\"><InLine><AdSystem>Ads</AdSystem><AdTitle>Pre</AdTitle>"
                + "<Creatives><Creative><Linear><Duration>00:00:30</Duration><MediaFiles>"
                + "<MediaFile delivery=\"progressive\" type=\"video/mp4\" width=\"640\" height=\"360\">http://videoplatform.example/pre.mp4</MediaFile>"
                + "</MediaFiles></Linear></Creative></Creatives></InLine></Ad></VAST>"
                + "</vmap:VASTAdData></vmap:AdSource>"
                + "<vmap:TrackingEvents><vmap:Tracking event=\"breakStart\">http://videoplatform.example/px/break</vmap:Tracking></vmap:TrackingEvents>"
                + "</vmap:AdBreak>"
                + "<vmap:AdBreak timeOffset=\"00:10:00.000\" breakType=\"linear\" breakId=\"midroll-1\">"
                + "<vmap:AdSource id=\"mid\" allowMultipleAds=\"false\">"
                + "<vmap:AdTagURI templateType=\"vast3\"><![CDATA[http://videoplatform.example/vast/mid.xml]]></vmap:AdTagURI>"
                + "</vmap:AdSource></vmap:AdBreak>"
                + "</vmap:VMAP>");

        assertEquals(2, vmap.adBreaks.size());
        VmapModels.AdBreak pre = (VmapModels.AdBreak) vmap.adBreaks.get(0);
        // timeOffset keeps the raw attribute text, "start" here and "00:10:00.000" for the
        // midroll, with no conversion to a time.
        assertEquals("start", pre.timeOffset);
        assertEquals("preroll", pre.breakId);
        // The embedded VAST 3.0 document is parsed into the VAST models, and its single InLine Ad
        // is the first entry of adBuffet.
        VastModels.Ad ad = (VastModels.Ad) pre.adSource.vastAdData.adBuffet.get(0);
        assertEquals("Pre", ad.adTitle);
        // Duration arrives in milliseconds: 00:00:30 is 30 s, times 1000, giving 30000.
        assertEquals(30000, ((VastModels.LinearCreative) ad.creatives.get(0)).duration);
        VmapModels.TrackingEvent breakStart = (VmapModels.TrackingEvent) pre.trackingEvents.get(0);
        // The tracking URL is the text content of vmap:Tracking.
        assertEquals("http://videoplatform.example/px/break", breakStart.value);

        VmapModels.AdBreak mid = (VmapModels.AdBreak) vmap.adBreaks.get(1);
        assertEquals("00:10:00.000", mid.timeOffset);
        // The attribute text "false" becomes a boolean; the preroll leaves allowMultipleAds unset.
        assertEquals(false, mid.adSource.allowMultipleAds);
        // The templateType attribute and the AdTagURI body land in separate fields, and the CDATA
        // wrapper is gone from the URI.
        assertEquals("vast3", mid.adSource.adTagUriTemplateType);
        assertEquals("http://videoplatform.example/vast/mid.xml", mid.adSource.adTagUri);
    }

    @Test
    public void documentOfAnotherVmapVersionIsRejected() {
        // Only version 1.0 is accepted: the same root with version="2.0" makes getVmap return
        // null, not a Vmap.
        assertNull(parse("<vmap:VMAP xmlns:vmap=\"http://www.iab.net/vmap-1.0\" version=\"2.0\">"
                + "<vmap:AdBreak timeOffset=\"start\" breakType=\"linear\"/></vmap:VMAP>"));
    }

    @Test
    public void aBreakWithOnlyAnAdTagUriConvertsToJsonWithoutAds() throws Exception {
        // toJson turns the Vmap into an array with one entry per kept break.
        JSONArray breaks = parse("<vmap:VMAP xmlns:vmap=\"http://www.iab.net/vmap-1.0\" version=\"1.0\">"
                + "<vmap:AdBreak timeOffset=\"start\" breakType=\"linear\" breakId=\"preroll\"><vmap:AdSource id=\"pre\">"
                + "<vmap:AdTagURI templateType=\"vast3\"><![CDATA[http://videoplatform.example/vast/pre.xml]]></vmap:AdTagURI>"
                + "</vmap:AdSource></vmap:AdBreak></vmap:VMAP>").toJson();

        assertEquals(1, breaks.length());
        // The entry's id is the AdSource id "pre", not the breakId "preroll".
        assertEquals("pre", breaks.getJSONObject(0).getString("id"));
        // With no inline VAST, the entry has no ads key at all, rather than an empty array.
        assertFalse(breaks.getJSONObject(0).has("ads"));
    }

    @Test
    public void aBreakWhoseVastHasNoAdLeavesTheBreaksAfterIt() {
        // The preroll's VAST element is empty, so its source holds no Ad.
        VmapModels.Vmap vmap = parse("<vmap:VMAP xmlns:vmap=\"http://www.iab.net/vmap-1.0\" version=\"1.0\">"
                + "<vmap:AdBreak timeOffset=\"start\" breakType=\"linear\" breakId=\"preroll\">"
                + "<vmap:AdSource id=\"pre\"><vmap:VASTAdData><VAST version=\"3.0\"></VAST></vmap:VASTAdData></vmap:AdSource>"
                + "</vmap:AdBreak>"
                + "<vmap:AdBreak timeOffset=\"00:10:00.000\" breakType=\"linear\" breakId=\"midroll-1\"><vmap:AdSource id=\"mid\">"
                + "<vmap:AdTagURI templateType=\"vast3\"><![CDATA[http://videoplatform.example/vast/mid.xml]]></vmap:AdTagURI>"
                + "</vmap:AdSource></vmap:AdBreak>"
                + "</vmap:VMAP>");

        // The ad-less preroll is dropped, yet parsing goes on: the midroll is kept and moves to
        // index 0.
        assertEquals(1, vmap.adBreaks.size());
        assertEquals("midroll-1", ((VmapModels.AdBreak) vmap.adBreaks.get(0)).breakId);
    }
}
