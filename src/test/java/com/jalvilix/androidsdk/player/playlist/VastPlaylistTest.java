/*
 * Loads ads through VastPlaylist.loadAds from VAST documents served by the stub host and checks
 * the resulting Playable. It reuses HOST and the INLINE document from VastParserTest, so changes
 * there show up here. The Playable must pick the 640x360 file over the 1080p one, carry the 15 s
 * duration in milliseconds, and keep the VAST trackers and companion. A truncated document must
 * give null.
 */
package com.jalvilix.androidsdk.player.playlist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.jalvilix.androidsdk.util.VastAd;
import com.jalvilix.androidsdk.util.vast.VastParserTest;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;

import stubs.StubServerRule;
import stubs.StubServers;
import stubs.StubTestRunner;

@RunWith(StubTestRunner.class)
public class VastPlaylistTest {
    private static final String HOST = VastParserTest.HOST;

    @Rule
    public StubServerRule servers = new StubServerRule();

    @Before
    public void serveDocuments() {
        // Replies for this test class by path; any other path gets a not-found reply.
        StubServers.register("videoplatform.example", request -> {
            String path = request.uri.getPath();
            if (path.equals("/vast/inline.xml")) return StubServers.Reply.xml(VastParserTest.INLINE);
            // Truncated XML: the InLine, Ad and VAST elements are never closed.
            if (path.equals("/vast/broken.xml")) return StubServers.Reply.xml("<VAST version=\"3.0\"><Ad id=\"1\"><InLine>");
            return StubServers.Reply.notFound();
        });
    }

    @Test
    public void vastAdBecomesAPlayableOfItsLargestMediaFileUpTo720p() {
        ArrayList ads = VastPlaylist.loadAds(HOST + "/vast/inline.xml", true);

        assertEquals(1, ads.size());
        Playable playable = (Playable) ads.get(0);
        assertTrue(playable.isAd());
        // Of the 1920x1080 and 640x360 files, only the 360p one is within 720p.
        assertEquals(HOST + "/ad-360.mp4", playable.getCurrentPlayURL().toString());
        assertEquals(Playable.Format.MP4, playable.getFormat());
        // The 00:00:15 duration, in milliseconds.
        assertEquals(15000, playable.getAdDuration());

        VastAd ad = playable.getVast();
        assertEquals("inline-1", ad.getAdID());
        // Tracker lists are keyed by lowercase names.
        assertEquals(List.of(HOST + "/px/inline-imp"), ad.getTrackers().get("impression"));
        assertEquals(List.of(HOST + "/landing"), ad.getTrackers().get("clickthrough"));
        assertEquals(1, ad.getCompanionAds().length());
    }

    @Test
    public void brokenAdDocumentGivesNoPlaylist() {
        // Gives null, not an empty list, when the document cannot be parsed.
        assertNull(VastPlaylist.loadAds(HOST + "/vast/broken.xml", true));
    }
}
