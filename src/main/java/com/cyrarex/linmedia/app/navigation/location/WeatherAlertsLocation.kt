/*
 * Describes a navigation target that builds the weather alerts fragment through its factory and
 * shows the weather icon.
 */
package com.cyrarex.linmedia.app.navigation.location

import android.content.Context

import com.cyrarex.linmedia.app.R
import com.cyrarex.linmedia.app.fragment.WeatherAlertsFragment
import com.cyrarex.linmedia.app.navigation.FragmentLocation

open class WeatherAlertsLocation : FragmentLocation<WeatherAlertsFragment>() {
        override fun getFragment(context: Context) = WeatherAlertsFragment.newInstance()

        override fun getIconId(): Int = R.drawable.icon_weather
}
