package com.cyrarex.linmedia.app.navigation

import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.os.Bundle
import android.util.Log
import com.crittercism.app.Crittercism
import com.cyrarex.linmedia.app.MainActivity
import com.cyrarex.linmedia.app.User
import com.cyrarex.linmedia.app.net.TrackablePage

open class Navigator(val activity: MainActivity) {
  private val TAG = Navigator::class.java.canonicalName
  private val SAVED_STACK = "savedBackstack"

  val backStack: ArrayList<DetailedLocation> = ArrayList(10)
  val listeners = ArrayList<NavigationListener>(10)
  var landscapeAllowed = false

  fun navigateTo(location: BaseLocation) {
    when {
      // Navigating to the current top only calls revisit(); nothing is redisplayed or pushed.
      backStack.size > 0 && backStack[backStack.size - 1].location == location -> location.revisit()
      else -> {
        val details = DetailedLocation(location)
        // let the current top location know it is being left
        if (backStack.size > 0) {
          // The old top is told it is left before the new one is displayed.
          backStack.last().location.let { it.navigateFrom() }
        }
        navigateWithoutBackstack(details)
        if (location.shouldPlaceOnBackStack()) {
          // Pushed after display, so listeners and display see the stack without the new entry.
          backStack.add(details)
        }
      }
    }
  }

  fun updateLocation(location: BaseLocation) {
    listeners.forEach { it.onNavigation(location) }
  }

  /**
   * Pushes without displaying or notifying the current top.
   */
  fun addToBackstack(location: BaseLocation) {
    backStack.add(DetailedLocation(location))
  }

  private fun navigateWithoutBackstack(detailedLocation: DetailedLocation) {
    // update nav bars before displaying the location
    val location = detailedLocation.location
    if (location is Location) {
      location.navbarState.let {
        when (it) {
          Location.NavbarState.SHOW -> activity.showNavigationBarsAndSpacers()
          Location.NavbarState.HIDE -> activity.hideNavigationBarsAndSpacers()
          Location.NavbarState.HIDE_NAVBAR_ONLY -> activity.hideFooterBarAndSpacer()
          else -> {}
        }
      }
    }
    // Tablets always permit landscape, whatever the location says.
    val allowLandscape = location.allowLandscape || User.isOnTablet()
    val forceLandscape = location.forceLandscape()
    // Portrait is requested before display so the location is laid out upright; forceLandscape is
    // applied after and wins if both hold.
    if (!allowLandscape) {
      // temporarily lock the orientation during display
      activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
    }
    if (forceLandscape) {
      // temporarily lock the orientation during display
      activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
    }
    Crittercism.leaveBreadcrumb("Navigated to screen: ${location.toString()}")
    detailedLocation.displayIn(activity, activity.getFragmentContainer())
    // The lock is released only when rotation is allowed and landscape is not forced; otherwise
    // the requested orientation stays set after display.
    if (allowLandscape && !forceLandscape) {
      // release the orientation lock again
      activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
    }
    if (location is Location && (location is TrackablePage || location.isTrackable())) {
      location.trackWhenAvailable()
    }
    listeners.forEach { it.onNavigation(location) }
  }

  fun onConfigurationChange(configuration: Configuration) {
    if (backStack.size > 0) {
      val location = backStack.get(backStack.size - 1)
      // Redisplays the current top for the new configuration without touching the stack or
      // listeners.
      location.refreshView(activity, activity.getFragmentContainer())
    }
  }

  fun onBack() {
    val lastIndex: Int = backStack.size - 1
    // With one entry or none, back closes the activity instead of navigating.
    if (lastIndex >= 1) {
      val entry = backStack[lastIndex]
      val location = entry.location
      Crittercism.leaveBreadcrumb("Pressed back to reach backstack entry \"${location.toString()}\"")
    } else {
      Crittercism.leaveBreadcrumb("Pressed back close the app")
    }
    // first act as the back arrow would and navigate back
    if (lastIndex > 0) {
      // the location being left is the current top of the stack
      val lastLocation = backStack[backStack.size - 1]
      // notify location that it is being left
      lastLocation.location.navigateFrom()
      // remove the current entry before displaying the previous one
      backStack.removeAt(lastIndex)
      // Displays the new top directly, so it is not pushed again.
      val location = backStack[backStack.size - 1]
      navigateWithoutBackstack(location)
      // else if there is nowhere to back to, close the app
    } else {
      activity.finish()
    }
  }

  fun addNavigationListener(listener: NavigationListener) {
    listeners.add(listener)
  }

  /**
   * The parameter is only used when the stack is empty; otherwise the restored top wins.
   */
  fun restoreStackOrNavigateTo(location: Location) {
    if (backStack.size > 0) {
      // display top of stack
      val location = backStack[backStack.size - 1]
      navigateWithoutBackstack(location)
    } else {
      // show new location
      navigateTo(location)
    }
  }

  fun onSaveInstanceState(outState: Bundle?) {
    // The stack must be serializable, so DetailedLocation and its location go into the Bundle.
    outState?.putSerializable(SAVED_STACK, backStack)
  }

  fun onRestoreInstanceState(savedInstanceState: Bundle?) {
    val possibleBackstack = savedInstanceState?.getSerializable(SAVED_STACK) as? ArrayList<DetailedLocation>
    if (possibleBackstack != null) {
      if (backStack.size > 0) {
        Log.e(TAG, "Restoring backstack when the backstack already had elements?!?")
        Crittercism.leaveBreadcrumb("Overwriting old backstack with restored backstack?!")
      }
      // Restored entries are appended, so existing entries stay below them.
      backStack.addAll(possibleBackstack)
      if (possibleBackstack.size > 0) {
        val location = possibleBackstack[possibleBackstack.size - 1]
        // Locations returning false are restored on the stack but not displayed.
        if (location.location.navigateToOnRestore()) {
          navigateWithoutBackstack(location)
        }
      }
    }
  }

  /**
   * Matches from the top down, so the highest matching entry is the target.
   */
  fun navigateBackTo(location: Location) {
    (backStack.size - 1).downTo(0)
      .takeWhile { index ->
        // coming down from the top of the stack, if index it equals the one we want to go back to, we will break out
        if (backStack.get(index).location.equals(location)) {
          // if the one we are back to is already at the top (i.e. current), do nothing
          if (index == backStack.size - 1) {
            // all done, no need to navigate
            return
          }
          // Entries are removed top-down; only the old top, the first one removed, gets
          // navigateFrom().
          var topItem : DetailedLocation? = null
          (backStack.size - 1).downTo(index + 1).forEach { ii ->
            // snag the top for navigateFrom() call
            if (topItem == null) {
              topItem = backStack[ii]
            }
            backStack.removeAt(ii)
          }
          // notify the top that it is being left
          if (topItem != null) topItem!!.location.navigateFrom()
          // finally navigate back to our desired location
          val location = backStack[index]
          navigateWithoutBackstack(location)
          // all done
          return
        }
        // otherwise keep looking
        true
      }

    // if the one we want wasn't present, just navigate to it as if it were a standard navigate call
    navigateTo(location)
  }

  /**
   * Removes without displaying or notifying anything; returns null on an empty stack.
   */
  public fun pop(): BaseLocation? {
    val top = backStack.size - 1
    val location = if (top >= 0) {
      backStack.removeAt(top) ?. location
    } else {
      null
    }
    return location
  }

  fun hasBackStack(): Boolean = backStack.size > 0
  /**
   * Throws NoSuchElementException when the stack is empty; check hasBackStack() first.
   */
  fun getLocation(): BaseLocation = backStack.last().location
}
