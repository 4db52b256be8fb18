/*
 * Implements the app's network API. Most methods append a path to the configured API base URL and
 * wrap the caller's typed callback in a listener that turns the JSON reply into a model. They post
 * a cached JSON request through the application's Volley queue and return that request. The
 * weather methods instead start a new thread, fetch XML from a fixed weather report address built
 * from the user's weather location, parse it, and hand the result to the callback on the main
 * thread; these methods return null. Two pieces of state are shared: a headline cache keyed by
 * category id, and the cached navigation model. The navigation model is filled by
 * getPrimaryNavigation and then replaced periodically by a sync task. The ad-zone, category-name
 * and report-id lookups read the navigation model without waiting, and they return fallbacks until
 * a navigation response has arrived.
 */
package com.cyrarex.linmedia.app.net;

import android.location.Location;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.cyrarex.linmedia.app.LinMediaApplication;
import com.cyrarex.linmedia.app.R;
import com.cyrarex.linmedia.app.User;
import com.cyrarex.linmedia.app.model.BreakingNewsModel;
import com.cyrarex.linmedia.app.model.ClosingCountModel;
import com.cyrarex.linmedia.app.model.ClosingsAlertsModel;
import com.cyrarex.linmedia.app.model.EventCountModel;
import com.cyrarex.linmedia.app.model.FooterNavigationBarModel;
import com.cyrarex.linmedia.app.model.FullConditions;
import com.cyrarex.linmedia.app.model.GalleryModel;
import com.cyrarex.linmedia.app.model.GeolocationList;
import com.cyrarex.linmedia.app.model.HeadlinesModel;
import com.cyrarex.linmedia.app.model.MenuItemModel;
import com.cyrarex.linmedia.app.model.NavigationFlatModel;
import com.cyrarex.linmedia.app.model.storyblog.ArticleInterface;
import com.cyrarex.linmedia.app.model.storyblog.BaseStoryModel;
import com.cyrarex.linmedia.app.model.storyblog.BlogModel;
import com.cyrarex.linmedia.app.model.storyblog.BlogResponseModel;
import com.cyrarex.linmedia.app.model.storyblog.SingleStoryModel;
import com.cyrarex.linmedia.app.model.videostream.StreamModel;
import com.cyrarex.linmedia.app.model.videostream.StreamViewInfoModel;
import com.cyrarex.linmedia.app.model.videostream.VideoCategoryListModel;
import com.cyrarex.linmedia.app.model.videostream.VideoCategoryModel;
import com.cyrarex.linmedia.app.model.weather.CurrentConditionsModel;
import com.cyrarex.linmedia.app.model.weather.ForecastModel;
import com.cyrarex.linmedia.app.model.weather.HourlyForecastModel;
import com.cyrarex.linmedia.app.model.weather.SunTimeModel;
import com.cyrarex.linmedia.app.model.weather.WeatherAlertCountModel;
import com.cyrarex.linmedia.app.settings.WeatherMode;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.xmlpull.v1.XmlPullParserException;

public class Api implements FullApi {

    private static final String TAG = Api.class.getCanonicalName();
    /**
     * Used whenever a caller passes no error listener. It is also the only error path for the
     * endpoints that take no listener argument.
     */
    private Response.ErrorListener defaultErrorListener = new BasicErrorListener();
    /**
     * Null until the first navigation response is stored. After that, it is replaced by each
     * getPrimaryNavigation fetch and by each NavSyncCallback tick. The synchronous lookups below
     * read it directly.
     */
    private NavigationFlatModel cachedNavigation = null;
    /**
     * Set the first time getPrimaryNavigation goes to the network, so each Api instance registers
     * at most one periodic navigation refresh.
     */
    private SyncHandle navigationSyncer = null;
    /**
     * Keyed by the integer id passed to getHeadlines, not by the id found in the response. Entries
     * are only added or replaced in this class, and getCategoryName answers from it without a
     * request.
     */
    private HashMap<Integer, HeadlinesModel> headlineCache = new HashMap<>();
    /**
     * Shared by the listeners that parse replies by hand rather than through
     * GenericResponseListener.
     */
    private Gson gson = new Gson();

    /**
     * Guards the cache check in getPrimaryNavigation and the replacement done by NavSyncCallback.
     * The same object is handed to NavSyncCallback.
     */
    private final Object lock = new Object();

    @Override
    public String getUrl() {
        // Every endpoint path below is appended to this value with no separator added, so the
        // endpoint URLs depend on how the base is terminated.
        return LinMediaApplication.getApiUrl();
    }

    @Override
    public String getStoreUrl() {
        return LinMediaApplication.getApiUrl() + "storelink";
    }

