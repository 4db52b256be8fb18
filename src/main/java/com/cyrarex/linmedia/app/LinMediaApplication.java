/*
 * Boots the app's analytics, crash, push and social SDKs when the process starts and keeps a
 * static singleton that the static helpers below use for shared services. onCreate must run before
 * any of them, because they all dereference the instance it stores. Navigation, deep link and
 * activity requests travel as events on one Otto Bus. The class also lazily builds a Volley
 * request queue and an analytics tracker, and reads fused location through a Google API client
 * that connects asynchronously. Activities report start and stop here, and a counter turns those
 * calls into restored and backgrounded callbacks.
 */
package com.cyrarex.linmedia.app;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.Network;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HttpStack;
import com.android.volley.toolbox.HurlStack;
import com.comscore.analytics.comScore;
import com.crashlytics.android.answers.Answers;
import com.crittercism.app.Crittercism;
import com.facebook.FacebookSdk;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationAvailability;
import com.google.android.gms.location.LocationServices;
import com.cyrarex.linmedia.app.event.ActivityEvent;
import com.cyrarex.linmedia.app.event.BaseEvent;
import com.cyrarex.linmedia.app.event.DeepLinkReceivedEvent;
import com.cyrarex.linmedia.app.event.LocationNavigationEvent;
import com.cyrarex.linmedia.app.event.LocationUpdateEvent;
import com.cyrarex.linmedia.app.event.NavigateBackEvent;
import com.cyrarex.linmedia.app.model.NavigationFlatModel;
import com.cyrarex.linmedia.app.net.ApiAccess;
import com.cyrarex.linmedia.app.net.Callback;
import com.cyrarex.linmedia.app.net.RequestSource;
import com.cyrarex.linmedia.app.settings.WeatherMode;
import com.cyrarex.linmedia.app.util.PushHelper;
import com.cyrarex.linmedia.app.util.UpdateHelper;
import com.cyrarex.linmedia.app.utils.CustomNotificationFactory;
import com.cyrarex.linmedia.app.utils.Utilities;
import com.squareup.otto.Bus;
import com.urbanairship.AirshipConfigOptions;
import com.urbanairship.UAirship;
import com.urbanairship.actions.Action;
import com.urbanairship.actions.ActionArguments;
import com.urbanairship.actions.ActionResult;
import com.urbanairship.actions.OpenRichPushInboxAction;
import com.urbanairship.push.PushMessage;
import com.urbanairship.richpush.RichPushMessage;
import com.urbanairship.util.UriUtils;

