/*
 * Shows a DialogFragment as a navigation destination. Each display asks the subclass for a fresh
 * fragment, hands it the presenter details and keeps a reference to it so tracking can be passed
 * on to it. By default the location is kept off the back stack.
 */
package com.cyrarex.linmedia.app.navigation

import android.content.Context
import android.os.Build
import android.support.v4.app.DialogFragment
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.view.ViewGroup

import com.cyrarex.linmedia.app.MainActivity
import com.cyrarex.linmedia.app.net.TrackablePage

abstract class DialogFragmentLocation<T: DialogFragment>(
        allowLandscape: Boolean = false,
        hideNavbar: Location.NavbarState = Location.NavbarState.INDIFFERENT,
        val placeOnBackstack: Boolean = false
) : Location(allowLandscape, hideNavbar) {
    /**
     * Transient, so it is null after deserialization until displayIn runs again.
     */
    @Transient var internalFragment: Fragment? = null

    override fun displayIn(context: Context, container: ViewGroup, presenterDetails: Details, viewDetails: Details) {
        // isDestroyed exists only from API 18, so older versions skip that check.
        if (context is MainActivity && (Build.VERSION.SDK_INT < 18 || !context.isDestroyed) && !context.activityDestroyed()) {
            val manager: FragmentManager = context.supportFragmentManager

            val fragment: T = getFragment(context)
            // Inject details if fragment expects them
            if (fragment is DetailedObject) {
                // Only the presenter details reach the fragment; viewDetails is not used here.
                fragment.details = presenterDetails
            }
            fragment.show(context.supportFragmentManager, "dialog")
            internalFragment = fragment
        }
    }

    // DialogFragments are always trackable!
    override fun isTrackable(): Boolean = true

    /**
     * Does nothing when no fragment has been shown or the fragment is not a TrackablePage.
     */
    override fun trackWhenAvailable() {
        val fragment = internalFragment
        if (fragment is TrackablePage) {
            fragment.trackWhenAvailable()
        }
    }

    abstract fun getFragment(context: Context): T
    override fun shouldPlaceOnBackStack(): Boolean = placeOnBackstack
}
