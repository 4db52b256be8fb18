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

/**
 *
 * This contains all of the functions that interact with the Lin API
 */
public interface FullApi {

    /**
     *
     * @return a JsonObject with the email details
     */
    Request getEmailDetails(RequestSource source, Callback<JsonObject> cb);

    /**
     *
     * @return a list of geolocations
     */
    Request getGeolocations(RequestSource source, Callback<GeolocationList> cb);

    /**
     *
     * @return the number of closing alerts
     */
    Request getClosingCount(RequestSource source, Callback<ClosingCountModel> cb);

    /**
     *
     * @return the list of closing alerts
     */
    Request getClosingsAlerts(RequestSource source, Callback<ClosingsAlertsModel> cb);

    /**
     *
     * @return the event count
     */
    Request getEventCount(RequestSource source, Callback<EventCountModel> cb);

    /**
     *
     * @return a fully populated primary navigation configuration
     */
    Request getPrimaryNavigation(RequestSource source, Callback<NavigationFlatModel> cb);

    /**
     *
     * @return a fully populated primary navigation configuration
     */
    Request getPrimaryNavigation(RequestSource source, Callback<NavigationFlatModel> cb, Response.ErrorListener errorCb);

    /**
     *
     * @return a fully populated primary navigation configuration
     */
    Request getPrimaryNavigation(RequestSource source, Callback<NavigationFlatModel> cb, Response.ErrorListener errorCb,
                                 boolean requireOnline);

    /**
     * Gets the list of headlines
     *
     * @param source the source that predicates the request
     * @param cb the callback
     * @param page the page of headlines to load
     * @return the request
     */
    Request getHeadlines(RequestSource source, Callback<HeadlinesModel> cb, int page);

    /**
     * Gets the list of headlines
     *
     * @param source the source that predicates the request
     * @param page the page of headlines to load
     * @param cb the callback
     * @param errorCb the error callback
     * @return the request
     */
    Request getHeadlines(RequestSource source, int page, Callback<HeadlinesModel> cb, Response.ErrorListener errorCb);

    /**
     *
     * @return a fully populated breaking news story
     */
    Request getBreaking(RequestSource source, Callback<BreakingNewsModel> cb);

    /**
     *
     * @return the friendly category name of the provided categoryId
     */
    Request getCategoryName(RequestSource source, String categoryId, Callback<String> cb);

    /**
     *
     * @return the ad zone for the provided categoryId
     */
    String getAdZoneFromCategoryId(String categoryId);

    /**
     *
     * @return the friendly category name of the provided categoryId
     */
    String getCategoryNameFromCategoryId(String categoryId);

    /**
     *
     * @param category the category to source the story from
     * @return a full populated story
     */
    Request getStoryDetail(RequestSource source, String category, String storyId, Callback<BaseStoryModel> cb);

    /**
     *
     * @param category the category to source the story from
     * @return a full populated story
     */
    Request getStoryDetail(RequestSource source, String category, String storyId, Callback<BaseStoryModel> cb, Response.ErrorListener errorListener);

    /**
     *
     * @return a fully populated article
     */
    Request getArticleDetail(RequestSource source, String category, String articleId, Callback<ArticleInterface> cb);

    /**
     *
     * @return a fully populated blog response
     */
    Request getBlogEntries(RequestSource source, String category, Callback<BlogResponseModel> cb);

    /**
     *
     * @return a fully populated video category
     */
    Request getVideoCategory(RequestSource source, Callback<VideoCategoryModel> cb, String category);

    /**
     *
     * @return a fully populated video category list
     */
    Request getVideoCategoryList(RequestSource source, Callback<VideoCategoryListModel> cb, String category);

    /**
     *
     * @return a fully populated stream model defining the provided stream
     */
    Request getStreamInfo(RequestSource source, String streamId, Callback<StreamModel> cb);

    /**
     *
     * @return the view info of the provided stream
     */
    Request getLivestreamRTSP(RequestSource source, String streamId, String secondStreamId, Callback<StreamViewInfoModel> cb);

    /**
     *
     * @return a fully populated gallery story
     */
    Request getGallery(RequestSource source, Callback<GalleryModel> cb, String galleryId);

    /**
     *
     * @return list of hourly forecasts
     */
    Request getHourlyForecast(Callback<List<HourlyForecastModel>> cb, int hours);

    /**
     *
     * @return list of daily forecasts
     */
    Request getDailyForecast(Callback<List<ForecastModel>> cb, int days);

    /**
     *
     * @return a fully populated weather landing story
     */
    Request getWeatherLanding(RequestSource source, Callback<SingleStoryModel> cb, String locationCode);

    /**
     *
     * @return a model of the current conditions at the provided location
     */
    Request getLocalWeather(Callback<CurrentConditionsModel> cb, String locationCode);

    /**
     *
     * @param icon the icon to use at the url
     * @return a url the image of the given icon
     */
    String getWeatherIconUrl(String icon);

    /**
     *
     * @return the number of weather alerts
     */
    Request getWeatherAlertCount(RequestSource source, Callback<WeatherAlertCountModel> cb);

    /**
     *
     * @return the sun times
     */
    Request getSunTimes(RequestSource source, Callback<SunTimeModel> cb);

    /**
     *
     * @return model of forecast story
     */
    Request getForecastStoryDetail(RequestSource source, String location, Callback<BaseStoryModel> cb);

    /**
     *
     * @return full conditions
     */
    Request getMissingConditions(Callback<FullConditions> cb);

    /**
     * @return url of the interactive radar
     */
    String getInteractiveRadarUrl();

    /**
     *
     * @return model containing the specifications for the footer navigation bar
     */
    Request getFooterNavigationBarSpecs(RequestSource source, Callback<FooterNavigationBarModel> cb);

    /**
     * @return the reportit handle
     */
    String getReportitId();

    /**
     * Returns a URL string for the store; unlike most members of this interface it issues no
     * request.
     */
    String getStoreUrl();

    /**
     * Clears the cache of the request if online
     */
    void clearCacheIfOnline(Request r);

    /**
     * @return the current URL of server
     */
    String getUrl();

}
