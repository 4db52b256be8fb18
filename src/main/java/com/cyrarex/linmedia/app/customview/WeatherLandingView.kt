/*
 * Weather landing screen that a presenter fills through WeatherInterface calls. Each load call is
 * routed to a private handler that looks up child views in the inflated layout and writes text,
 * images, video or web content into them. The radar and "see more" taps call lambdas the presenter
 * stores through the set*TouchEvent methods. An attachment flag, kept by the attach and detach
 * overrides, stops current conditions and UV updates while the view is off the window. A global
 * layout listener scrolls the content to the bottom when the height gap between the root view and
 * this view grows past its first recorded gap.
 */
package com.cyrarex.linmedia.app.customview

import android.content.Context
import android.graphics.Typeface
import android.net.Uri
import android.text.SpannableString
import android.text.TextUtils
import android.text.style.StyleSpan
import android.util.AttributeSet
import android.util.Log
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.ScrollView
import android.widget.TextView
import android.widget.VideoView

import com.android.volley.toolbox.NetworkImageView
import com.cyrarex.linmedia.app.LinMediaApplication
import com.cyrarex.linmedia.app.R
import com.cyrarex.linmedia.app.ads.AdBuilder
import com.cyrarex.linmedia.app.ads.AdHelper
import com.cyrarex.linmedia.app.event.DisplayErrorEvent
import com.cyrarex.linmedia.app.model.FullConditions
import com.cyrarex.linmedia.app.model.NavigationFlatModel
import com.cyrarex.linmedia.app.model.storyblog.ArticleInterface
import com.cyrarex.linmedia.app.model.weather.ForecastModel
import com.cyrarex.linmedia.app.model.weather.HourlyForecastModel
import com.cyrarex.linmedia.app.net.ApiAccess
import com.cyrarex.linmedia.app.net.ImageCache
import com.cyrarex.linmedia.app.presenter.WeatherInterface
import com.cyrarex.linmedia.app.util.OnMainThread
import com.cyrarex.linmedia.app.utils.Utilities
import com.cyrarex.linmedia.app.views.WeatherBarView

class WeatherLandingView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr), WeatherInterface {

    private val TAG = WeatherLandingView::class.java.canonicalName
    private val DEGREE = "°"

    /**
     * Read through the isAttachedToWindow override, so the current-conditions and UV updates use
     * this flag rather than the framework's own state.
     */
    private var isAttached = false

    /**
     * Both callbacks are no-ops until the presenter sets them. The listeners read these fields at
     * tap time, so setting them after setupWeatherLanding still takes effect.
     */
    private var radarTouchEvent: () -> Unit = {}
    private var moreTouchEvent: () -> Unit = {}

