/*
 * Describes a serializable navigation destination that draws itself into a container from two
 * detail bags. Subclasses supply displayIn, refreshing re-displays by default, and the hooks and
 * flags have overridable defaults.
 */
package com.cyrarex.linmedia.app.navigation

import android.content.Context
import android.view.ViewGroup

import java.io.Serializable

abstract class BaseLocation(val allowLandscape: Boolean = false): Serializable {
    abstract fun displayIn(context: Context, container: ViewGroup, presenterDetails: Details, viewDetails: Details)

    open fun refreshView(context: Context, container: ViewGroup, presenterDetails: Details, viewDetails: Details) {
        displayIn(context, container, presenterDetails, viewDetails)
    }

    open fun revisit() {
        // default, no-op
    }

    open fun navigateFrom() {
        // default, no-op
    }

    open fun shouldPlaceOnBackStack(): Boolean = true
    open fun navigateToOnRestore(): Boolean = true
    open fun forceLandscape(): Boolean = false
    /**
     * Two Location instances of the same runtime class are equal whatever their fields hold.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is Location) return false
        return javaClass == other.javaClass
    }

    /**
     * Uses only the class, so it agrees with equals.
     */
    override fun hashCode(): Int {
        return 872634 + javaClass.hashCode()
    }
}
