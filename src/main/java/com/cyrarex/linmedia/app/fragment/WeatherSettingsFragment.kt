/*
 * Shows the stored weather mode and zip code when the view is created, and writes them back in
 * saveContent. The zip field can be edited only while the zip option is checked. The listener is
 * registered before the first check so that this check also sets the field's state. For GPS, the
 * save asks for location permission through a posted event, and either outcome ends in a weather
 * refresh.
 */
package com.cyrarex.linmedia.app.fragment

import android.Manifest
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.RadioGroup
import com.cyrarex.linmedia.app.LinMediaApplication
import com.cyrarex.linmedia.app.R
import com.cyrarex.linmedia.app.User
import com.cyrarex.linmedia.app.event.RequestPermissionEvent
import com.cyrarex.linmedia.app.event.WeatherUpdateEvent
import com.cyrarex.linmedia.app.model.weather.CurrentConditionsModel
import com.cyrarex.linmedia.app.net.ApiAccess
import com.cyrarex.linmedia.app.net.Callback
import com.cyrarex.linmedia.app.settings.WeatherMode
import com.cyrarex.linmedia.app.util.PermissionUtility

/**
 * Settings page for where the weather is for: the station's default location, a zip code, or the
 * device's location (GPS). On submit the choice is stored and the current conditions are fetched
 * anew and posted as a WeatherUpdateEvent.
 */
class WeatherSettingsFragment : LinFragment(), SettingsFragment {
    private var layout: View? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_settings_weather, container, false)
        val modeGroup = view.findViewById<RadioGroup>(R.id.weather_mode_group)
        val zipField = view.findViewById<EditText>(R.id.weather_zip)

        // An unset zip is null, which shows as an empty field.
        zipField.setText(User.weatherZip)
        modeGroup.setOnCheckedChangeListener { _, checkedId -> zipField.isEnabled = checkedId == R.id.weather_mode_zip }
        modeGroup.check(when (User.getWeatherMode()) {
            WeatherMode.ZIP -> R.id.weather_mode_zip
            WeatherMode.GPS -> R.id.weather_mode_gps
            WeatherMode.DEFAULT -> R.id.weather_mode_default
        })
        // Covers the case where check fires no change, such as a button that was already checked.
        zipField.isEnabled = modeGroup.checkedRadioButtonId == R.id.weather_mode_zip
        layout = view
        return view
    }

    override fun saveContent() {
        val view = layout ?: return
        // Trimmed so that a zip of only spaces counts as empty.
        val zip = view.findViewById<EditText>(R.id.weather_zip).text.toString().trim()
        // An unchecked group reports -1 and falls into the else branch, which means the default
        // mode.
        var mode = when (view.findViewById<RadioGroup>(R.id.weather_mode_group).checkedRadioButtonId) {
            R.id.weather_mode_zip -> WeatherMode.ZIP
            R.id.weather_mode_gps -> WeatherMode.GPS
            else -> WeatherMode.DEFAULT
        }
        // A zip mode without a zip code would ask the weather service for no location.
        if (mode == WeatherMode.ZIP && zip.isEmpty()) {
            mode = WeatherMode.DEFAULT
        }
        // A typed zip is kept even when another mode is chosen, and an empty field never erases
        // the stored zip.
        if (zip.isNotEmpty()) {
            User.weatherZip = zip
        }
        User.setWeatherMode(mode)

        if (mode == WeatherMode.GPS) {
            // Without the location permission the weather falls back to the default location.
            LinMediaApplication.postEvent(RequestPermissionEvent(arrayOf(Manifest.permission.ACCESS_FINE_LOCATION),
                    R.string.weather_location_permission_reason,
                    { refreshWeather() },
                    { User.setWeatherMode(WeatherMode.DEFAULT); refreshWeather() },
                    PermissionUtility.PromptMode.DEFAULT))
        } else {
            // Modes other than GPS need no permission, so the weather refreshes at once.
            refreshWeather()
        }
    }

    private fun refreshWeather() {
        // The fetched conditions are only posted as an event; updating the weather display is left
        // to whoever listens for it.
        ApiAccess.getLocalWeather(Callback<CurrentConditionsModel> {
            LinMediaApplication.postEvent(WeatherUpdateEvent(it))
        }, null)
    }
}