    init {
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        // With attachToRoot true, inflate returns this view, so the lookup searches the inflated
        // hierarchy. The nullable cast yields null when the layout has no scrollview.
        val scrollView = inflater.inflate(R.layout.view_weather_landing, this, true)
                .findViewById<View>(R.id.scrollview) as ScrollView?
        var baseChange = 0

        // The listener is never removed, and baseChange lives on in the closure across callbacks.
        viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                // Example: a root of 1920 px and this view at 1500 px gives 420. The first gap
                // over 100 becomes the baseline; a later gap of 700 is larger and triggers the
                // scroll. Gaps of 100 or less are ignored.
                val heightDiff = rootView.height - height
                // the first large difference is taken as the baseline; a larger one scrolls to the bottom
                if (heightDiff > 100) {
                    if (baseChange <= 0) {
                        baseChange = heightDiff
                    } else if (heightDiff > baseChange) {
                        OnMainThread.invoke { scrollView?.fullScroll(View.FOCUS_DOWN) }
                    }
                }
            }
        })
    }

    public override fun onFinishInflate() {
        super.onFinishInflate()
    }

    /**
     * With numDays 5 this gives "Unable to get 5-day forecast, please try again later". It is
     * shown only when the daily list is null.
     */
    private fun buildFailedToLoadMessage(numDays:Int) : String {
        return "Unable to get $numDays-day forecast, please try again later"
    }

    /**
     * Places two ads that share categoryId, the "forecast" page type and a plain-http content URL
     * ending in /category/weather/: a tiny corner ad and a block-sized landing ad.
     */
    override fun loadAds(categoryId: String, domainName: String) {
        val contentUrl = "http://" + domainName + "/category/weather/"
        AdHelper.createCategoryTiny(this.findViewById<ViewGroup>(R.id.corner_ad_holder),
                categoryId,
                "forecast",
                AdHelper.ViewType.NONE,
                contentUrl
        )

        // The hard cast throws if ad_container is missing or is not a FrameLayout.
        AdHelper.init(this.findViewById<View>(R.id.ad_container) as FrameLayout)
                .setPosition("lin-river-first")
                .setPageType("forecast")
                .setViewType(AdHelper.ViewType.LANDING)
                .setCategoryId(categoryId)
                .setSize(AdBuilder.SIZE_BLOCK)
                .setContentUrl(contentUrl)
                .create()
    }

    override fun setupButtons(data: NavigationFlatModel) {

    }

    /**
     * If the daily bar is not in the layout, the data is dropped silently.
     */
    private fun onDailyForecastData(data:List<ForecastModel>, days:Int) {
        val dailyWeather= this.findViewById<WeatherBarView>(R.id.weather_landing_daily)
        dailyWeather?.loadDailyDataFromList(data, days)
    }

    /**
     * A null list changes nothing. The hourly bar is filled even while the view is detached; only
     * the UV update waits for attachment.
     */
    private fun onHourlyForecastData(data: List<HourlyForecastModel>?) {
        if (data != null) {
            findViewById<WeatherBarView>(R.id.weather_landing_hourly_bar)?.loadHourlyDataFromList(data)

            // The first entry is the current one; an empty list has no UV to show.
            val currentWeatherEntry = data.firstOrNull() ?: return

            if (isAttachedToWindow()) {
                // With uvIndex 5 and uvDesc "Moderate" the UV text reads "5 Moderate".
                findViewById<WeatherConditionsView>(R.id.weather_conditions)?.setUv("${currentWeatherEntry.uvIndex} ${currentWeatherEntry.uvDesc}")
            }
        }
    }

    private fun setBeginningBold(string: String, endIndex: Int): SpannableString {
        val boldString = SpannableString(string)
        boldString.setSpan(StyleSpan(Typeface.BOLD), 0, endIndex, 0)
        return boldString
    }

    /**
     * Does nothing while the view is detached. With null data it posts an error event to the
     * application and leaves the current values on screen.
     */
    private fun onCurrentWeatherPulled(data: FullConditions?) {
      if (context != null && isAttachedToWindow()) {
        if(data == null){
          LinMediaApplication.postEvent(DisplayErrorEvent(R.string.network_error, R.string.weather_loading_error))
        }else{
          // These casts throw if a view is missing from the layout, unlike the nullable lookups
          // used elsewhere.
          val feelsLikeText = findViewById<View>(R.id.current_feels_temperature) as TextView
          val sunriseText = findViewById<View>(R.id.sunrise) as TextView
          val sunsetText = findViewById<View>(R.id.sunset) as TextView
          val largeTempText = findViewById<View>(R.id.current_temperature) as TextView
          val currentFeelsText = findViewById<View>(R.id.current_feels_temperature) as TextView
          val icon = findViewById<View>(R.id.current_conditions_icon) as NetworkImageView
          val conditionDescription = findViewById<View>(R.id.current_conditions_description) as TextView

          context.getString(R.string.weather_feels_like)
          currentFeelsText.setText(data.condition)
          feelsLikeText.setText("Feels like ${data.feels}$DEGREE")
          largeTempText.setText("${data.temp}$DEGREE")

          // The icon URL is built from the condition's icon code and loaded through the shared
          // default image loader.
          icon.setImageUrl(ApiAccess.getWeatherIconUrl(data.iconCode), ImageCache.getDefaultImageLoader())

          val currentConditions = findViewById<WeatherConditionsView>(R.id.weather_conditions)

          val dailyHighText = findViewById<View>(R.id.forecast_high) as TextView
          val dailyLowText = findViewById<View>(R.id.forecast_low) as TextView

          val currentWindText = findViewById<View>(R.id.current_wind) as TextView
          val currentHumidityText = findViewById<View>(R.id.current_humidity) as TextView
          val localConditions = data

          // The conditions panel is optional. Wind combines direction and speed, so "NW" and 12
          // give "NW 12 mph".
          if (currentConditions != null) {
            val windData = "${localConditions.windDirection} ${localConditions.windSpeed} mph"
            currentConditions.setDewpoint("${localConditions.dewPoint}$DEGREE")
            currentConditions.setPressure(localConditions.pressure)
            currentConditions.setWeatherVisibility("${localConditions.visibility} miles")
            currentConditions.setWind(windData)
            currentConditions.setHumidity("${localConditions.humidity}%")
          }
          if (localConditions != null) {

            // A dailyHigh of 78 shows as "78°".
            dailyHighText.setText("${localConditions.dailyHigh}$DEGREE")
            dailyLowText.setText("${localConditions.dailyLow}$DEGREE")

            conditionDescription.setText(localConditions.skyText)
          }

          fun setSunString(sunTime: String, textView: TextView) {
            textView.text = sunTime
          }

          context.getString(R.string.weather_sunrise)
          val sunriseText_text = data.sunrise
          // TextUtils.isEmpty is true for both null and "". An empty sunrise or sunset is logged
          // and leaves that view's previous text.
          if (!TextUtils.isEmpty(sunriseText_text)) {
            setSunString(sunriseText_text, sunriseText)
          } else {
            Log.e(TAG, "Empty sunrise from WeatherModel")
          }
          context.getString(R.string.weather_sunset)
          val sunsetText_text = data.sunset
          if (!TextUtils.isEmpty(sunsetText_text)) {
            setSunString(sunsetText_text, sunsetText)
          } else {
            Log.e(TAG, "Empty sunset from WeatherModel")
          }
        }
      }
    }

    /**
     * Changes the existing layout params in place and assigns them back so the view lays out
     * again. The view must already have layout params, as views inflated into a parent do.
     */
    private fun View.resize(width: Int, height: Int) {
        val layoutParams = this.layoutParams
        layoutParams.width = width
        layoutParams.height = height
        this.layoutParams = layoutParams
    }

    /**
     * An article with a null or empty story body sets up nothing, not even the radar web view.
     */
    private fun setupWeatherLanding(data: ArticleInterface) {
        val story = data.story

        if (story.isNullOrEmpty()) {
            return
        }

        val dm = context.resources.displayMetrics
        val height = dm.heightPixels

        val imageContainer = findViewById<View>(R.id.story_image_container) as RelativeLayout

        // The width is the parent's width at call time. Media height is 0.5625 of it, so 1080 px
        // becomes (1080 × 0.5625 = 607.5) 607 px.
        val width = (imageContainer.parent as View).width

        val videoView = findViewById<VideoView>(R.id.weather_landing_radar_video)
        val playButton = findViewById<ImageView>(R.id.weather_landing_play_button)
        val radarImageView = findViewById<NetworkImageView>(R.id.weather_landing_radar_image)
        val radarWebview = findViewById<WebView>(R.id.radar_webview)
        val storyDesc = findViewById<TextView>(R.id.weather_landing_web)
        val storyHeadline = findViewById<TextView>(R.id.weather_headline)

        // size the story media at a 16:9 ratio of the available width
        imageContainer.resize(width, (width * 0.5625f).toInt())
        videoView?.resize(width, (width * 0.5625f).toInt())
        radarImageView?.resize(width, (width * 0.5625f).toInt())

        radarImageView?.requestLayout()
        videoView?.requestLayout()
        val seeMore = findViewById<View>(R.id.weather_landing_see_more)
        seeMore?.setOnClickListener { moreTouchEvent() }

        val imageString = data.image.url
        val videoImageString = data.videoThumbnail
        // A non-null thumbnail wins over the article image. An empty thumbnail is still chosen,
        // fails the isEmpty check and falls through to the video branch.
        val usedImage = videoImageString ?: imageString

        if (!TextUtils.isEmpty(usedImage)) {
            val imageLoader = ImageCache.getDefaultImageLoader()
            radarImageView?.setImageUrl(usedImage, imageLoader)
        } else if (!TextUtils.isEmpty(data.video)) {
            radarImageView?.visibility = View.GONE
            videoView?.visibility = View.VISIBLE
            val uri = Uri.parse(data.video)
            videoView?.setVideoURI(uri)
            //for the thumbnail
            videoView?.seekTo(1)
        }

        // If highVideo is null or empty, tapping play does nothing. Otherwise Utilities.openVideo
        // gets the video, the title and the article link.
        playButton?.setOnClickListener {
            if (data.highVideo.isNullOrEmpty().not()) {
                val articleUrl = data.link
                Utilities.openVideo(context, data.highVideo, data.title, articleUrl)
            }
        }

        storyDesc?.text = data.storyAbstract
        storyHeadline?.text = data.title

        // Setting any WebViewClient makes links load inside this WebView instead of being handed
        // to an external browser.
        radarWebview?.webViewClient = object : WebViewClient() {}

        radarWebview?.settings?.javaScriptEnabled = true

        radarWebview?.loadUrl(ApiAccess.getInteractiveRadarUrl())
        // A tap on the radar preview opens the interactive radar the presenter set up.
        radarWebview?.setOnTouchListener { _, event ->
            if (event.action == MotionEvent.ACTION_UP) radarTouchEvent()
            // Returning true consumes every touch, so the WebView gets no scroll or zoom gestures.
            // Only ACTION_UP fires the radar callback.
            true
        }
    }

    override fun setMoreTouchEvent(action: () -> Unit) {
        moreTouchEvent = action
    }

    override fun setRadarTouchEvent(action: () -> Unit) {
        radarTouchEvent = action
    }

    override fun loadCurrentConditions(weatherModel: FullConditions?) {
        onCurrentWeatherPulled(weatherModel)
    }

    /**
     * A null list hides the daily bar and shows a failure message for the requested day count. The
     * forecast-days label is set in both cases.
     */
    override fun loadDailyConditions(dailyForecasts: List<ForecastModel>?, days: Int) {
        if (dailyForecasts != null) {
            onDailyForecastData(dailyForecasts, days)
        } else {
            findViewById<View>(R.id.weather_landing_daily).visibility = View.GONE
            findViewById<View>(R.id.failed_loading_weather)?.visibility = View.VISIBLE
            findViewById<TextView>(R.id.failed_loading_message)?.text = buildFailedToLoadMessage(days)
        }
        val forecastDays = findViewById<TextView>(R.id.weather_forecast_days)
        forecastDays?.text = context.getString(R.string.forecast_days, days)
    }

    override fun loadHourlyConditions(hourlyForecasts: List<HourlyForecastModel>?) {
        onHourlyForecastData(hourlyForecasts)
    }

    /**
     * A null story leaves the landing section as it is.
     */
    override fun loadWeatherStory(story: ArticleInterface?) {
        if (story != null) {
            setupWeatherLanding(story)
        }
    }

    public override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // The flag is set after super on attach and cleared before super on detach, so updates are
        // accepted only between those two points.
        isAttached = true
    }

    public override fun onDetachedFromWindow() {
        isAttached = false
        super.onDetachedFromWindow()
    }

    /**
     * Returns the view's own flag instead of the framework's attachment state.
     */
    override fun isAttachedToWindow(): Boolean {
        return isAttached
    }
}
