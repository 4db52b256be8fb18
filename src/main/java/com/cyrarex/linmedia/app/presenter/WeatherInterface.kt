package com.cyrarex.linmedia.app.presenter

import com.cyrarex.linmedia.app.model.FullConditions
import com.cyrarex.linmedia.app.model.NavigationFlatModel
import com.cyrarex.linmedia.app.model.storyblog.ArticleInterface
import com.cyrarex.linmedia.app.model.weather.ForecastModel
import com.cyrarex.linmedia.app.model.weather.HourlyForecastModel

/**
 * Interface used by WeatherPresenter to give data to the display
 */
interface WeatherInterface {

    /**
     * Provides the top buttons for the weather page
     */
    fun setupButtons(navigationFlatModel: NavigationFlatModel)

    /**
     * Provides the story for this page
     */
    fun loadWeatherStory(story: ArticleInterface?)

    /**
     * Provides current conditions data
     */
    fun loadCurrentConditions(fullConditions: FullConditions?)

    /**
     * Provides hourly forecasts
     */
    fun loadHourlyConditions(hourlyForecasts: List<HourlyForecastModel>?)

    /**
     * Provides daily forecasts as well as the index of the current day in the daily list
     */
    fun loadDailyConditions(dayForecasts: List<ForecastModel>?, currentDayIndex: Int)

    /**
     * Provides ad targeting data
     */
    fun loadAds(adUnit: String, adTargeting: String)

    /**
     * Sets the listener to be run when the "More" button is clicked
     */
    fun setMoreTouchEvent(touchEventListener: () -> Unit)

    /**
     * Sets the listener to be run when the user clicks the radar
     */
    fun setRadarTouchEvent(touchEventListener: () -> Unit)
}
