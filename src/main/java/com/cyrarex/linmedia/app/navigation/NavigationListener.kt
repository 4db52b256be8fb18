package com.cyrarex.linmedia.app.navigation

/**
 * Allows other components to detect when a location was navigated to
 */
interface NavigationListener {
  /**
   * Called after the location has been displayed, including on back and restore.
   */
  fun onNavigation(location: BaseLocation)
}
