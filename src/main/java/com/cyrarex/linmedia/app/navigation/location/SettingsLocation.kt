/*
 * Describes navigation targets that build the settings container fragment, either at its default
 * page or at a chosen subpage. Each of the three shared instances in the companion object wraps a
 * subpage in a private subclass, whose getFragment passes that subpage to the factory. A plain
 * instance calls the factory with no argument.
 */
package com.cyrarex.linmedia.app.navigation.location

import android.content.Context

import com.cyrarex.linmedia.app.fragment.SettingsContainerFragment
import com.cyrarex.linmedia.app.navigation.FragmentLocation

open class SettingsLocation : FragmentLocation<SettingsContainerFragment>() {
    companion object {
        @JvmField
        val GENERAL: SettingsLocation = TargetedSettingsLocation(SettingsContainerFragment.SettingsSubpage.GENERAL)

        @JvmField
        val NOTIFICATIONS: SettingsLocation = TargetedSettingsLocation(SettingsContainerFragment.SettingsSubpage.NOTIFICATIONS)

        @JvmField
        val WEATHER: SettingsLocation = TargetedSettingsLocation(SettingsContainerFragment.SettingsSubpage.WEATHER)
    }

    override fun getFragment(context: Context) = SettingsContainerFragment.newInstance()

    private class TargetedSettingsLocation(val index: SettingsContainerFragment.SettingsSubpage) :
        SettingsLocation() {
        // With no argument, the subclass falls back to the GENERAL subpage.
        private constructor() : this(SettingsContainerFragment.SettingsSubpage.GENERAL)

        override fun getFragment(context: Context) = SettingsContainerFragment.newInstance(index)
    }
}
