/*
 * Sends analytics to three libraries through static methods: Google Analytics screen views and
 * events via the application's Tracker, Adobe Mobile states and actions with context data, and
 * Flurry page views. Page tracking goes through trackLinPage, which sends one page to all three.
 * The UI, launch and enum events go to Google Analytics only, and the video calls go to Adobe
 * only. Each method reads the Tracker from LinMediaApplication when called, so the application
 * instance must already exist. The class keeps no state and cannot be instantiated.
 */
package com.cyrarex.linmedia.app.net;

import android.support.v4.app.Fragment;
import android.util.Log;

import com.adobe.mobile.Analytics;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.cyrarex.linmedia.app.LinMediaApplication;
import com.cyrarex.linmedia.app.R;
import com.cyrarex.linmedia.app.model.MenuItemModel;
import com.cyrarex.linmedia.app.model.storyblog.ArticleInterface;

import java.util.HashMap;

import org.jetbrains.annotations.Nullable;

public class CompositeAnalytics {
    public static final String TYPE_CLICK = "Click";
    public static final String TYPE_PUSH = "Push";
    public static final String TYPE_UNKNOWN = "Unknown";

    private static final String CATEGORY_APP_LAUNCH = "App Launch";
    private static final String TAG = CompositeAnalytics.class.getCanonicalName();
    private static final String CATEGORY_UI_ACTION = "uiAction";
    private static final String ACTION_ARTICLE_SHARE = "articleShare";
    private static final String ACTION_MORE_BUTTON_PRESS = "moreButtonPress";
    private static final String LABEL_MORE_BUTTON = "More";

    private CompositeAnalytics() {

    }

    /**
     * Reads the key from the station_flurry_key string resource on every call; nothing in this
     * class uses it.
     */
    public static String getFlurryKey() {
        return LinMediaApplication.getInstance().getResources().getString(R.string.station_flurry_key);
    }

    /**
     * Fragments that do not implement TrackablePage are ignored, and when tracking actually
     * happens is left to the fragment's trackWhenAvailable.
     */
    public static void trackIfPossible(Fragment fragment) {
        if (fragment instanceof TrackablePage) {
            TrackablePage trackable = (TrackablePage) fragment;
            trackable.trackWhenAvailable();
        }
    }

    /**
     * Sends only the Google Analytics screen view, skipping the Adobe state and the Flurry page
     * view that trackLinPage also sends.
     */
    public static void trackLinPageGaOnly(TrackablePage page) {
        trackGaScreen(page.getGAScreenName());
    }

    /**
     * A null screen name sends nothing. Otherwise the Tracker keeps this name as its current
     * screen, so later hits sent through the same Tracker carry it as well.
     */
    private static void trackGaScreen(String screenName) {
        if (screenName != null) {
            Tracker tracker = LinMediaApplication.getInstance().getTracker();
            tracker.setScreenName(screenName);
            HitBuilders.ScreenViewBuilder builder = new HitBuilders.ScreenViewBuilder();
            tracker.send(builder.build());
        }
    }


    /**
     * Pulls all five values from the page. A null GA screen name still lets the Adobe and Flurry
     * parts run, but a null page name stops all three.
     */
    public static void trackLinPage(TrackablePage page) {
        trackLinPage(page.getPageName(), page.getTitle(), page.getContentId(), page.getPageType(), page.getGAScreenName());
    }
    
    /**
     * Track a page view. Nothing is tracked if pageName is null; other null fields are omitted.
     * @param pageName - e.g. "Storm Latest"
     * @param contentTitle - the content title, or null if none.
     * @param contentId - the content uid, currently not sent.
     * @param pageType - e.g. stories, video, article, radar, settings
     */
    public static void trackLinPage(String pageName, String contentTitle, String contentId,
                                          String pageType, String gaScreenNameTrack) {
        if (pageName == null) {
            Log.e(TAG, "Null pageName in trackLinPage()");
        } else {
            trackGaScreen(gaScreenNameTrack);
            HashMap<String, Object> contextData = new HashMap<>();

            contextData.put("l.appType", "Android app");

            if (pageName != null) {
                // "Storm Latest" becomes "storm-latest". replaceAll treats its first argument as a
                // regex, and a single space matches only literal spaces.
                pageName = pageName.toLowerCase().replaceAll(" ", "-");
                contextData.put("l.pageName", pageName);
            }

            // pageType gets the same lowercase-and-hyphen form, for example "Video Gallery"
            // becomes "video-gallery", while contentTitle is sent as given.
            if(pageType != null){
                pageType = pageType.toLowerCase().replaceAll(" ", "-");
                contextData.put("l.pageType", pageType);
            }

            if(contentTitle != null){
                contextData.put("l.contentTitle", contentTitle);
            }

            Analytics.trackState("pageView", contextData );
            FlurryAgent.onPageView();
        }
    }

    public static void recordVideoStart(String name) {
        HashMap<String,Object> contextData = new HashMap<String,Object>();

        contextData.put("l.appType", "Android app");
        contextData.put("l.videostart", "videostart");

        if(name != null) {
            contextData.put("l.videotitle", name);
        }

        Analytics.trackAction("videostart", contextData);
    }

