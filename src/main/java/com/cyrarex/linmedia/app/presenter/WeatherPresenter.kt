/*
 * Drives a weather screen by fetching data and pushing it into the display set through setDisplay.
 * Each initializeCurrentDisplay call makes sure one SyncManager registration exists whose Runnable
 * reruns the method, then, if a display is set, starts four requests whose callbacks fill it. The
 * navigation response decides whether current conditions, the weather story, radar and more-story
 * touch handlers, ads and buttons are set up. Daily and hourly forecasts load independently of it.
 */
package com.cyrarex.linmedia.app.presenter

import android.text.TextUtils
import android.util.Log
import com.cyrarex.linmedia.app.LinMediaApplication
import com.cyrarex.linmedia.app.R
import com.cyrarex.linmedia.app.model.FullConditions
import com.cyrarex.linmedia.app.model.weather.ForecastModel
import com.cyrarex.linmedia.app.model.weather.HourlyForecastModel
import com.cyrarex.linmedia.app.navigation.Screen
import com.cyrarex.linmedia.app.net.ApiAccess
import com.cyrarex.linmedia.app.net.Callback
import com.cyrarex.linmedia.app.net.KotlinRequestSource
import com.cyrarex.linmedia.app.net.RequestSource
import com.cyrarex.linmedia.app.net.SyncHandle
import com.cyrarex.linmedia.app.net.SyncManager
import java.util.concurrent.TimeUnit

class WeatherPresenter : RequestSource by KotlinRequestSource(WeatherPresenter::class.java), Presenter<WeatherInterface> {
    internal val TAG = WeatherPresenter::class.java.canonicalName

    /**
     * Stays null until setDisplay runs; initializeCurrentDisplay copies it once, so every callback
     * from one run targets the same display.
     */
    private var weatherDisplay: WeatherInterface? = null

    override fun setDisplay(display: WeatherInterface) {
        weatherDisplay = display
    }

    private var syncHandle: SyncHandle? = null
    override fun initializeCurrentDisplay() {
        val display = weatherDisplay

        // Set up the syncHandle if we haven't already.
        if (syncHandle == null) {
            // Double-checked: the unlocked test skips locking once registered, and the locked
            // retest stops two threads from both registering.
            synchronized (this) {
                if (syncHandle == null) {
                    // 30 minutes is passed as 1800 seconds; the Runnable reruns this whole method.
                    syncHandle = SyncManager.registerNew(TimeUnit.MINUTES.toSeconds(30), Runnable {
                        initializeCurrentDisplay()
                    })
                }
            }
        }

        if (display != null) {
            val ma = LinMediaApplication.getInstance()

            val forecastDaysString = ma.getString(R.string.base_pmc_days)

            // An empty resource falls back to 7 days; non-numeric text makes parseInt throw.
            val forecastDays = if (!TextUtils.isEmpty(forecastDaysString)) Integer.parseInt(forecastDaysString) else 7

            // The presenter passes itself as the RequestSource, which it gets by delegating to
            // KotlinRequestSource.
            ApiAccess.getPrimaryNavigation(this, Callback { data ->
                if (data?.weatherLandingCategory != null && data.station != null) {
                    data.station.defaultZip
                    ApiAccess.getMissingConditions(Callback<FullConditions> { display.loadCurrentConditions(it) })

                    // load weather article for category
                    val categoryId = data.weatherLandingCategory.categoryId
                    // The touch handler navigates only when the loaded story has a guid.
                    ApiAccess.getWeatherLanding(this, Callback { display.loadWeatherStory(it); display.setMoreTouchEvent { it?.guid?.let { guid ->
                        LinMediaApplication.navigateTo(Screen.LONE_STORY(categoryId, guid, true, R.drawable.category_weather_icn))
                    } } }, categoryId)
                    // load weather map landing page
                    val categoryName = data.weatherLandingCategory.categoryName
                    display.setRadarTouchEvent { LinMediaApplication.navigateTo(Screen.RADAR(categoryId, categoryName)) }

                    display.loadAds(categoryId, data.station.domain)
                    display.setupButtons(data)
                } else {
                    Log.e(TAG, "Null data or station in getPrimaryNavigation() callback")
                }
            })

            // load daily forecasts
            ApiAccess.getDailyForecast(Callback<List<ForecastModel>> { display.loadDailyConditions(it, forecastDays) }, 10) // TODO: extract 10

            // load hourly forecasts
            ApiAccess.getHourlyForecast(Callback<List<HourlyForecastModel>> { display.loadHourlyConditions(it) }, 24) // TODO: extract 24
        }
    }
}
