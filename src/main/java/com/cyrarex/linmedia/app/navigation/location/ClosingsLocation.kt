/*
 * Destination for the closings screen: each getFragment call creates a fresh ClosingsFragment, and
 * the location uses the news icon.
 */
package com.cyrarex.linmedia.app.navigation.location

import android.content.Context

import com.cyrarex.linmedia.app.R
import com.cyrarex.linmedia.app.fragment.ClosingsFragment
import com.cyrarex.linmedia.app.navigation.FragmentLocation

open class ClosingsLocation : FragmentLocation<ClosingsFragment>() {
    override fun getFragment(context: Context): ClosingsFragment {
        return ClosingsFragment.newInstance()
    }
    override fun getIconId() = R.drawable.icon_news
}
