/*
 * Tests GeoCampaignUtil against stub servers: syncing a publisher's geofence campaigns for the
 * user's recent city, and matching a location against those campaigns. setUp runs AsyncTasks
 * inline and stores Terre Haute as the recent city in LinOnePref. The first test checks that the
 * sync is throttled by the last-sync time kept in LinOnePref. Both tests then run
 * FindAndCompareGeofence, which hands the ad unit to its callback and fills the targets list with
 * each matched fence's customParam.
 */
package com.lin.pojo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Looper;

import com.elvador.linonesdkandroid.LinOnePref;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import stubs.StubServerRule;
import stubs.StubServers;
import stubs.StubTestRunner;

@RunWith(StubTestRunner.class)
public class GeoCampaignUtilTest {
    @Rule
    public StubServerRule stubs = new StubServerRule();

    private Application app;
    private LinOnePref pref;

    @Before
    public void setUp() {
        // Task bodies then run on the calling thread, so idling the main looper afterwards
        // finishes each task and its callbacks.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        pref = new LinOnePref(app);
        // This city becomes the cityLocation query value, sent percent-encoded as Terre%20Haute.
        pref.setUserRecentCities(new StringBuilder("Terre Haute"));
    }

    @Test
    public void syncsTheCitiesCampaignsEveryFourHoursAndMatchesNoFenceOutside() {
        GeoCampaignUtil util = new GeoCampaignUtil(app);
        util.syncGeofenceCampaigns("wthi-news");
        shadowOf(Looper.getMainLooper()).idle();
        // A second call right after the first must not reach the server, which the single recorded
        // request below confirms.
        util.syncGeofenceCampaigns("wthi-news");
        shadowOf(Looper.getMainLooper()).idle();

        List<StubServers.Received> asked = StubServers.received("sdk-server.example");
        assertEquals(1, asked.size());
        assertTrue(asked.get(0).uri.getRawQuery().endsWith("&pubCode=wthi-news&deviceType=android&cityLocation=Terre%20Haute"));
        String campaigns = pref.getCampaignDataPref();
        // The stored campaign JSON includes c-301 but not c-302.
        assertTrue(campaigns.contains("c-301") && !campaigns.contains("c-302"));

        // Moves the last sync back 14,400,000 + 1,000 ms, one second past four hours, so the next
        // call syncs again and the count rises to 2.
        pref.setLastTime(System.currentTimeMillis() - 4 * 60 * 60 * 1000 - 1000);
        util.syncGeofenceCampaigns("wthi-news");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, StubServers.received("sdk-server.example").size());

        // 39.50,-87.30 is kilometres from both Terre Haute fences: no target, the ad unit stays.
        Location outside = new Location("test");
        outside.setLatitude(39.50);
        outside.setLongitude(-87.30);
        // targets starts with a stale entry, which shows that a miss clears the list.
        List<String> targets = new ArrayList<>(Collections.singletonList("stale"));
        // A one-element array lets the lambda write the ad unit out.
        String[] adUnit = new String[1];
        // FindAndCompareGeofence is an inner class, so it needs a GeoCampaignUtil instance
        // (util.new); the callback keeps only the ad unit it is given.
        util.new FindAndCompareGeofence(null, (extras, unit, custom) -> adUnit[0] = unit, targets, outside,
                "/4411/wthi/mobileapp/home", campaigns, Collections.singletonList("320x50"))
                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        shadowOf(Looper.getMainLooper()).idle();
        // On a miss, the ad unit passed in comes back unchanged.
        assertEquals("/4411/wthi/mobileapp/home", adUnit[0]);
        assertTrue(targets.isEmpty());
    }

    @Test
    public void anExpiredOrOtherSizedCampaignDoesNotHideALaterMatchingOne() {
        // c-1 has the wanted size but ended in 2001, c-2 is current but 728x90, and only c-3 is
        // current, 320x50 and fenced; the first two must be skipped without ending the search.
        String campaigns = "{\"campaigns\": ["
                + "{\"campaignId\": \"c-1\", \"adSizes\": \"320x50\", \"endDate\": \"2001-01-01T00:00:00\", \"geoFencedLocations\": []},"
                + "{\"campaignId\": \"c-2\", \"adSizes\": \"728x90\", \"endDate\": \"2199-12-31T23:59:59\", \"geoFencedLocations\": []},"
                + "{\"campaignId\": \"c-3\", \"adSizes\": \"320x50\", \"endDate\": \"2199-12-31T23:59:59\", \"geoFencedLocations\": ["
                + "{\"lat\": \"39.4667\", \"lng\": \"-87.4139\", \"radius\": \"800\", \"customParam\": \"th-downtown\"}]}]}";
        // The location is the fence centre itself, a distance of 0, inside the 800 radius.
        Location inside = new Location("test");
        inside.setLatitude(39.4667);
        inside.setLongitude(-87.4139);
        List<String> targets = new ArrayList<>();
        new GeoCampaignUtil(app).new FindAndCompareGeofence(null, (extras, unit, custom) -> { }, targets, inside,
                "/4411/wthi/mobileapp/home", campaigns, Collections.singletonList("320x50"))
                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Collections.singletonList("th-downtown"), targets);
    }
}
