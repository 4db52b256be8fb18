/*
 * A Runnable, so the caller can post it. run builds the link at once but navigates only inside the
 * navigation callback. Navigation is skipped if the activity has been destroyed by the time that
 * callback runs.
 */
package com.cyrarex.linmedia.app

import com.cyrarex.linmedia.app.model.NavigationFlatModel
import com.cyrarex.linmedia.app.navigation.NetLocation
import com.cyrarex.linmedia.app.net.ApiAccess
import com.cyrarex.linmedia.app.net.Callback

/**
 * Opens the screen a push or deep link names. The type and data are joined into a link
 * ("forecast", "stream/42", "123/guid") that NetLocation resolves once navigation is loaded, on
 * the main thread.
 */
class OpenPushNotification(private val activity: MainActivity,
                           private val data: String?,
                           private val type: String) : Runnable {
    override fun run() {
        // isNullOrEmpty covers both null and empty data, so neither one adds a trailing slash.
        val link = if (data.isNullOrEmpty()) type else "$type/$data"
        ApiAccess.getPrimaryNavigation(activity, Callback<NavigationFlatModel> {
            if (!activity.activityDestroyed()) {
                activity.navigator.navigateTo(NetLocation.getLocationFromLink(link))
            }
        })
    }
}
