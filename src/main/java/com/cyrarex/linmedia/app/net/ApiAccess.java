/*
 * Gives the rest of the app one static entry point for backend calls: every public method forwards
 * to a single FullApi held in a static field and returns what it returns. The instance is created
 * as an Api on first use by getInstance, unless setApi has already stored another one. setApi can
 * also swap it at any later time, so every call after the swap reaches the new object. Request
 * methods take a RequestSource and a Callback that receives the parsed model, and hand back the
 * Volley Request; the String methods return their value directly.
 */
package com.cyrarex.linmedia.app.net;

import com.android.volley.Request;
import com.android.volley.Response;
import com.google.gson.JsonObject;
import com.cyrarex.linmedia.app.model.BreakingNewsModel;
import com.cyrarex.linmedia.app.model.ClosingCountModel;
import com.cyrarex.linmedia.app.model.ClosingsAlertsModel;
import com.cyrarex.linmedia.app.model.EventCountModel;
import com.cyrarex.linmedia.app.model.FooterNavigationBarModel;
import com.cyrarex.linmedia.app.model.FullConditions;
import com.cyrarex.linmedia.app.model.GalleryModel;
import com.cyrarex.linmedia.app.model.GeolocationList;
import com.cyrarex.linmedia.app.model.HeadlinesModel;
import com.cyrarex.linmedia.app.model.NavigationFlatModel;
import com.cyrarex.linmedia.app.model.storyblog.ArticleInterface;
import com.cyrarex.linmedia.app.model.storyblog.BaseStoryModel;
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

import java.util.List;

import org.jetbrains.annotations.NotNull;

public class ApiAccess {

    /**
     * Null until the first call to getInstance or setApi. It is shared by every static method, so
     * replacing it changes the target of all later calls.
     */
    private static FullApi api = null;

    /**
     * Creates the default Api lazily with a null check, then checks again inside the class lock so
     * two threads racing on the first call do not both construct one. Once the field is set, calls
     * return without taking the lock.
     */
    private static FullApi getInstance() {
        if (api == null) {
            synchronized (ApiAccess.class) {
                if (api == null) {
                    api = new Api();
                }
            }
        }
        return api;
    }

    /**
     * Stores the given FullApi without locking. If this runs before any other method, getInstance
     * never creates the default Api.
     */
    public static void setApi(@NotNull FullApi mockApi) {
        api = mockApi;
    }

    public static String getStoreUrl() {
        return getInstance().getStoreUrl();
    }

    public static void clearCacheIfOnline(Request request) {
        getInstance().clearCacheIfOnline(request);
    }

    public static String getWeatherIconUrl(String iconString) {
        return getInstance().getWeatherIconUrl(iconString);
    }

    /**
     * Unlike most request methods this one takes no RequestSource, and defaultZip is passed
     * through unchanged.
     */
    public static Request getLocalWeather(Callback<CurrentConditionsModel> callback, String defaultZip) {
        return getInstance().getLocalWeather(callback, defaultZip);
    }

    /**
     * Most request methods take the RequestSource first and return the Request that the FullApi
     * builds, which callers can keep in order to cancel it.
     */
    public static Request getWeatherAlertCount(RequestSource source, Callback<WeatherAlertCountModel> callback) {
        return getInstance().getWeatherAlertCount(source, callback);
    }

    public static Request getClosingCount(RequestSource source, Callback<ClosingCountModel> callback) {
        return getInstance().getClosingCount(source, callback);
    }

    public static Request getEventCount(RequestSource source, Callback<EventCountModel> callback) {
        return getInstance().getEventCount(source, callback);
    }

    public static Request getFooterNavigationBarSpecs(RequestSource source, Callback<FooterNavigationBarModel> callback) {
        return getInstance().getFooterNavigationBarSpecs(source, callback);
    }

    public static Request getCategoryName(RequestSource source, String categoryId, Callback<String> callback) {
        return getInstance().getCategoryName(source, categoryId, callback);
    }

    /**
     * The two getHeadlines overloads take their arguments in different orders: this one puts the
     * callback before categoryId and supplies no error listener, while the next also accepts a
     * Response.ErrorListener.
     */
    public static Request getHeadlines(RequestSource source, Callback<HeadlinesModel> callback, int categoryId) {
        return getInstance().getHeadlines(source, callback, categoryId);
    }

    public static Request getHeadlines(RequestSource source, int categoryId,
                                       Callback<HeadlinesModel> callback,
                                       Response.ErrorListener errorCallback) {
        return getInstance().getHeadlines(source, categoryId, callback, errorCallback);
    }

    public static Request getArticleDetail(RequestSource source, String category, String uid, Callback<ArticleInterface> callback) {
        return getInstance().getArticleDetail(source, category, uid, callback);
    }

    public static Request getBlogEntries(RequestSource source, String category, Callback<BlogResponseModel> callback) {
        return getInstance().getBlogEntries(source, category, callback);
    }

