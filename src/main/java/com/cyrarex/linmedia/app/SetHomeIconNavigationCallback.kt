/*
 * Does nothing if the activity is already destroyed when navigation arrives. Otherwise it sets the
 * icon, but only when there is an action bar. It then starts an asynchronous fetch of the footer
 * spec and calls navModelAcquired at once, without waiting for the footer to arrive.
 */
package com.cyrarex.linmedia.app

import com.cyrarex.linmedia.app.model.FooterNavigationBarModel
import com.cyrarex.linmedia.app.model.NavigationFlatModel
import com.cyrarex.linmedia.app.navigation.FooterNavigationBar
import com.cyrarex.linmedia.app.net.ApiAccess
import com.cyrarex.linmedia.app.net.Callback

/**
 * Runs once navigation is loaded: shows the station icon as the action bar's home icon, fills the
 * footer navigation bar from the station's toolbar spec, and releases MainActivity's
 * navigation-loaded listeners.
 */
class SetHomeIconNavigationCallback(private val activity: MainActivity) : Callback<NavigationFlatModel> {
    override fun run(response: NavigationFlatModel) {
        if (activity.activityDestroyed()) {
            return
        }
        activity.actionBar?.let {
            it.setDisplayShowHomeEnabled(true)
            it.setIcon(R.drawable.icon)
        }

        // The footer view is looked up only when the spec arrives; if the view is missing, the
        // safe call makes the update a no-op.
        ApiAccess.getFooterNavigationBarSpecs(activity, Callback<FooterNavigationBarModel> { model ->
            activity.findViewById<FooterNavigationBar>(R.id.footer_navigation_bar_main)?.setFooterNavigationBarModel(model)
        })

        activity.navModelAcquired()
    }
}
