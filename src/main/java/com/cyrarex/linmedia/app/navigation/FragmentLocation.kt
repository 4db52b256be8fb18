/*
 * Replaces the activity's content with one fragment per display. It removes every fragment the
 * support manager holds, clears the container, then adds a new fragment from getFragment, with
 * optional animations. The presenter details are injected first. The created fragment is kept for
 * tracking, and navigation status is skipped on restore.
 */
package com.cyrarex.linmedia.app.navigation

import android.content.Context
import android.os.Build
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.view.ViewGroup

import com.cyrarex.linmedia.app.MainActivity
import com.cyrarex.linmedia.app.R
import com.cyrarex.linmedia.app.net.TrackablePage

abstract class FragmentLocation<T: Fragment>(
        allowLandscape: Boolean = false,
        hideNavbar: Location.NavbarState = Location.NavbarState.SHOW,
        val entryAnimation: Int? = null,
        val exitAnimation: Int? = null
): Location(allowLandscape, hideNavbar) {
    @Transient var internalFragment: Fragment? = null

    override fun displayIn(context: Context, container: ViewGroup, presenterDetails: Details, viewDetails: Details) {
        // Unlike the dialog version, this also skips a finishing activity, and the isDestroyed
        // check runs only on API 18 and up.
        if (context is MainActivity && (Build.VERSION.SDK_INT < 18 || !context.isDestroyed) && !context.activityDestroyed() && !context.isFinishing) {
            val manager: FragmentManager = context.supportFragmentManager

            // Remove any existing fragments
            val removalTransaction = manager.beginTransaction()
            // Old fragments are removed in their own transaction, committed before the new one is
            // added.
            manager.fragments?.let {fragmentList ->
                for (fragment in fragmentList) {
                    if (fragment != null) {
                        removalTransaction.remove(fragment)
                    }
                }
            }
            // Allows committing after state is saved, at the risk of losing this change on
            // restore.
            removalTransaction.commitAllowingStateLoss()

            // Clear the old view
            container.removeAllViews()

            // Now do the new fragment
            val additionTransaction = manager.beginTransaction()
            if (entryAnimation != null) {
                // With an entry animation but no exit animation, the exit falls back to the
                // fade-out resource.
                additionTransaction.setCustomAnimations(entryAnimation, exitAnimation ?: R.anim.abc_fade_out)
            }
            val fragment: T = getFragment(context)
            // Inject details if fragment expects them
            if (fragment is DetailedObject) {
                fragment.details = presenterDetails
            }
            // The fragment goes into the container's id, so the container needs a valid id.
            additionTransaction.add(container.id, fragment, "fragment_tag").commitAllowingStateLoss()

            internalFragment = fragment
        }
    }

    /**
     * Overrides the base default of true.
     */
    override fun navigateToOnRestore(): Boolean = false
    abstract fun getFragment(context: Context): T

    override fun isTrackable(): Boolean = true

    override fun trackWhenAvailable() {
        val fragment = internalFragment
        if (fragment is TrackablePage) {
            fragment.trackWhenAvailable()
        }
    }
}