    public static Request getEmailDetails(RequestSource source, Callback<JsonObject> callback) {
        return getInstance().getEmailDetails(source, callback);
    }

    /**
     * Passes a null ErrorListener, so error handling depends on what the five-argument
     * getStoryDetail does with null.
     */
    public static Request getStoryDetail(RequestSource source, String category, String uid, Callback<BaseStoryModel> callback) {
        return getInstance().getStoryDetail(source, category, uid, callback, null);
    }

    public static Request getStoryDetail(RequestSource source, String category, String uid, Callback<BaseStoryModel> callback, Response.ErrorListener errorListener) {
        return getInstance().getStoryDetail(source, category, uid, callback, errorListener);
    }

    public static Request getForecastStoryDetail(RequestSource source, String uid, Callback<BaseStoryModel> callback) {
        return getInstance().getForecastStoryDetail(source, uid, callback);
    }

    /**
     * Like the forecast calls below, this takes no RequestSource, so no source is handed on for
     * tagging.
     */
    public static Request getMissingConditions(Callback<FullConditions> callback) {
        return getInstance().getMissingConditions(callback);
    }

    /**
     * len is forwarded unchanged to the FullApi implementation, as it is for the hourly forecast.
     */
    public static Request getDailyForecast(Callback<List<ForecastModel>> callback, int len) {
        return getInstance().getDailyForecast(callback, len);
    }

    public static Request getHourlyForecast(Callback<List<HourlyForecastModel>> callback, int len) {
        return getInstance().getHourlyForecast(callback, len);
    }

    public static Request getWeatherLanding(RequestSource source, Callback<SingleStoryModel> callback, String categoryId) {
        return getInstance().getWeatherLanding(source, callback, categoryId);
    }

    public static Request getSunTimes(RequestSource source, Callback<SunTimeModel> callback) {
        return getInstance().getSunTimes(source, callback);
    }

    /**
     * These lookups return a String synchronously rather than a Request, so they run entirely on
     * the caller's thread.
     */
    public static String getAdZoneFromCategoryId(String category) {
        return getInstance().getAdZoneFromCategoryId(category);
    }

    public static String getCategoryNameFromCategoryId(String category) {
        return getInstance().getCategoryNameFromCategoryId(category);
    }

    public static String getReportitId() {
        return getInstance().getReportitId();
    }

    public static Request getPrimaryNavigation(RequestSource source, Callback<NavigationFlatModel> callback) {
        return getInstance().getPrimaryNavigation(source, callback);
    }

    public static Request getPrimaryNavigation(RequestSource source, Callback<NavigationFlatModel> callback, Response.ErrorListener callbackErrorListener) {
        return getInstance().getPrimaryNavigation(source, callback, callbackErrorListener);
    }

    /**
     * Uses the four-argument form with true as the last argument. The two overloads above never
     * pass that flag; they call the two- and three-argument forms instead.
     */
    public static Request getPrimaryNavigationWithoutCache(RequestSource source, Callback<NavigationFlatModel> callback, Response.ErrorListener callbackErrorListener) {
        return getInstance().getPrimaryNavigation(source, callback, callbackErrorListener, true);
    }

    public static Request getLivestreamRTSP(RequestSource source, String account, String event, Callback<StreamViewInfoModel> callback) {
        return getInstance().getLivestreamRTSP(source, account, event, callback);
    }

    public static Request getStreamInfo(RequestSource source, String id, Callback<StreamModel> callback) {
        return getInstance().getStreamInfo(source, id, callback);
    }

    public static Request getGallery(RequestSource source, Callback<GalleryModel> callback, String id) {
        return getInstance().getGallery(source, callback, id);
    }

    public static Request getBreaking(
            RequestSource source,
            Callback<BreakingNewsModel> callback) {
        return getInstance().getBreaking(source, callback);
    }

    public static Request getVideoCategoryList(RequestSource source, Callback<VideoCategoryListModel> callback, String path) {
        return getInstance().getVideoCategoryList(source, callback, path);
    }

    public static Request getVideoCategory(RequestSource source, Callback<VideoCategoryModel> callback, String path) {
        return getInstance().getVideoCategory(source, callback, path);
    }

    public static Request getClosingsAlerts(RequestSource source, Callback<ClosingsAlertsModel> callback) {
        return getInstance().getClosingsAlerts(source, callback);
    }

    public static Request getGeolocations(RequestSource source, Callback<GeolocationList> callback) {
        return getInstance().getGeolocations(source, callback);
    }

    public static String getInteractiveRadarUrl() {
        return getInstance().getInteractiveRadarUrl();
    }

    /**
     * Each call goes through getInstance, so the value reflects any instance installed by setApi.
     */
    public static String getUrl() {
        return getInstance().getUrl();
    }
}
