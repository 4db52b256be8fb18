/*
 * Tests LinOneBanner and LinOneAdBanner. It covers the request built for the publisher ad view,
 * with its extras and location, the alarm that pause removes, and the ad unit taken from a layout
 * attribute or a setter. It also covers the publisher validation stored in shared preferences, the
 * fenced ad unit chosen over the one given, and a second try after a failed ad-unit fetch. setUp
 * runs async tasks inline, turns GPS off, stores a last location and clears the once-per-process
 * fetch flag, so each test starts fresh.
 */
package com.elvador.linonesdkandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.elvador.lin.AsynTask.GetAdUnitDataFromServerAsync;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.util.concurrent.atomic.AtomicInteger;

import stubs.BannerAdStub;
import stubs.StubServerRule;
import stubs.StubServers;
import stubs.StubTestRunner;

@RunWith(StubTestRunner.class)
public class LinOneBannerTest {
    @Rule
    public StubServerRule stubs = new StubServerRule();

    private Activity activity;

    @Before
    public void setUp() throws Exception {
        // The SDK's async tasks run in place; their onPostExecute waits for the main looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // With GPS off the banner loads at once, at the location the SDK stored last.
        LocationManager locations = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        // The stored location whose latitude and longitude the request assertions below expect.
        new LinOnePref(activity).setUserLocationGps(location(39.4667, -87.4139));
        // The ad-unit data is fetched once per process (a static flag); each test is a new start.
        Field called = GetAdUnitDataFromServerAsync.class.getDeclaredField("isCalled");
        called.setAccessible(true);
        // The field is static, so null is passed as the target.
        called.set(null, false);
    }

