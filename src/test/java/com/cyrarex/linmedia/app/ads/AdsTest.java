/*
 * Runs the app's ad code on real screens, with the ad network's interstitial replaced by
 * ShadowInterstitial and a Play services shadow in place. Banners are found as LinOneBanner
 * children of a screen's ad containers, and their ad unit ids are read once set. Failures are
 * delivered by calling a banner's ad listener directly. Interstitial load and show calls are only
 * recorded in static lists, which setUp empties before each test, so a test makes a load happen by
 * calling the listener's onAdLoaded.
 */
package com.cyrarex.linmedia.app.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.cyrarex.linmedia.app.AppTestSupport;
import com.cyrarex.linmedia.app.MainActivity;
import com.cyrarex.linmedia.app.R;
import com.cyrarex.linmedia.app.navigation.Screen;
import com.elvador.linonesdkandroid.LinOneBanner;
import com.elvador.linonesdkandroid.LinSdkService;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherInterstitialAd;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import host.PlayServicesOnTheDevice;
import stubs.StubServerRule;
import stubs.StubTestRunner;

@RunWith(StubTestRunner.class)
@Config(shadows = {AdsTest.ShadowInterstitial.class, PlayServicesOnTheDevice.class}, instrumentedPackages = "com.google.android.gms.common")
public class AdsTest {

    @Rule
    public StubServerRule stubs = new StubServerRule();

    /** The ad network's interstitial: no network here, so a test says when it has loaded. */
    @Implements(PublisherInterstitialAd.class)
    public static class ShadowInterstitial {
        static final List<PublisherInterstitialAd> requested = new ArrayList<>();
        static final List<PublisherInterstitialAd> shown = new ArrayList<>();
        /**
         * The interstitial each load or show call was made on; it is what the lists record.
         */
        @RealObject PublisherInterstitialAd real;

        @Implementation
        protected void loadAd(PublisherAdRequest request) {
            // Only records the request; nothing loads until a test calls the listener itself.
            requested.add(real);
        }

        @Implementation
        protected void show() {
            shown.add(real);
        }
    }

    @Before
    public void setUp() throws Exception {
        ShadowInterstitial.requested.clear();
        ShadowInterstitial.shown.clear();
    }

    @Test
    public void theRadarScreensAdsCarryItsAdUnitAndAFailedCornerAdHidesItsSlot() throws Exception {
        MainActivity activity = AppTestSupport.startMainActivity(new Intent().putExtra("Message", "linmedia://radar"));
        // The banners are added to their containers after the start, so the looper runs until each
        // container holds one.
        AppTestSupport.waitFor(() -> banner(activity, R.id.corner_ad_holder) != null && banner(activity, R.id.webview_ad_container) != null);

        // With GPS on, each banner asks once Play services have connected.
        LinOneBanner corner = banner(activity, R.id.corner_ad_holder);
        LinOneBanner river = banner(activity, R.id.webview_ad_container);
        AppTestSupport.waitFor(() -> corner.getAdUnitId() != null && river.getAdUnitId() != null);
        assertEquals("/1234567/7654321/mobileapp/radar/radar", corner.getAdUnitId());
        assertEquals("/1234567/7654321/mobileapp/radar/radar", river.getAdUnitId());
        // The banners' ad call started LinSdkService with callAdSource "ad_call".
        Intent adCall = shadowOf(activity.getApplication()).getNextStartedService();
        assertEquals(LinSdkService.class.getName(), adCall.getComponent().getClassName());
        assertEquals("ad_call", adCall.getStringExtra("callAdSource"));

        // No ad network answers: the banners' ad views report the failure.
        corner.getAdListener().onAdFailedToLoad(PublisherAdRequest.ERROR_CODE_NO_FILL);
        river.getAdListener().onAdFailedToLoad(PublisherAdRequest.ERROR_CODE_NO_FILL);
        // The corner slot is hidden on failure, while the river container stays visible.
        assertEquals(View.GONE, activity.findViewById(R.id.corner_ad_holder).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.webview_ad_container).getVisibility());
    }

    @Test
    public void theReportItFormsCornerAdIsTheReportItCategorys() throws Exception {
        MainActivity activity = AppTestSupport.startMainActivity(new Intent().putExtra("Message", "linmedia://report_it"));
        AppTestSupport.waitFor(() -> banner(activity, R.id.corner_ad_holder) != null && banner(activity, R.id.corner_ad_holder).getAdUnitId() != null);
        assertEquals("/1234567/7654321/mobileapp/reportit/report-it/detail", banner(activity, R.id.corner_ad_holder).getAdUnitId());
    }

    @Test
    public void theThirdScreenBringsTheHomeInterstitialWhichShowsOnceLoadedAndNotAgainWithinTheHour() throws Exception {
        MainActivity activity = AppTestSupport.startMainActivity(new Intent());
        AppTestSupport.waitFor(() -> activity.getFragmentContainer().getChildCount() > 0);
        // The front page is the first screen and this is the second, which still requests nothing;
        // the third screen brings the request.
        activity.getNavigator().navigateTo(Screen.WEATHER_ALERTS);
        assertTrue(ShadowInterstitial.requested.isEmpty());
        activity.getNavigator().navigateTo(Screen.SCHOOL_CLOSINGS);
        AppTestSupport.waitFor(() -> !ShadowInterstitial.requested.isEmpty());

        PublisherInterstitialAd interstitial = ShadowInterstitial.requested.get(0);
        // The home interstitial uses the news local-news ad unit.
        assertEquals("/1234567/7654321/mobileapp/news/local-news", interstitial.getAdUnitId());
        // Once loaded, the interstitial is shown at once, exactly one time.
        interstitial.getAdListener().onAdLoaded();
        assertEquals(List.of(interstitial), ShadowInterstitial.shown);

        // Asked again (as the injector asks) within the hour: no new interstitial.
        activity.displayInterstitial(() -> null, () -> null);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(1, ShadowInterstitial.requested.size());
    }

    // The first LinOneBanner directly inside the container, or null when the container is absent
    // or holds none yet.
    private static LinOneBanner banner(MainActivity activity, int containerId) {
        ViewGroup container = activity.findViewById(containerId);
        for (int i = 0; container != null && i < container.getChildCount(); i++) {
            if (container.getChildAt(i) instanceof LinOneBanner) {
                return (LinOneBanner) container.getChildAt(i);
            }
        }
        return null;
    }
}
