package com.cyrarex.linmedia.app.event

import com.cyrarex.linmedia.app.navigation.Location

/**
 * A location update.
 */
class LocationUpdateEvent(val location: Location): BaseEvent()
