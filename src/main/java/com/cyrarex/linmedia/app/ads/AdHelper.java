/*
 * Builds Google ad views for the app's screens and pauses or resumes the app's banners as the app
 * goes to the background and returns. Banners registered on the main thread are held weakly in a
 * static list. The static initializer ties onPause and onResume to the application's backgrounded
 * and restored listeners, and both walks also drop banners that have been collected.
 * getAdUnitIdNew builds ad unit paths from string resources, and the create methods set up an
 * AdBuilder with tiny size, position and page data, then return its view.
 */
package com.cyrarex.linmedia.app.ads;

import android.content.Context;
import android.content.res.Resources;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.elvador.linonesdkandroid.LinOneBanner;
import com.cyrarex.linmedia.app.LinMediaApplication;
import com.cyrarex.linmedia.app.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class AdHelper {

    private static String TAG = AdHelper.class.getCanonicalName();
    public static final String PAGETYPE_STREAM = "stream";
    public static final String PAGETYPE_NEWS = "news";
    public static final String PAGETYPE_FORECAST = "forecast";
    public static final String PAGETYPE_CLOSINGS = "weather";
    public static final String PAGETYPE_RADAR = "radar";
    public static final String PAGETYPE_REPORTIT = "reportit";
    public static final String PAGETYPE_ALERTS = "alerts";

    /**
     * Static-only helper; the private constructor blocks instantiation.
     */
    private AdHelper() {
    }

    /**
     * Weak references mean the list never keeps a banner alive after its screen lets go of it, and
     * cleared entries are pruned during the next onPause or onResume. The list is not
     * synchronized, so adds are confined to the main thread.
     */
    private static List<WeakReference<LinOneBanner>> banners = new ArrayList<>();

    public static void addLinOneBanner(LinOneBanner linOneBanner) {
        // Compares the main looper's thread with the caller's thread. A banner passed in from any
        // other thread is logged and dropped, never registered.
        if(Looper.getMainLooper().getThread().equals(Thread.currentThread())) {
            banners.add(new WeakReference<>(linOneBanner));
        } else {
            // The exception is created only so the log carries the caller's stack trace; it is not
            // thrown.
            Log.e(TAG, "Ignoring banner in addLinOneBanner because it wasn't done on the main thread",
                    new IllegalArgumentException());
        }
    }

    static {
        // Runs once, when the class is first initialized, so banner pausing is hooked up as soon
        // as AdHelper is first used.
        LinMediaApplication.registerBackgroundedListener(new Runnable() {
            @Override
            public void run() {
                onPause();
            }
        });
        LinMediaApplication.registerRestoredListener(new Runnable() {
            @Override
            public void run() {
                onResume();
            }
        });
    }

    public static void onPause() {
        // An explicit iterator lets dead references be removed mid-walk; removing from the list
        // inside a for-each loop would throw ConcurrentModificationException.
        Iterator<WeakReference<LinOneBanner>> iterator = banners.iterator();
        while (iterator.hasNext()) {
            WeakReference<LinOneBanner> ref = iterator.next();
            LinOneBanner banner = ref.get();
            if(banner == null) {
                iterator.remove();
            } else {
                banner.pause();
            }
        }
    }

    public static void onResume() {
        // Same walk as onPause, but it resumes each live banner and prunes the collected ones.
        Iterator<WeakReference<LinOneBanner>> iterator = banners.iterator();
        while (iterator.hasNext()) {
            WeakReference<LinOneBanner> ref = iterator.next();
            LinOneBanner banner = ref.get();
            if(banner == null) {
                iterator.remove();
            } else {
                banner.resume();
            }
        }
    }

    /**
     * Picks the locality suffix in getAdUnitIdNew: DETAIL gives /detail, LANDING gives /landing,
     * and NONE adds nothing.
     */
    public static enum ViewType {LANDING, DETAIL, NONE}

    /**
     * Holds the application context stored by setContext; it is null until setContext is called.
     */
    private static Context context;

    public static void setContext(Context context) {
        // Keeping the application context rather than the one passed in avoids a static reference
        // that would outlive an Activity.
        AdHelper.context = context.getApplicationContext();
    }

    public static Context getAdContext() {
        return context;
    }

    /**
     * Joins resource ids and optional segments in a fixed order. With pub id A, station id S,
     * adZone news, categoryName 42 and DETAIL it returns /A/S/mobileapp/news/42/detail. With a
     * null zone, an empty category and NONE it returns just /A/S/mobileapp.
     */
    public static String getAdUnitIdNew(String categoryName, String adZone, ViewType isDetail) {
        Resources res = LinMediaApplication.getInstance().getResources();
        final String adServer = res.getString(R.string.pub_ad_id);
        final String stationAdId = res.getString(R.string.station_ad_id);

        String localityString = "";
        if (isDetail == ViewType.DETAIL) localityString = "/detail";
        else if (isDetail == ViewType.LANDING) localityString = "/landing";

        String adZoneString = "";
        // Only null leaves out the zone segment; an empty string still adds a bare "/".
        if (adZone == null) adZoneString = "";
        else adZoneString = "/" + adZone;

        String categoryNameString = "";
        if (TextUtils.isEmpty(categoryName)) {
            categoryNameString = "";
        } else {
            categoryNameString = "/" + categoryName;
        }

        return "/" + adServer + "/" + stationAdId + "/mobileapp" + adZoneString + categoryNameString + localityString;
    }

    /**
     * Each call returns a new AdBuilder bound to the container, so no state is shared between
     * builders.
     */
    public static com.cyrarex.linmedia.app.ads.AdBuilder init(ViewGroup adContainer) {
        return new AdBuilder(adContainer);
    }

    /**
     * Front-page variant that always uses LANDING and always sets the extended ad unit.
     */
    public static PublisherAdView createFrontpageTiny(final ViewGroup adContainer, String category, String pageType) {
        return createSmallAdView(adContainer, category)
                .setPosition("lin-sponsored-by")
                .setPageType(pageType)
                .setViewType(AdHelper.ViewType.LANDING)
                .setExtendedIu()
                .create()
                .getView();
    }

    /**
     * Shared base for the tiny ads: it sets the category, the tiny size and a listener that shows
     * the container only once an ad loads. A failed load leaves the container's visibility
     * unchanged.
     */
    private static com.cyrarex.linmedia.app.ads.AdBuilder createSmallAdView(final ViewGroup adContainer, String category) {
        return init(adContainer)
                .setCategoryId(category)
                .setSize(com.cyrarex.linmedia.app.ads.AdBuilder.SIZE_TINY)
                .setListener(new AdListener() {
                    @Override
                    public void onAdLoaded() {
                        adContainer.setVisibility(View.VISIBLE);
                    }
                });
    }

    /**
     * This overload never sets the extended ad unit.
     */
    public static PublisherAdView createCategoryTiny(final ViewGroup adContainer, String category, String pageType, ViewType viewType, String contentUrl) {
        return createSmallAdView(adContainer, category)
                .setPosition("lin-category-sponsored-by")
                .setPageType(pageType)
                .setViewType(viewType)
                .setContentUrl(contentUrl)
                .create()
                .getView();
    }

    /**
     * Delegates to the full overload with a null content URL.
     */
    public static PublisherAdView createCategoryTiny(final ViewGroup adContainer, String category, String pageType, ViewType viewType, Boolean extendedIu) {
        return createCategoryTiny(adContainer, category, pageType, viewType, extendedIu, null);
    }

    public static PublisherAdView createCategoryTiny(final ViewGroup adContainer, String category, String pageType, ViewType viewType, Boolean extendedIu, String contentUrl) {
        com.cyrarex.linmedia.app.ads.AdBuilder builder = createSmallAdView(adContainer, category)
                .setPosition("lin-category-sponsored-by")
                .setPageType(pageType)
                .setContentUrl(contentUrl)
                .setViewType(viewType);
        // extendedIu is a boxed Boolean, so passing null throws NullPointerException when it is
        // unboxed here.
        if (extendedIu) builder.setExtendedIu();

        return builder
                .create()
                .getView();
    }
}