    /**
     * A null name is replaced with "unknown" so the title key is always present; a percentage of
     * 25 is sent as "video25".
     */
    public static void recordVideoProgress(String name, int percentage) {
        HashMap<String,Object> contextData = new HashMap<>();

        if(name == null) {
            name = "unknown";
        }

        contextData.put("l.appType", "Android app");
        contextData.put("l.videoprogress", "video" + percentage);

        if(name != null) {
            contextData.put("l.videotitle", name);
        }

        Analytics.trackAction("videoProgress", contextData );
    }

    public static void recordVideoStop(String name) {
        HashMap<String,Object> contextData = new HashMap<String,Object>();

        contextData.put("l.appType", "Android app");
        contextData.put("l.videocomplete", "videocomplete");

        if(name != null) {
            contextData.put("l.videoTitle", name);
        }

        Analytics.trackAction("videostop", contextData);
    }

    /** Call when the action bar was tapped.
     *
     * @param name of the page/category.
     */
    public static void actionBarPressed(@Nullable String name) {
        // Shares the headerLogoPress action with actionBarOpened. Only the label differs: the
        // passed name here versus the fixed "Logo" there.
        Tracker t = LinMediaApplication.getInstance().getTracker();
        // Build and send an Event.
        t.send(new HitBuilders.EventBuilder()
                .setCategory(CATEGORY_UI_ACTION)
                .setAction("headerLogoPress")
                .setLabel(name)
                .build());
    }

    /** Call when the action bar was tapped to open.
     *
     */
    public static void actionBarOpened() {
        Tracker t = LinMediaApplication.getInstance().getTracker();
        // Build and send an Event.
        t.send(new HitBuilders.EventBuilder()
                .setCategory(CATEGORY_UI_ACTION)
                .setAction("headerLogoPress")
                .setLabel("Logo")
                .build());
    }

    /**
     * Reuses the moreButtonPress action, so these hits differ from trackMoreButtonEvent only by
     * label: the menu item's category name versus "More".
     */
    public static void trackPrimaryNavEvent(MenuItemModel menuItem) {
        Tracker t = LinMediaApplication.getInstance().getTracker();
        t.send(new HitBuilders.EventBuilder()
                .setCategory(CATEGORY_UI_ACTION)
                .setAction(ACTION_MORE_BUTTON_PRESS)
                .setLabel(menuItem.getCategoryName())
                .build());
    }

    public static void trackMoreButtonEvent() {
        Tracker t = LinMediaApplication.getInstance().getTracker();
        t.send(new HitBuilders.EventBuilder()
                .setCategory(CATEGORY_UI_ACTION)
                .setAction(ACTION_MORE_BUTTON_PRESS)
                .setLabel(LABEL_MORE_BUTTON)
                .build());
    }

    /**
     * Labels the hit with the article title; article must not be null because it is dereferenced
     * directly.
     */
    public static void trackShareEvent(ArticleInterface article) {
        Tracker t = LinMediaApplication.getInstance().getTracker();
        t.send(new HitBuilders.EventBuilder()
                .setCategory(CATEGORY_UI_ACTION)
                .setAction(ACTION_ARTICLE_SHARE)
                .setLabel(article.getTitle())
                .build());
    }

    /**
     * Both strings go unchanged into the event's action and label, and the same pair is logged at
     * debug level.
     */
    public static void trackAppLaunch(String pushOrDeepLink, String arguments){
        Tracker t = LinMediaApplication.getInstance().getTracker();
        t.send(new HitBuilders.EventBuilder()
                .setCategory(CATEGORY_APP_LAUNCH)
                .setAction(pushOrDeepLink)
                .setLabel(arguments)
                .build());
        Log.d(TAG, "App Launch - " + pushOrDeepLink + " - " + arguments);
    }



    /**
     * Fixed Google Analytics event triples for trackEvent. Both constants share the same category
     * and action and differ only in label.
     */
    public enum AnalyticsEvent {
        REQUEST_INTERSTITIAL_NEWMODE ("advertisement", "request_interstitial", "new_method"),
        REQUEST_INTERSTITIAL_OLDMODE ("advertisement", "request_interstitial", "old_method");


        String category;
        String action;
        String label;

        AnalyticsEvent(String category, String action, String label) {
            this.category = category;
            this.action = action;
            this.label = label;
        }

        public String getAction() {
            return action;
        }

        public String getCategory() {
            return category;
        }

        public String getLabel() {
            return label;
        }
    }

    /**
     * Sends one Google Analytics event built from the enum's three strings, with no Adobe or
     * Flurry call.
     */
    public static void trackEvent(AnalyticsEvent event) {
        Tracker t = LinMediaApplication.getInstance().getTracker();
        t.send(new HitBuilders.EventBuilder()
                .setCategory(event.getCategory())
                .setAction(event.getAction())
                .setLabel(event.getLabel())
                .build());
    }
}
