/*
 * Dialog destination for the About screen; getFragment builds a new AboutFragment on every call.
 */
package com.cyrarex.linmedia.app.navigation.location

import android.content.Context

import com.cyrarex.linmedia.app.fragment.AboutFragment
import com.cyrarex.linmedia.app.navigation.DialogFragmentLocation

open class AboutLocation : DialogFragmentLocation<AboutFragment>() {
    override fun getFragment(context: Context): AboutFragment {
        return AboutFragment.newInstance()
    }
}
