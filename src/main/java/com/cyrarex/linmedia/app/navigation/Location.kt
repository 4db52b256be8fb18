package com.cyrarex.linmedia.app.navigation

import android.content.Context
import android.util.Log
import android.view.ViewGroup
import com.cyrarex.linmedia.app.R

/**
 * Represents a "location" in the app. It may be a view, a view with sub views, or something else.
 * This also provides a method for displaying itself in a container.
 * The ViewGroup for a location should always be fragmentContainer in MainActivity.
 */
abstract class Location(allowLandscape: Boolean = false, val navbarState: NavbarState = NavbarState.SHOW) : BaseLocation(allowLandscape) {

  /**
   * INDIFFERENT leaves the bars as the previous location set them, since the navigator has no
   * branch for it.
   */
  enum class NavbarState {
    SHOW, HIDE, HIDE_NAVBAR_ONLY, INDIFFERENT
  }

  override fun refreshView(context: Context, container: ViewGroup, presenterDetails: Details, viewDetails: Details) {
    displayIn(context, container, presenterDetails, viewDetails)
  }

  /**
   * Two locations are equal when they have the same concrete class, so repeated navigation to a
   * new instance of the same screen counts as a revisit.
   */
  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other !is Location) return false
    return javaClass == other.javaClass
  }

  override fun hashCode(): Int {
    // Consistent with equals: depends only on the class, never on field values.
    return javaClass.hashCode() + 872634
  }

  open fun isTrackable(): Boolean {
    return false
  }
  override fun shouldPlaceOnBackStack() = true
  override fun navigateToOnRestore() = true
  override fun revisit() {}
  /**
   * Only called by the navigator when the location is a TrackablePage or isTrackable() returns
   * true.
   */
  open fun trackWhenAvailable() {
    Log.d("Location", "Calling default trackWhenAvailable() this probably means the current location isn't being tracked")
  }

  open fun getIconId(): Int {
    return R.drawable.icon
  }
}