import io.fabric.sdk.android.Fabric;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class LinMediaApplication extends Application implements RequestSource {

    private static final String TAG = LinMediaApplication.class.getCanonicalName();
    /**
     * Assigned in onCreate; static accessors read fields through getInstance(), so calling them
     * before onCreate throws a NullPointerException.
     */
    private static LinMediaApplication instance;

    /**
     * Created with Otto's default constructor, which enforces posting on the main thread; this is
     * why the deep-link action hops to the main looper before posting.
     */
    private Bus bus;

    private Tracker tracker;

    private GoogleApiClient googleApiClient;

    /**
     * Written by the Play services connection callbacks and read by the static location helpers,
     * which may run on other threads, so it is volatile.
     */
    private volatile boolean playServicesConnected = false;

    /**
     * Number of started but not stopped activities; the change from 0 to 1 fires restored
     * listeners and the change back to 0 fires backgrounded listeners.
     */
    private AtomicInteger activeActivities = new AtomicInteger(0);

    /**
     * Plain lists with no removal: listeners stay for the process lifetime, run in registration
     * order, and a Runnable registered twice runs twice.
     */
    private List<Runnable> backgroundedListeners = new ArrayList<Runnable>();

    private List<Runnable> restoredListeners = new ArrayList<Runnable>();

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Init Fabric with Answers
        Fabric crash = new Fabric.Builder(this)
                .kits(new Answers())
                .debuggable(true)
                .build();
        Fabric.with(crash);

        // Set before any code that may call getInstance(), such as the navigation callback or
        // postEvent.
        instance = this;

        instance.bus = new Bus();

        // Flurry Analytics
        FlurryAgent.init(this, getResources().getString(R.string.station_flurry_key));
        // Encrypting and setting UserID
        String userid = Utilities.EncryptToMD5(Settings.Secure.getString(
                getContentResolver(), Settings.Secure.ANDROID_ID));
        FlurryAgent.setUserId(userid);

        // User needs its context before any User getter or setter below is called.
        User.setContext(getApplicationContext());

        // Default mode without a zip code: use the station's default zip
        if (User.getWeatherMode() == WeatherMode.DEFAULT &&
                TextUtils.isEmpty(User.getWeatherZip())) {

            // The callback stores the station's default zip and switches the mode to ZIP, so later
            // launches skip this request because the mode is no longer DEFAULT.
            ApiAccess.getPrimaryNavigation(this, new Callback<NavigationFlatModel>() {
                @Override
                public void run(NavigationFlatModel data) {
                    User.setWeatherZip(data.getStation().getDefaultZip());
                    User.setWeatherMode(WeatherMode.ZIP);
                }
            });
        }

        // Comscore analytics
        comScore.setAppContext(this.getApplicationContext());
        comScore.enableAutoUpdate(300, true);

        // Connection is asynchronous; playServicesConnected stays false until onConnected fires,
        // so early location calls return null or false.
        if (googleApiClient == null) {

            googleApiClient = new GoogleApiClient.Builder(this)
                    .addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
                        @Override
                        public void onConnected(Bundle bundle) {
                            playServicesConnected = true;
                        }

                        @Override
                        public void onConnectionSuspended(int i) {
                            playServicesConnected = false;
                        }
                    })
                    .addOnConnectionFailedListener(new GoogleApiClient.OnConnectionFailedListener() {
                        @Override
                        public void onConnectionFailed(ConnectionResult connectionResult) {
                            Log.e(TAG, "Failed to connect to google play services " +
                                    connectionResult.toString());
                        }
                    })
                    .addApi(LocationServices.API)
                    .build();

            googleApiClient.connect();
        }

        setupUrbanAirship();

        try {
            // Example: stored last version 3040 and installed 3060 runs handleUpgrade(3040) unless
            // this is a first run; the current version is always stored afterwards, so each
            // upgrade is handled once.
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            int versionNumber = pInfo.versionCode;
            int lastVersionNumber = User.getLastVersionNumber();
            if (versionNumber > lastVersionNumber) {
                if (!User.isFirstTime()) {
                    handleUpgrade(lastVersionNumber);
                }
            } else if (versionNumber < lastVersionNumber) {
                Log.wtf(TAG, "Downgraded app version?!");
            }
            User.updateVersionNumber(versionNumber);

        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "Package name not found for version upgrade", e);
        }

        // Trigger class load of the navigation dispatcher
        try {
            // Class.forName initializes the class, so its static initializers run at startup
            // rather than on first use.
            Class.forName("com.cyrarex.linmedia.app.navigation.NavigationDispatcher");
        } catch (ClassNotFoundException e) {
            Log.e(TAG, "Didn't find NavigationDispatcher class??", e);
            Crittercism.logHandledException(e);
        }

        FacebookSdk.sdkInitialize(getApplicationContext());
    }

    protected void setupUrbanAirship() {
        // Production mode is used only when the resource flag is true and both production key and
        // secret are non-empty; otherwise the development credentials apply.
        boolean inProduction = getResources().getBoolean(R.bool.ua_in_production);
        if (inProduction) {
            inProduction = getResources().getString(R.string.ua_production_app_key).length() > 0
                    && getResources().getString(R.string.ua_production_app_secret).length() > 0;
        }

        // Populate AirshipConfigOptions
        AirshipConfigOptions options = new AirshipConfigOptions.Builder()
                .setGcmSender(getResources().getString(R.string.gcm_sender))
                .setDevelopmentAppKey(getResources().getString(R.string.ua_development_app_key))
                .setDevelopmentAppSecret(getResources().getString(R.string.ua_development_app_secret))
                .setProductionAppKey(getResources().getString(R.string.ua_production_app_key))
                .setProductionAppSecret(getResources().getString(R.string.ua_production_app_secret))
                .setInProduction(inProduction)
                .build();

        // Take off
        UAirship.takeOff(this, options, new UAirship.OnReadyCallback() {
            @Override
            public void onAirshipReady(final UAirship airship) {
                // Rich push inbox action for "^mc" that skips messages carrying a deep link
                airship.getActionRegistry().registerAction(new OpenRichPushInboxAction() {
                    @Override
                    public boolean acceptsArguments(final ActionArguments arguments) {
                        return super.acceptsArguments(arguments);
                    }

                    @Override
                    public ActionResult perform(final ActionArguments arguments) {
                        PushMessage pushMessage = (PushMessage) arguments.getMetadata().get("com.urbanairship.PUSH_MESSAGE");
                        if (pushMessage != null && pushMessage.getActions() != null) {
                            pushMessage.getActions().keySet().size();
                        }

                        // With no push metadata, or when the inbox has no message for the push's
                        // id, the stock inbox behaviour runs.
                        if (pushMessage == null) {
                            return super.perform(arguments);
                        }
                        RichPushMessage rm = UAirship.shared().getInbox().getMessage(pushMessage.getRichPushMessageId());
                        if (rm == null) {
                            return super.perform(arguments);
                        }
                        Bundle extras = rm.getExtras();
                        String uri = extras.getString("deep_link");
                        if (uri != null) {
                            return ActionResult.newEmptyResult();
                        }
                        return super.perform(arguments);
                    }
                }, "^mc");
            }
        });

        // Runs after takeOff, since UAirship.shared() below needs the airship to have taken off.
        User.initialize();
        PushHelper.initializeTagsIfNeeded();
        CustomNotificationFactory notificationFactory = new CustomNotificationFactory(this.getApplicationContext());
        UAirship.shared().getPushManager().setNotificationFactory(notificationFactory);

        // Ensures in-app messages are always displayed
        UAirship.shared().getInAppMessageManager().setDisplayAsapEnabled(true);

        // Customize UA Airship
        // Handle deep_link_action if present:
        // - find host and path parameters and send it further down
        Action action = new Action() {
            @Override
            public ActionResult perform(ActionArguments actionArguments) {
                String link = actionArguments.getValue().getString();
                Uri uri = UriUtils.parse(link);
                final String host = uri.getHost();
                String path = null;

                if(uri.getPath() != null)
                    path = uri.getPath().replace("/", "");

                Context context = UAirship.shared().getApplicationContext();
                final String thePath = path;
                // The action may run off the main thread, and the bus is posted to from the main
                // thread, so the event is posted through a main-looper Handler; the result returns
                // before the event is delivered.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        postEvent(new DeepLinkReceivedEvent(host, thePath));
                    }
                });

                return ActionResult.newEmptyResult();
            }

            @Override
            public boolean acceptsArguments(ActionArguments arguments) {
                //just make sure that url is acceptable
                return (arguments.getValue().getString() != null) &&
                        (arguments.getSituation() == 4) &&
                        (UriUtils.parse(arguments.getValue().getString()) != null);

            }
        };

        // Set custom action to handle the deep link action
        UAirship.shared().getActionRegistry().getEntry("deep_link_action").setDefaultAction(action);
    }

    /**
     * Only upgrades from versions below 3052 queue the push prompt: from 3040 it is requested,
     * from 3052 or later nothing happens.
     */
    private void handleUpgrade(int oldVersion) {
        boolean needAlert = false;

        if (oldVersion < 3052) {
            needAlert = true;
        }

        if (needAlert) {

            UpdateHelper.needTo(UpdateHelper.Action.DISPLAY_PUSH_PROMPT);
        }
    }

    private void onApplicationRestored() {
        Log.i(TAG, "Application restored");

        // Listeners run synchronously on the thread that reported the activity start.
        for (Runnable r : restoredListeners) {
            r.run();
        }
    }

    private void onApplicationBackgrounded() {
        Log.i(TAG, "Application backgrounded");

        for (Runnable r : backgroundedListeners) {
            r.run();
        }
    }

    /**
     * Returns null when Play services are not connected, and starts a new connection attempt so a
     * later call may succeed; it also returns null when location permission is missing
     * (SecurityException) or the fused provider has no fix yet.
     */
    public static Location getGpsLocation() {
        Location loc = null;

        if (!getInstance().playServicesConnected) {

            Log.e(TAG, "Play services not connected, unable to get GPS location");
            getInstance().googleApiClient.connect();

        } else {

            try {
                loc = LocationServices.FusedLocationApi.getLastLocation(
                        getInstance().googleApiClient);
            } catch (SecurityException se) {
                Log.e(TAG, "Unable to get last location with FusedLocationApi", se);
            }
        }

        return loc;
    }

    /**
     * Reports false while disconnected (and retries the connection), on a SecurityException, or
     * when availability cannot be read; otherwise mirrors isLocationAvailable().
     */
    public static boolean gpsConnected() {
        boolean connected = false;

        if (!getInstance().playServicesConnected) {

            getInstance().googleApiClient.connect();
        } else {
            LocationAvailability availability = null;
            try {
                availability = LocationServices.FusedLocationApi.getLocationAvailability(
                        getInstance().googleApiClient);
            } catch (SecurityException se) {
                Log.e(TAG, "Unable to get location avilability with FusedLocationApi", se);
            }
            if (availability != null) {
                connected = availability.isLocationAvailable();
            }
        }
        return connected;
    }

    private void incrementActiveActivities() {

        // Restored fires only when this call moves the count from 0 to a positive value, e.g. the
        // first activity starting after all were stopped.
        int previous = activeActivities.get();
        int current = activeActivities.incrementAndGet();

        if (previous == 0 && current > 0) {
            onApplicationRestored();
        }
    }

    private void decrementActiveActivities() {

        // Backgrounded fires only when this call brings the count to exactly 0.
        int current = activeActivities.decrementAndGet();

        if (current == 0) {
            onApplicationBackgrounded();
        }
    }

    public static boolean isConnected(Context context) {
        ConnectivityManager cm =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();

        // Counts a network that is still connecting as connected; no active network gives false.
        return activeNetwork != null &&
                activeNetwork.isConnectedOrConnecting();
    }

    public static String getApiUrl() {
        if (instance.getString(R.string.station_name).equalsIgnoreCase("NEWSTOUCH")) {
            return "https://" + instance.getString(R.string.rest_api_version) + "." + instance.getString(R.string.station_api_url);
        } else {
            return "https://" + instance.getString(R.string.rest_api_version) + "." + instance.getString(R.string.station_api_url);
        }
    }

    public static String getWeatherIconBaseUrl() {
        return instance.getString(R.string.station_weather_icon_url);
    }

    public static String getWxcKey() {
        return instance.getString(R.string.station_wxc_key);
    }

    public static String getWxcHost() {
        return instance.getString(R.string.station_wxc_host);
    }

    /**
     * Latitude and longitude come from values stored in User, not from resources.
     */
    public static String getStationLat() {
        return User.getLatitude();
    }

    public static String getStationLon() {
        return User.getLongitude();
    }

    public static String getTermsURL() {
        return User.getTermsAndConditionsUrl();
    }

    public static LinMediaApplication getInstance() {
        return instance;
    }

    /**
     * Created lazily by getVolleyQueue and then reused for every request the app posts.
     */
    private RequestQueue volleyQueue;

    /**
     * The first call builds the queue with a null stack and -1, which selects HurlStack and the
     * default disk cache size.
     */
    public RequestQueue getVolleyQueue() {
        if (volleyQueue == null) {
            getInstance().volleyQueue = newRequestQueue(getInstance(), null, -1);
        }

        return volleyQueue;
    }

    /**
     * The cache lives in a "volley" folder under the app cache directory; a maxDiskCacheBytes of
     * -1 or lower uses DiskBasedCache's default size.
     */
    public static RequestQueue newRequestQueue(Context context, HttpStack stack, int maxDiskCacheBytes) {
        File cacheDir = new File(context.getCacheDir(), "volley");

        try {
            String packageName = context.getPackageName();
            PackageInfo info = context.getPackageManager().getPackageInfo(packageName, 0);
            String userAgent = packageName + "/" + info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "Error setting up Volley RequestQueue", e);
        }

        if (stack == null) {

            // A null stack is replaced by HurlStack on API 9 and newer.
            if (Build.VERSION.SDK_INT >= 9) {
                stack = new HurlStack();
            } else {
                Log.e(TAG, "Error setting up Volley RequestQueue",
                        new IllegalStateException("No support for versions prior to 4.0"));
            }

        }

        Network network = new BasicNetwork(stack);

        RequestQueue queue;

        if (maxDiskCacheBytes <= -1) {
            queue = new RequestQueue(new DiskBasedCache(cacheDir), network);
        } else {
            queue = new RequestQueue(new DiskBasedCache(cacheDir, maxDiskCacheBytes), network);
        }

        // The queue is started before it is returned, so added requests dispatch immediately.
        queue.start();

        return queue;
    }

    @Override
    public void clearRequests() {
    }

    @Override
    public String getVolleyTag() {
        // Tags requests with the canonical name of the runtime class.
        return this.getClass().getCanonicalName();
    }

    public static void postVolley(Request r) {
        getInstance().getVolleyQueue().add(r);
    }

    /**
     * Removes the cache entry stored under the given key, forcing the next request for it back to
     * the network.
     */
    public static void clearCache(String url) {
        getInstance().getVolleyQueue().getCache().remove(url);
    }

    public Bus getEventBus() {
        return bus;
    }

    /**
     * Built on first call from the station key with a session timeout of 600; debug builds also
     * set the local dispatch period to 1.
     */
    public Tracker getTracker() {

        if (tracker == null) {
            GoogleAnalytics ga = GoogleAnalytics.getInstance(this);
            String key = getResources().getString(R.string.station_ga_key);
            tracker = ga.newTracker(key);
            tracker.setSessionTimeout(600);

            GoogleAnalytics.getInstance(this).getLogger().setLogLevel(0);
            if (getResources().getBoolean(R.bool.debug_app)) {
                GoogleAnalytics.getInstance(this).setLocalDispatchPeriod(1);
            }
        }

        return tracker;
    }

    /**
     * Posts an ActivityEvent carrying the callback, so whichever subscriber holds an activity can
     * run it.
     */
    public static void runWithActivity(ActivityEvent.ActivityCallback callback) {
        postEvent(new ActivityEvent(callback));
    }

    public static Bus getBus() {
        return getInstance().getEventBus();
    }

    /**
     * Failures thrown while posting, including exceptions from subscribers, are logged and
     * reported through Crittercism, so callers never see them.
     */
    public static void postEvent(BaseEvent be) {
        try {
            getBus().post(be);
        } catch (RuntimeException rte) {
            Log.e(TAG, "Unable to post bus event", rte);
            Crittercism.logHandledException(rte);
        }
    }

    /**
     * Navigation helpers only wrap the target in an event; the actual navigation happens in the
     * bus subscribers.
     */
    public static void navigateTo(com.cyrarex.linmedia.app.navigation.Location location) {
        postEvent(new LocationNavigationEvent(location));
    }

    public static void updateLocation(com.cyrarex.linmedia.app.navigation.Location location) {
        postEvent(new LocationUpdateEvent(location));
    }

    public static void navigateBack() {
        postEvent(new NavigateBackEvent());
    }

    /**
     * Must be paired with notifyActivityStop for each activity, or the counter drifts and the
     * restored and backgrounded callbacks misfire.
     */
    public static void notifyActivityStart() {
        getInstance().incrementActiveActivities();
    }

    public static void notifyActivityStop() {
        getInstance().decrementActiveActivities();
    }

    /**
     * Listeners are added on the calling thread with no synchronization and cannot be
     * unregistered.
     */
    public static void registerBackgroundedListener(Runnable r) {
        getInstance().backgroundedListeners.add(r);
    }

    public static void registerRestoredListener(Runnable r) {
        getInstance().restoredListeners.add(r);
    }
}
