/*
 * Shows six current-weather readings (wind, humidity, UV index, dew point, pressure and
 * visibility) as text fields inside a FrameLayout. During construction it reads one boolean styled
 * attribute to choose between a wide and a standard layout, inflates that layout into itself, and
 * then caches the six TextViews. After that, the setter methods only write strings into those
 * cached fields.
 */
package com.cyrarex.linmedia.app.customview

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.TextView
import com.cyrarex.linmedia.app.R

class WeatherConditionsView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : FrameLayout(context, attrs, defStyleAttr) {
    var windText: TextView? = null
    var humidText: TextView? = null
    var uvText: TextView? = null
    var dewpointText: TextView? = null
    var pressureText: TextView? = null
    var visibilityText: TextView? = null


    init {
        // The attribute is read and the TypedArray is recycled in the finally block before any
        // inflation, so it is released even if reading throws; an absent attribute yields false.
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.WeatherConditionsView)
        val wideMode: Boolean

        try {
            // First styleable attribute selects the wide layout
            wideMode = typedArray.getBoolean(0, false)
        } finally {
            typedArray.recycle()
        }
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        // Inflating with this view as parent and attachToRoot set to true adds the layout as a
        // child here, so findViewById below searches it.
        if (wideMode) {
            inflater.inflate(R.layout.view_weather_conditions_wide, this, true)
        } else {
            inflater.inflate(R.layout.view_weather_conditions, this, true)
        }

        // Both layouts must define all six ids, because a missing one makes findViewById return
        // null and the cast to TextView then throws during construction.
        windText = findViewById(R.id.current_wind) as TextView
        humidText = findViewById(R.id.current_humidity) as TextView
        uvText = findViewById(R.id.current_uv_index) as TextView
        dewpointText = findViewById(R.id.current_dewpoint) as TextView
        pressureText = findViewById(R.id.current_pressure) as TextView
        visibilityText = findViewById(R.id.current_visibility) as TextView

    }

    fun setWind(windDirectionAndSpeed: String?) {
        windText?.text = windDirectionAndSpeed
    }

    fun setHumidity(humidity: String?) {
        humidText?.text = humidity
    }

    fun setUv(uvIndex: String?) {
        uvText?.text = uvIndex
    }

    fun setWeatherVisibility(visibility: String?) {
        visibilityText?.text = visibility
    }

    fun setPressure(pressure: String?) {
        pressureText?.text = pressure
    }

    fun setDewpoint(dewpoint: String) {
        dewpointText?.text = dewpoint
    }

}
