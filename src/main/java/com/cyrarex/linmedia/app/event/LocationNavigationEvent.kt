package com.cyrarex.linmedia.app.event

import com.cyrarex.linmedia.app.navigation.Location

/**
 * Requests navigation to a given location.
 */
class LocationNavigationEvent(val location: Location): BaseEvent()