    @Override
    public void clearCacheIfOnline(Request request) {
        // When there is no connection, the cached entry is kept so Volley can still answer from
        // its cache. When connected, dropping the entry forces a fresh fetch, so this must run
        // before the request is posted.
        if (LinMediaApplication.isConnected(LinMediaApplication.getInstance())) {
            LinMediaApplication.clearCache(request.getCacheKey());
        }
    }

    @Override
    public String getWeatherIconUrl(String iconString) {
        // An icon string of "12" gives the icon base URL followed by "12.png".
        return LinMediaApplication.getWeatherIconBaseUrl() + iconString + ".png";
    }

    /*
     * Fetches and parses the current conditions on a background thread and
     * delivers the result on the main thread.
     */
    @Override
    public Request getLocalWeather(final Callback<CurrentConditionsModel> callback, final String defaultZip) {

        Thread t = new Thread(new Runnable() {

            @Override
            public void run() {

                // A null zip falls back to the user's chosen weather location, which may be a zip
                // or a "lat/lon" pair.
                String zipCode = defaultZip;
                if (zipCode == null) {
                    zipCode = getWsiWeatherLocation();
                }

                // The location becomes a path segment. In GPS mode it is "lat/lon", so it adds two
                // segments to the report URL.
                String url = "http://data-services.wsi.com/200904-01/930205013/Weather/Report/" + zipCode + "?filter=1";
                InputStream stream = null;
                final WeatherXmlParser weatherParser = new WeatherXmlParser();
                CurrentConditionsModel currentConditions = null;
                try {
                    // getUrlStream blocks on network I/O, which is why all of this runs on its own
                    // thread rather than on the caller's.
                    stream = getUrlStream(url);
                    currentConditions = weatherParser.parseCurrentConditions(stream);
                } catch (XmlPullParserException | IOException e) {
                    Log.e(TAG, "Error parsing daily forecast XML", e);
                } finally {
                    if (stream != null) {
                        try {
                            stream.close();
                        } catch (IOException e) {
                            Log.e(TAG, "error closing daily forecast stream", e);
                        }
                    }
                }
                // Copied into a final local so that the anonymous Runnable can capture it.
                final CurrentConditionsModel finalCurrentConditions = currentConditions;
                // Posting to the main looper lets the callback touch UI, whichever thread this
                // worker is on.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        callback.run(finalCurrentConditions);
                    }
                });
            }
        });

        t.start();
        // No Volley request exists here, so callers receive null and have nothing to cancel.
        return null;
    }

    @Override
    public Request getWeatherAlertCount(RequestSource source, final Callback<WeatherAlertCountModel> callback) {
        // All three count methods hit this same endpoint. This one and getClosingCount name a
        // different member of the reply ("alerts_count" and "closing_count"), while getEventCount
        // uses the listener form without a member name.
        String url = this.getUrl() + "closings_alerts_count/";
        CachedJsonObjectRequest req = new CachedJsonObjectRequest(Request.Method.GET, url, source, null,
                new GenericResponseListener<>("alerts_count", callback, WeatherAlertCountModel.class), defaultErrorListener);
        this.post(req);
        return req;
    }

    @Override
    public Request getClosingCount(RequestSource source, final Callback<ClosingCountModel> callback) {
        String url = this.getUrl() + "closings_alerts_count/";
        CachedJsonObjectRequest req = new CachedJsonObjectRequest(Request.Method.GET, url, source, null,
                new GenericResponseListener<>("closing_count", callback, ClosingCountModel.class), defaultErrorListener);
        this.post(req);
        return req;
    }

    @Override
    public Request getEventCount(RequestSource source, final Callback<EventCountModel> callback) {
        String url = this.getUrl() + "closings_alerts_count/";
        CachedJsonObjectRequest req = new CachedJsonObjectRequest(Request.Method.GET, url, source, null,
                new GenericResponseListener<>(callback, EventCountModel.class), defaultErrorListener);
        this.post(req);
        return req;
    }

    @Override
    public Request getFooterNavigationBarSpecs(RequestSource source, Callback<FooterNavigationBarModel> callback) {
        String url = this.getUrl() + "toolbar/";
        CachedJsonObjectRequest request = new CachedJsonObjectRequest(Request.Method.GET, url, source, null,
                new GenericResponseListener<>(callback, FooterNavigationBarModel.class), defaultErrorListener);
        // Clearing first means the toolbar specs are refetched whenever the device is online, and
        // cached specs are used only offline.
        clearCacheIfOnline(request);
        this.post(request);
        return request;
    }

    @Override
    public Request getCategoryName(RequestSource source, String categoryId, final Callback<String> callback) {
        // Only an all-digit id is parsed. For example, "42" becomes 42, while "abc" or "-5" fail
        // the pattern and stay -1, which is then used as the cache key and in the request URL.
        int categoryIdValue = -1;
        if (categoryId.matches("\\d+")) {
            categoryIdValue = Integer.parseInt(categoryId);
        }

        Request result = null;
        // On a cache hit no request is made and this method returns null. The callback is still
        // posted to the main thread rather than run inline, so it always runs later.
        if (headlineCache.containsKey(categoryIdValue)) {
            final int finalCategoryIdValue = categoryIdValue;
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    // The cache is read when the posted runnable runs, not when it is posted.
                    callback.run(headlineCache.get(finalCategoryIdValue).getCategoryName());
                }
            });
        } else {
            // A miss goes through getHeadlines, whose pre-run step fills headlineCache, so a later
            // call for the same id is answered locally.
            result = getHeadlines(source, new Callback<HeadlinesModel>() {
                @Override
                public void run(HeadlinesModel data) {
                    callback.run(data.getCategoryName());
                }
            }, categoryIdValue);
        }
        return result;
    }

    @Override
    public Request getHeadlines(RequestSource source, final Callback<HeadlinesModel> callback, final int categoryId) {

        return getHeadlines(source, categoryId, callback, defaultErrorListener);
    }

    /**
     * preRun always runs before callback, so any caching or changes it makes to the data are
     * visible to the caller's callback. If preRun throws, callback is not run.
     */
    public static <T> Callback<T> wrapCallback(final Callback<T> callback, final Callback<T> preRun) {
        return new Callback<T>() {

            @Override
            public void run(T data) {
                preRun.run(data);
                callback.run(data);
            }

        };
    }

    @Override
    public Request getHeadlines(RequestSource source, final int categoryId, final Callback<HeadlinesModel> callback,
                                final Response.ErrorListener errorCallback) {
        String url = this.getUrl() + "get/" + categoryId;

        // A null error listener falls back to the default one. The same pattern is used in
        // getStoryDetail and getPrimaryNavigation.
        Response.ErrorListener errorListener = errorCallback;
        if (errorListener == null) {
            errorListener = defaultErrorListener;
        }

        CachedJsonObjectRequest request = new CachedJsonObjectRequest(Request.Method.GET, url, source, null,
                new GenericResponseListener<>(wrapCallback(callback, new Callback<HeadlinesModel>() {
                    @Override
                    public void run(HeadlinesModel data) {
                        // Each story is stamped with the category id from the response, so later
                        // detail requests built from a story know their category. This step runs
                        // before the caller's callback through wrapCallback.
                        if (data.getStoryList() != null) {
                            for (BaseStoryModel sm : data.getStoryList()) {
                                sm.setCategoryId(data.getCategoryId());
                            }
                        }
                        // The entry is stored under the requested categoryId, which may differ
                        // from data.getCategoryId(). Storing it before the caller's callback lets
                        // getCategoryName find it straight away.
                        headlineCache.put(categoryId, data);
                    }
                }), HeadlinesModel.class), errorListener);
        // Cleared when online, so headlines are refetched from the network and the Volley cache
        // serves them only offline.
        clearCacheIfOnline(request);
        this.post(request);
        return request;
    }

    @Override
    public Request getArticleDetail(RequestSource source, final String category, String uid, final Callback<ArticleInterface> callback) {

        String url = this.getUrl() + "get/" + category + "/" + uid;
        CachedJsonObjectRequest request = new CachedJsonObjectRequest(Request.Method.GET, url, source, null,
                new Response.Listener<JsonObject>() {
                    @Override
                    public void onResponse(JsonObject jsonObject) {
                        ArticleInterface response = null;
                        try {
                            // The "type" member selects the model. "blog_post" reads the "post"
                            // member and "story" reads the "story" member. Any other type is
                            // logged and the callback is not run.
                            String type = jsonObject.get("type").getAsString();
                            if ("blog_post".equals(type)) {
                                BlogModel tresponse = gson.fromJson(jsonObject.get("post"), BlogModel.class);
                                tresponse.setCategoryId(category);
                                response = tresponse;
                            } else if ("story".equals(type)) {
                                SingleStoryModel tresponse = gson.fromJson(jsonObject.get("story"), SingleStoryModel.class);
                                // Story replies convert category with Integer.parseInt, so this
                                // branch needs a numeric category. Blog posts keep the category as
                                // a string.
                                tresponse.setCategoryId(Integer.parseInt(category));
                                response = tresponse;
                            } else {
                                Log.e(TAG, "Unknown type in getArticleDetail callback handler: \"" + type + "\"");
                            }
                        } catch (JsonParseException jpe) {
                            Log.e(TAG, "Error parsing article JSON", jpe);
                        }

                        // On an unknown type or a JSON parse error, neither the callback nor the
                        // error listener is called.
                        if (response != null) {
                            callback.run(response);
                        }
                    }
                }, defaultErrorListener);
        this.post(request);
        return request;
    }

    @Override
    public Request getBlogEntries(RequestSource source, final String category, final Callback<BlogResponseModel> callback) {
        String url = this.getUrl() + "blog_list/" + category;
        CachedJsonObjectRequest request = new CachedJsonObjectRequest(Request.Method.GET, url, source, null,
                new Response.Listener<JsonObject>() {
                    @Override
                    public void onResponse(JsonObject jsonObject) {
                        // The reply is parsed whole. Each blog is then stamped with the requested
                        // category string before the callback sees it.
                        BlogResponseModel rm = gson.fromJson(jsonObject, BlogResponseModel.class);
                        for (BlogModel blog : rm.getBlogs()) {
                            blog.setCategoryId(category);
                        }
                        callback.run(rm);
                    }
                }, defaultErrorListener);
        clearCacheIfOnline(request);
        this.post(request);
        return request;
    }

    @Override
    public Request getEmailDetails(RequestSource source, final Callback<JsonObject> callback) {
        String url = this.getUrl() + "contact/";
        CachedJsonObjectRequest request = new CachedJsonObjectRequest(Request.Method.GET, url, source, null,
                new Response.Listener<JsonObject>() {

                    @Override
                    public void onResponse(JsonObject jsonObject) {
                        // Hands over the raw JSON object with no model mapping.
                        callback.run(jsonObject);
                    }
                }, defaultErrorListener);
        this.post(request);
        return request;
    }

    @Override
    public Request getStoryDetail(RequestSource source, String category, String uid, final Callback<BaseStoryModel> callback) {
        // A null listener here makes the five-argument overload fall back to defaultErrorListener.
        return getStoryDetail(source, category, uid, callback, null);
    }

    @Override
    public Request getStoryDetail(RequestSource source, final String category, String uid, final Callback<BaseStoryModel> callback,
                                  Response.ErrorListener callbackErrorListener) {
        // A category of "-1" is only logged, with an exception so the log carries a stack trace.
        // The request is still sent with "-1" in its URL.
        if ("-1".equals(category)) {
            Log.e(TAG, "Attempting to call getStoryDetail with category value of " + category + " is categoryId getting set in your storyModel?", new IllegalArgumentException("Invalid category value"));
        }

        Response.ErrorListener errorListener = callbackErrorListener;
        if (errorListener == null) {
            errorListener = defaultErrorListener;
        }

        String url = this.getUrl() + "story_detail/" + category + "/" + uid;
        CachedJsonObjectRequest request = new CachedJsonObjectRequest(Request.Method.GET, url, source, null,
                new Response.Listener<JsonObject>() {
                    @Override
                    public void onResponse(JsonObject source) {
                        try {
                            // The category id set on the model comes from the reply's
                            // "category_id" member, not from the category argument.
                            int categoryId = source.get("category_id").getAsInt();
                            JsonObject subObject = source.get("story").getAsJsonObject();
                            SingleStoryModel data = gson.fromJson(subObject, SingleStoryModel.class);
                            data.setCategoryId(categoryId);
                            callback.run(data);
                        } catch (IllegalStateException ise) {
                            Log.e(TAG, "Error parsing getStoryDetail callback", ise);
                        }
                    }
                }, errorListener);
        clearCacheIfOnline(request);
        this.post(request);
        return request;
    }

    @Override
    public Request getForecastStoryDetail(RequestSource source, final String category, final Callback<BaseStoryModel> callback) {
        if ("-1".equals(category)) {
            Log.e(TAG, "Attempting to call getStoryDetail with category value of " + category + " is categoryId getting set in your storyModel?", new IllegalArgumentException("Attempting to call getForecastStoryDetail with category of -1"));
        }
        // Uses the "get/" path with the category alone, with no uid, and reads the story from its
        // "story" member.
        String url = this.getUrl() + "get/" + category;
        CachedJsonObjectRequest request = new CachedJsonObjectRequest(Request.Method.GET, url, source, null,
                new Response.Listener<JsonObject>() {
                    @Override
                    public void onResponse(JsonObject source) {
                        try {
                            JsonObject subObject = source.get("story").getAsJsonObject();
                            SingleStoryModel data = gson.fromJson(subObject, SingleStoryModel.class);
                            // Unlike getStoryDetail, the category id comes from the argument, so
                            // category must be numeric here.
                            data.setCategoryId(Integer.parseInt(category));
                            callback.run(data);
                        } catch (IllegalStateException ise) {
                            Log.e(TAG, "Error parsing forecast story detail JSON", ise);
                        }
                    }
                }, defaultErrorListener);
        this.post(request);
        return request;
    }

    /*
     * Fetches and parses the daily forecast on a background thread and
     * delivers the result on the main thread.
     */
    @Override
    public Request getDailyForecast(final Callback<List<ForecastModel>> callback, final int steps) {

        Thread t = new Thread(new Runnable() {
            @Override

            public void run() {
                // Uses the same report address as getLocalWeather, but always with the user's
                // selected location and a different filter value. The reply is parsed by the daily
                // parser.
                String url = "http://data-services.wsi.com/200904-01/930205013/Weather/Report/" + getWsiWeatherLocation() + "?filter=4";
                InputStream stream = null;
                WeatherDailyXmlParser weatherParser = new WeatherDailyXmlParser();
                ArrayList<ForecastModel> forecastEntries = null;
                try {
                    stream = getUrlStream(url);
                    // The parser's result is cast to ArrayList, so the parser is relied on to
                    // return one.
                    forecastEntries = (ArrayList) weatherParser.parse(stream);
                } catch (XmlPullParserException | IOException e) {
                    Log.e(TAG, "Error parsing daily forecast XML", e);
                } finally {
                    if (stream != null) {
                        try {
                            stream.close();
                        } catch (IOException e) {
                            Log.e(TAG, "error closing daily forecast stream", e);
                        }
                    }
                }

                // If the fetch or parse failed, this is null and the callback receives null on the
                // main thread.
                final ArrayList<ForecastModel> finalForecastEntries = forecastEntries;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        callback.run(finalForecastEntries);
                    }
                });
            }
        });
        t.start(); // spawn thread
        return null;
    }

    @Override
    public Request getMissingConditions(final Callback<FullConditions> callback) {

        // This thread only builds the URL and queues a Volley StringRequest. Parsing happens
        // later, in the request's listener.
        Thread t = new Thread(new Runnable() {

            @Override

            public void run() {
                LinMediaApplication.getStationLat();
                LinMediaApplication.getStationLon();

                String url = "http://data-services.wsi.com/200904-01/930205013/Weather/Report/" + getWsiWeatherLocation() + "?filter=7";
                final WeatherXmlParser weatherParser = new WeatherXmlParser();
                // Network failures go to the default error listener and this callback never runs.
                // A parse failure instead delivers null.
                StringRequest req = new StringRequest(url, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        // Re-wraps the response text as bytes so the pull parser can read it.
                        // getBytes uses the platform default charset.
                        InputStream is = new ByteArrayInputStream(s.getBytes());
                        FullConditions fullConditions = null;
                        try {
                            fullConditions = weatherParser.parseForStation(is);
                        } catch (XmlPullParserException | IOException e) {
                            Log.e(TAG, "Error parsing weatherstation forecast XML", e);
                        }
                        final FullConditions finalForecastEntries = fullConditions;
                        // Posts the result to the main thread.
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                callback.run(finalForecastEntries);
                            }
                        });
                    }
                }, defaultErrorListener);
                post(req);
            }
        });

        t.start(); // spawn thread
        return null;
    }

    @Override
    public Request getHourlyForecast(final Callback<List<HourlyForecastModel>> callback, int steps) {
        Thread t = new Thread(new Runnable() {
            @Override

            public void run() {
                // Follows the same pattern as getMissingConditions: a Volley fetch with parsing in
                // the listener and delivery on the main thread.
                String url = "http://data-services.wsi.com/200904-01/930205013/Weather/Report/" + getWsiWeatherLocation() + "?filter=3";
                final WeatherXmlParser weatherParser = new WeatherXmlParser();
                StringRequest req = new StringRequest(url, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        InputStream is = new ByteArrayInputStream(s.getBytes());
                        ArrayList<HourlyForecastModel> forecastEntries = null;
                        try {
                            // The result is cast to ArrayList, and it is null if parsing failed.
                            forecastEntries = (ArrayList) weatherParser.parse(is);
                        } catch (XmlPullParserException | IOException e) {
                            Log.e(TAG, "Error parsing hourly forecast XML", e);
                        }
                        final ArrayList<HourlyForecastModel> finalForecastEntries = forecastEntries;
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                callback.run(finalForecastEntries);
                            }
                        });
                    }
                }, defaultErrorListener);
                post(req);
            }
        });
        t.start(); // spawn thread
        return null;
    }

    @Override
    public Request getWeatherLanding(RequestSource source, final Callback<SingleStoryModel> callback, final String categoryId) {
        String url = this.getUrl() + "get/" + categoryId;
        CachedJsonObjectRequest request = new CachedJsonObjectRequest(Request.Method.GET, url, source, null,
                new GenericResponseListener<>("story", callback, SingleStoryModel.class), defaultErrorListener);
        this.post(request);
        return request;
    }

    @Override
    public Request getSunTimes(RequestSource source, final Callback<SunTimeModel> callback) {
        String url = this.getUrl() + "ajax/sun";
        CachedJsonObjectRequest request = new CachedJsonObjectRequest(Request.Method.GET, url, source, null,
                new GenericResponseListener<>(callback, SunTimeModel.class), defaultErrorListener);
        this.post(request);
        return request;
    }

    @Override
    public String getAdZoneFromCategoryId(String categoryId) {
        String result;
        // This never waits for navigation. Before the first navigation response is cached, every
        // id maps to "home".
        if (cachedNavigation == null) {
            Log.w(TAG, "Returning default ad category because of blocking call to getAdZoneFromCategoryId");
            result = "home";
        } else {
            MenuItemModel menuItem = cachedNavigation.getMenuItemByCategoryId(categoryId);
            if (menuItem == null) {
                // Ids with no matching menu item also fall back to "home".
                result = "home";
            } else {
                result = menuItem.getAdZone();
                // getAdZone gives "" (never null) for an item without a zone.
                if (result.isEmpty()) {
                    // An item with an empty ad zone uses its lowercased name, so an item named
                    // "Sports" gives "sports".
                    result = menuItem.getCategoryName().toLowerCase();
                }
            }
        }

        return result;

    }

    @Override
    public String getCategoryNameFromCategoryId(String categoryId) {
        String result;
        // Returns "home" until navigation is cached, and also for unknown ids.
        if (cachedNavigation == null) {
            Log.w(TAG, "Returning default ad category because of blocking call to getAdZoneFromCategoryId");
            result = "home";
        } else {
            MenuItemModel menuItem = cachedNavigation.getMenuItemByCategoryId(categoryId);
            if (menuItem == null) {
                result = "home";
            } else {
                // Spaces become hyphens after lowercasing, so "Local News" gives "local-news".
                result = menuItem.getCategoryName().replaceAll(" ", "-").toLowerCase();
            }
        }

        return result;

    }

    @Override
    public String getReportitId() {
        String result = null;
        // Returns null until navigation is cached, or when the cached model has no such category.
        if (cachedNavigation != null && cachedNavigation.getReporitItCategory() != null) {
            result = cachedNavigation.getReporitItCategory().getCategoryId();
        }
        return result;
    }

    @Override
    public Request getPrimaryNavigation(RequestSource source, final Callback<NavigationFlatModel> callback) {
        // Delegates with a null error listener, which later falls back to the default one.
        return getPrimaryNavigation(source, callback, null);
    }

    /**
     * Appends About and Settings entries at the end of the list as top-level items with category
     * id "0" and local icons. It adds them without checking for existing entries, so it must run
     * exactly once for each freshly parsed model.
     */
    private void addItemsToNavigation(NavigationFlatModel data) {
        MenuItemModel about = new MenuItemModel("About");
        about.setType("about");
        about.setCategoryId("0");
        about.setCategoryParent("0");
        about.setLevel("top");
        about.setLocalImageId(R.drawable.about_icon);
        data.getNavigation().add(about);
        MenuItemModel settings = new MenuItemModel("Settings");
        settings.setType("settings");
        settings.setCategoryId("0");
        settings.setCategoryParent("0");
        settings.setLevel("top");
        settings.setLocalImageId(R.drawable.settings_icon);
        data.getNavigation().add(settings);
    }

    @Override
    public Request getPrimaryNavigation(RequestSource source, final Callback<NavigationFlatModel> callback,
                                        final Response.ErrorListener callbackErrorListener) {
        // Delegates with ignoreCache false, so a cached model is returned when present.
        return getPrimaryNavigation(source, callback, callbackErrorListener, false);
    }

    @Override
    public Request getPrimaryNavigation(RequestSource source, final Callback<NavigationFlatModel> callback,
                                        final Response.ErrorListener callbackErrorListener, boolean ignoreCache) {
        Request result = null;

        // ignoreCache skips the in-memory model and forces a network request.
        if (!ignoreCache) {
            synchronized (lock) {
                if (cachedNavigation != null) {
                    // On the main thread the cached model is delivered synchronously. From other
                    // threads it is posted, and the posted runnable reads cachedNavigation when it
                    // runs, so it may see a model the sync task stored later.
                    if (Looper.myLooper() == Looper.getMainLooper()) {
                        callback.run(cachedNavigation);
                    } else {
                        new Handler(Looper.getMainLooper()).post(new Runnable() {

                            @Override
                            public void run() {
                                callback.run(cachedNavigation);
                            }
                        });
                    }
                    // Returns null on a cache hit because no request was made.
                    return result;
                }
            }
        }

        String url = this.getUrl() + "navigation_flat/";

        // This inner wrapper stores the model before the caller's callback runs.
        Callback<NavigationFlatModel> wrapper = wrapCallback(callback, new Callback<NavigationFlatModel>() {
            @Override
            public void run(NavigationFlatModel data) {
                cachedNavigation = data;
            }
        });

        Response.ErrorListener errorListener = callbackErrorListener;
        if (errorListener == null) {
            errorListener = defaultErrorListener;
        }

        // Wrapping again makes addItemsToNavigation run first. The order is: add About and
        // Settings, store the model, then run the caller's callback, so both the cache and the
        // caller get the extra items.
        wrapper = wrapCallback(wrapper, new Callback<NavigationFlatModel>() {
            @Override
            public void run(NavigationFlatModel data) {
                addItemsToNavigation(data);
            }
        });
        CachedJsonObjectRequest req = new CachedJsonObjectRequest(Request.Method.GET, url, source, null,
                new GenericResponseListener<NavigationFlatModel>(wrapper, NavigationFlatModel.class) {
                    @Override
                    public void onResponse(JsonObject source) {
                        // super.onResponse parses the model and runs the whole callback chain
                        // before the station values below are saved. The caller's callback
                        // therefore runs before User holds the new zip, coordinates and terms URL.
                        super.onResponse(source);
                        try {
                            JsonObject station = source.get("station").getAsJsonObject();
                            User.setTermsAndConditionsUrl(station.get("terms").getAsString());
                            User.setLatitude(station.get("radar_default_latitude").getAsString());
                            User.setLongitude(station.get("radar_default_longitude").getAsString());
                            User.setZipCode(station.get("default_zip").getAsString());
                        } catch (Exception e) {
                            Log.e(TAG, "Error parsing primary navigation JSON", e);
                        }
                    }
                }, errorListener);

        // The refresh task is registered the first time this method reaches the network, and later
        // calls reuse it. NavSyncCallback shares the same lock and URL.
        if (navigationSyncer == null) {
            navigationSyncer = SyncManager.registerNew(300L, new NavSyncCallback(lock, url));
        }
        // With ignoreCache, the reply is also kept out of Volley's cache. Otherwise the default
        // caching applies.
        req.setShouldCache(ignoreCache ? false : true);
        this.post(req);
        return req;
    }

    @Override
    public Request getLivestreamRTSP(RequestSource source, String account, String event, Callback<StreamViewInfoModel> callback) {
        // This address is on an external streaming service rather than under the API base. The
        // reply's "streamInfo" member is parsed into the model.
        String url = "http://api.new.livestream.com/accounts/" + account + "/events/" + event + "/viewing_info";
        CachedJsonObjectRequest req = new CachedJsonObjectRequest(Request.Method.GET, url, source, null,
                new GenericResponseListener<>("streamInfo", callback, StreamViewInfoModel.class), defaultErrorListener);
        this.post(req);
        return req;
    }

    @Override
    public Request getStreamInfo(RequestSource source, String categoryId, Callback<StreamModel> callback) {
        // Uses the generic "get/" path; the whole reply is mapped to StreamModel.
        String url = this.getUrl() + "get/" + categoryId;
        CachedJsonObjectRequest req = new CachedJsonObjectRequest(Request.Method.GET, url, source, null,
                new GenericResponseListener<>(callback, StreamModel.class), defaultErrorListener);
        this.post(req);
        return req;
    }

    @Override
    public Request getGallery(RequestSource source, Callback<GalleryModel> callback, String categoryId) {
        // Builds the gallery path from the category id.
        String url = this.getUrl() + "gallery/" + categoryId;
        CachedJsonObjectRequest req = new CachedJsonObjectRequest(Request.Method.GET, url, source, null,
                new GenericResponseListener<>(callback, GalleryModel.class), defaultErrorListener);
        this.post(req);
        return req;
    }

    @Override
    public Request getBreaking(RequestSource source, final Callback<BreakingNewsModel> callback) {
        String url = this.getUrl() + "breaking/";
        CachedJsonObjectRequest request = new CachedJsonObjectRequest(Request.Method.GET, url, source, null,
                new GenericResponseListener<>(callback, BreakingNewsModel.class), defaultErrorListener);
        // Breaking news is never stored in Volley's cache, so each call goes to the network.
        request.setShouldCache(false);
        this.post(request);
        return request;
    }

    @Override
    public Request getVideoCategoryList(RequestSource source, final Callback<VideoCategoryListModel> callback, final String categoryId) {
        // The category list and the video list for a category use separate paths.
        String url = this.getUrl() + "video_category_list/" + categoryId;
        CachedJsonObjectRequest req = new CachedJsonObjectRequest(Request.Method.GET, url, source, null,
                new GenericResponseListener<>(callback, VideoCategoryListModel.class), defaultErrorListener);
        this.post(req);
        return req;
    }

    @Override
    public Request getVideoCategory(RequestSource source, final Callback<VideoCategoryModel> callback, String categoryId) {
        String url = this.getUrl() + "video_list/" + categoryId;
        CachedJsonObjectRequest req = new CachedJsonObjectRequest(Request.Method.GET, url, source, null,
                new GenericResponseListener<>(callback, VideoCategoryModel.class), defaultErrorListener);
        this.post(req);
        return req;
    }

    @Override
    public Request getClosingsAlerts(RequestSource source, final Callback<ClosingsAlertsModel> callback) {
        // Unlike the count methods, this endpoint returns the full closings and alerts content.
        String url = this.getUrl() + "closings_alerts/";
        CachedJsonObjectRequest req = new CachedJsonObjectRequest(Request.Method.GET, url, source, null,
                new GenericResponseListener<>(callback, ClosingsAlertsModel.class), defaultErrorListener);
        this.post(req);
        return req;
    }

    @Override
    public Request getGeolocations(RequestSource source, final Callback<GeolocationList> callback) {
        // The location list is parsed as GeolocationList.
        String url = this.getUrl() + "locations/";
        CachedJsonObjectRequest req = new CachedJsonObjectRequest(Request.Method.GET, url, source, null,
                new GenericResponseListener<>(callback, GeolocationList.class), defaultErrorListener);
        this.post(req);
        return req;
    }

    /**
     * Blocks the calling thread, so it is only called from worker threads. The caller owns the
     * returned stream and must close it.
     */
    private InputStream getUrlStream(String urlString) throws IOException {
        URL url = new URL(urlString);
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        // Connecting times out after 15 seconds, and a stalled read fails after 10 seconds. Both
        // surface as IOException to the caller.
        conn.setReadTimeout(10000 /* milliseconds */);
        conn.setConnectTimeout(15000 /* milliseconds */);
        conn.setRequestMethod("GET");
        conn.setDoInput(true);
        // Starts the query
        conn.connect();
        // For an error status, HttpURLConnection throws an IOException here instead of returning a
        // stream.
        return conn.getInputStream();
    }

    /**
     * Every Volley request in this class, including those queued from worker threads and the sync
     * task, goes through this overridable method.
     */
    protected void post(Request req) {
        LinMediaApplication.postVolley(req);
    }

    @Override
    public String getInteractiveRadarUrl() {
        // The path is appended with a leading slash, unlike the other endpoints.
        return this.getUrl() + "/radarint";
    }

    // Return our current selection or the default location.
    private String getWsiWeatherLocation() {
        // Each mode only overrides the default when its own value is available. Otherwise the
        // default zip from the navigation reply is used.
        final WeatherMode weatherMode = User.getWeatherMode();

        // Default to the default location from the wsi response.
        String defaultResponse = User.getZipCode();

        switch (weatherMode) {
            case GPS:
                final Location location = LinMediaApplication.getGpsLocation();
                if (location != null) {
                    // GPS mode gives "lat/lon" from the last fix; for example, 40.5 and -74.2 give
                    // "40.5/-74.2". With no fix, the default zip is kept.
                    defaultResponse = location.getLatitude() + "/" + location.getLongitude();
                }
                break;
            case ZIP:
                final String zip = User.getWeatherZip();
                // ZIP mode uses the user's own zip when one is set.
                if (zip != null) {
                    defaultResponse = zip;
                }
                break;
            // Any other mode keeps the default zip.
            default:
                break;
        }
        return defaultResponse;
    }

    // Periodically refreshes the cached navigation.
    private class NavSyncCallback implements Runnable {
        /**
         * This is the same lock object as the outer lock, so the refresh excludes the cache check
         * in getPrimaryNavigation.
         */
        private final Object lock;
        private String url;
        /**
         * A request source of its own: clearRequests does nothing and the tag is null, so the
         * periodic request is not grouped under any caller's tag.
         */
        private RequestSource source = new RequestSource() {

            @Override
            public void clearRequests() {
            }

            @Override
            public String getVolleyTag() {
                return null;
            }
        };

        public NavSyncCallback(Object lock, String url) {
            this.lock = lock;
            this.url = url;
        }

        @Override
        public void run() {
            Callback<NavigationFlatModel> basicCallback = new Callback<NavigationFlatModel>() {

                @Override
                public void run(NavigationFlatModel data) {
                    // Under the lock, the extra menu items are added before the model is stored,
                    // so readers never see a cached model without About and Settings.
                    synchronized (lock) {
                        addItemsToNavigation(data);
                        cachedNavigation = data;
                    }
                }
            };

            // Uses the default error listener. A failed refresh leaves the previous cached model
            // in place.
            CachedJsonObjectRequest req = new CachedJsonObjectRequest(Request.Method.GET, url, source, null,
                    new GenericResponseListener<>(basicCallback, NavigationFlatModel.class), defaultErrorListener);
            post(req);
        }
    }
}
