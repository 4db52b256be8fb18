package com.jalvilix.androidsdk.util.vast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;

import stubs.StubServerRule;
import stubs.StubServers;
import stubs.StubTestRunner;

/** Wrapper merging when the optional companion id and icon program are absent. */
@RunWith(StubTestRunner.class)
public class VastWrapperMergeTest {
    private static final String HOST = "http://videoplatform.example";

    /** An inline ad whose icon has no program and whose companion has no id. */
    private static final String INLINE = "<VAST version=\"3.0\"><Ad id=\"plain\"><InLine>"
            + "<AdSystem>Ads</AdSystem><AdTitle>Plain</AdTitle><Creatives>"
            + "<Creative><Linear><Duration>00:00:10</Duration>"
            + "<MediaFiles><MediaFile delivery=\"progressive\" type=\"video/mp4\" width=\"640\" height=\"360\">" + HOST + "/ad.mp4</MediaFile></MediaFiles>"
            + "<Icons><Icon width=\"20\" height=\"20\"><StaticResource creativeType=\"image/png\">" + HOST + "/logo.png</StaticResource></Icon></Icons>"
            + "</Linear></Creative>"
            + "<Creative><CompanionAds><Companion width=\"300\" height=\"250\">"
            + "<StaticResource creativeType=\"image/png\">" + HOST + "/banner.png</StaticResource></Companion></CompanionAds></Creative>"
            + "</Creatives></InLine></Ad></VAST>";

    private static final String WRAPPER = "<VAST version=\"3.0\"><Ad id=\"wrap\"><Wrapper><AdSystem>Network</AdSystem>"
            + "<VASTAdTagURI>" + HOST + "/vast/plain.xml</VASTAdTagURI><Creatives>"
            + "<Creative><Linear><Icons><Icon program=\"AdChoices\" width=\"20\" height=\"20\">"
            + "<StaticResource creativeType=\"image/png\">" + HOST + "/adchoices.png</StaticResource></Icon></Icons></Linear></Creative>"
            + "<Creative><CompanionAds><Companion id=\"side\" width=\"300\" height=\"250\">"
            + "<TrackingEvents><Tracking event=\"creativeView\">" + HOST + "/px/side-view</Tracking></TrackingEvents></Companion></CompanionAds></Creative>"
            + "</Creatives></Wrapper></Ad></VAST>";

    @Rule
    public StubServerRule servers = new StubServerRule();

    @Before
    public void serveDocuments() {
        StubServers.register("videoplatform.example", request -> {
            String path = request.uri.getPath();
            if (path.equals("/vast/plain.xml")) return StubServers.Reply.xml(INLINE);
            if (path.equals("/vast/wrap.xml")) return StubServers.Reply.xml(WRAPPER);
            return StubServers.Reply.notFound();
        });
    }

    @Test
    public void aWrappedAdWhoseIconHasNoProgramAndCompanionNoIdIsKeptWithTheWrapperIcon() {
        VastModels.Vast vast = VastParser.getVast(HOST + "/vast/wrap.xml", 5, true);

        assertNotNull(vast);
        assertEquals(1, vast.adBuffet.size());
        VastModels.Ad ad = (VastModels.Ad) vast.adBuffet.get(0);
        VastModels.LinearCreative linear = (VastModels.LinearCreative) ad.creatives.get(0);
        assertEquals(2, linear.icons.size());
        assertEquals("AdChoices", linear.icons.get(1).program);

        // the companion without id is matched by size and keeps its own resource
        List<VastModels.Companion> companions = ((VastModels.CompanionAdsCreative) ad.creatives.get(1)).companions;
        assertEquals(1, companions.size());
        assertEquals(HOST + "/banner.png", companions.get(0).getContent());
    }
}
