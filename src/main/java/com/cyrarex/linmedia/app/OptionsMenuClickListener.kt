/*
 * Ignores which view was clicked; every click goes to the settings screen through the activity's
 * navigator.
 */
package com.cyrarex.linmedia.app

import android.view.View
import com.cyrarex.linmedia.app.navigation.Screen

/**
 * The settings item of the options menu: opens the settings screen.
 */
class OptionsMenuClickListener(private val activity: MainActivity) : View.OnClickListener {
    override fun onClick(v: View) {
        activity.navigator.navigateTo(Screen.SETTINGS)
    }
}