    @Test
    public void showAdHandsTheRequestToPublisherAdView() throws Exception {
        LinOneBanner banner = new LinOneBanner(activity, "wthi-news");
        banner.setAdUnitId(activity, "/4411/wthi/mobileapp/story");
        banner.setContentUrl("https://newsdesk.example/story/7");
        Bundle bundle = new Bundle();
        bundle.putString("pagetype", "story");
        // showAd receives the page-type bundle after the ad unit and content URL have been set, so
        // the request can carry all three.
        banner.showAd(bundle, new AdSize(320, 50));
        AtomicInteger failure = new AtomicInteger(-1);
        // Set after showAd; failure stays at -1 unless the banner forwards a failure to this
        // listener.
        banner.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                failure.set(errorCode);
            }
        });
        banner.resume();
        // Idling runs the work that resume and the async tasks posted, after which the request
        // exists.
        shadowOf(Looper.getMainLooper()).idle();

        PublisherAdRequest request = request(banner);
        // The custom extras are stored under AdMobAdapter in the request read from the banner's
        // private field.
        Bundle extras = request.getNetworkExtrasBundle(AdMobAdapter.class);
        assertEquals("story", extras.getString("pagetype"));
        assertEquals(activity.getPackageName(), extras.getString("APP_BUNDLE_ID"));
        assertEquals("5.20.1", extras.getString("URL_ENCODED_APP_VERSION"));
        // The latitude is read from the extras and the longitude from the request's Location; both
        // come from the location stored in setUp.
        assertEquals(39.4667, extras.getDouble("URL_ENCODED_LAT"), 1e-9);
        assertEquals(-87.4139, request.getLocation().getLongitude(), 1e-9);
        assertEquals("https://newsdesk.example/story/7", request.getContentUrl());
        assertEquals("/4411/wthi/mobileapp/story", banner.getAdUnitId());
        assertEquals(new AdSize(320, 50), banner.getAdSizes()[0]);
        // One child: the ad view that the banner added.
        assertEquals(1, banner.getChildCount());

        // No ad network answers here; the PublisherAdView's failure reaches the app's listener.
        banner.getAdListener().onAdFailedToLoad(PublisherAdRequest.ERROR_CODE_NETWORK_ERROR);
        assertEquals(PublisherAdRequest.ERROR_CODE_NETWORK_ERROR, failure.get());

        AlarmManager alarms = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
        // Showing the ad left an alarm scheduled, and pause removes it.
        assertNotNull(shadowOf(alarms).peekNextScheduledAlarm());
        banner.pause();
        assertNull(shadowOf(alarms).peekNextScheduledAlarm());
    }

    @Test
    public void anAdBannerFromALayoutShowsOneAdOfTheAdUnitItIsGiven() {
        // declared without an ad unit: nothing loads until one is given
        LinOneAdBanner plain = new LinOneAdBanner(activity, Robolectric.buildAttributeSet().build());
        assertEquals(0, plain.getChildCount());
        plain.setAdUnitId(activity, "/4411/wthi/mobileapp/story");
        // A single child appears once an ad unit is set and showAd runs.
        plain.showAd(LinOneAdBanner.AD_SIZES_ADMOB.BANNER_SIZE);
        assertEquals(1, plain.getChildCount());

        // declared with one: the ad of the unit given later takes its place
        LinOneAdBanner declared = new LinOneAdBanner(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.adUnitId, "/4411/wthi/mobileapp/home").build());
        declared.setAdUnitId(activity, "/4411/wthi/mobileapp/story");
        declared.showAd(LinOneAdBanner.AD_SIZES_ADMOB.RECTANGLE);
        assertEquals(1, declared.getChildCount());
        // The only child is an AdView carrying the unit given later, not the declared one.
        assertEquals("/4411/wthi/mobileapp/story", ((AdView) declared.getChildAt(0)).getAdUnitId());
    }

    @Test
    public void storesThePublisherValidationAndUsesTheStoredAdUnitInsideAFence() throws Exception {
        // Granted before the banner is built, so its construction runs with the permission.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // A stored recent city; the fenced ad unit asserted below is expected to depend on it.
        new LinOnePref(activity).setUserRecentCities(new StringBuilder("Terre Haute"));

        LinOneBanner banner = new LinOneBanner(activity, "wthi-news");
        // Lets the validation and ad-unit fetches started by the constructor complete.
        shadowOf(Looper.getMainLooper()).idle();

        // "LinOne" preferences opened with mode 0, which is MODE_PRIVATE.
        SharedPreferences validation = activity.getSharedPreferences("LinOne", 0);
        assertEquals("continue", validation.getString("action", null));
        assertEquals("md5", validation.getString("encode", null));
        assertEquals("Newsdesk Media", validation.getString("pubName", null));
        assertEquals("4.5", validation.getString("serverVersion", null));
        assertTrue(new LinOnePref(activity).getAdUnitPref().contains("/4411/linone/wthi_geo_home"));

        banner.setAdUnitId(activity, "/4411/wthi/mobileapp/home");
        banner.showAd(new AdSize(320, 50));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("/4411/linone/wthi_geo_home", banner.getAdUnitId());
        assertEquals("th-downtown", request(banner).getCustomTargeting().getString("geofence_id"));
    }

    @Test
    public void withGpsOnAndNoPlayServicesTheBannerStillAsks() throws Exception {
        LinOneBanner banner = new LinOneBanner(activity, "wthi-news");
        // The banners share one LocationManager; GPS is on for this test only.
        LocationManager locations = ReflectionHelpers.getStaticField(LinOneBanner.class, "locationManager");
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        try {
            banner.setAdUnitId(activity, "/4411/wthi/mobileapp/story");
            banner.showAd(new AdSize(320, 50));
            shadowOf(Looper.getMainLooper()).idle();
        } finally {
            shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        }

        assertEquals("/4411/wthi/mobileapp/story", banner.getAdUnitId());
        // The latitude is still the stored one, so with GPS on the request carries the location
        // stored in setUp.
        assertEquals(39.4667, request(banner).getLocation().getLatitude(), 1e-9);
    }

    @Test
    public void aFailedAdUnitFetchIsTriedAgainByTheNextBanner() throws Exception {
        // Every request to the SDK server host gets a not-found reply.
        StubServers.register("sdk-server.example", request -> StubServers.Reply.notFound());
        new LinOneBanner(activity, "wthi-news");
        shadowOf(Looper.getMainLooper()).idle();
        // The failed fetch leaves the stored ad units empty.
        assertEquals("", new LinOnePref(activity).getAdUnitPref());

        BannerAdStub.register();
        new LinOneBanner(activity, "wthi-news");
        shadowOf(Looper.getMainLooper()).idle();
        // The second banner fetches again, which shows that the failure did not mark the fetch as
        // done for the process.
        assertTrue(new LinOnePref(activity).getAdUnitPref().contains("/4411/linone/wthi_geo_home"));
    }

    /**
     * Builds a Location with the provider name "test" and only its latitude and longitude set.
     */
    static Location location(double lat, double lng) {
        Location location = new Location("test");
        location.setLatitude(lat);
        location.setLongitude(lng);
        return location;
    }

    private static PublisherAdRequest request(LinOneBanner banner) throws Exception {
        Field field = LinOneBanner.class.getDeclaredField("adRequest");
        field.setAccessible(true);
        return (PublisherAdRequest) field.get(banner);
    }
}
