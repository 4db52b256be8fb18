/*
 * Pairs a location with its presenter and view detail bags, so the whole destination can be
 * serialized and later shown or refreshed. Both calls pass the stored bags to the wrapped
 * location.
 */
package com.cyrarex.linmedia.app.navigation

import android.content.Context
import android.view.ViewGroup

import java.io.Serializable

open class DetailedLocation(
        val location: BaseLocation,
        val presenterDetails: Details = Details(),
        val viewDetails: Details = Details()
): Serializable {
    // No-argument constructor, defaults to the home screen
    private constructor(): this(Screen.HOME)

    open fun displayIn(context: Context, container: ViewGroup) {
        location.displayIn(context, container, presenterDetails, viewDetails)
    }

    open fun refreshView(context: Context, container: ViewGroup) {
        location.refreshView(context, container, presenterDetails, viewDetails)
    }
}
