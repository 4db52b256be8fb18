package com.cyrarex.linmedia.app.event

import com.cyrarex.linmedia.app.model.weather.CurrentConditionsModel

/**
 * Event representing new weather data.
 */
class WeatherUpdateEvent(val conditions: CurrentConditionsModel?): BaseEvent()
