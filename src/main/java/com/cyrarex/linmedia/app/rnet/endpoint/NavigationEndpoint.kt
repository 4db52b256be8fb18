/*
 * Fetches the flat navigation menu, appends local About and Settings entries and copies station
 * defaults into the global User values. The cache stores the raw response body, so processResponse
 * runs again on every delivery, cached or network, and the local entries are added to each freshly
 * deserialized object.
 */
package com.cyrarex.linmedia.app.rnet.endpoint

import com.cyrarex.linmedia.app.R
import com.cyrarex.linmedia.app.User
import com.cyrarex.linmedia.app.model.MenuItemModel
import com.cyrarex.linmedia.app.model.NavigationFlatModel
import com.cyrarex.linmedia.app.rnet.NetworkCache

open class NavigationEndpoint(cache: NetworkCache) :
        NetEndpoint<NavigationFlatModel>(cache, NavigationFlatModel::class.java) {

    override val softTtl get() = ttlMinutes(5)

    /**
     * Equals 86400 seconds: ttlDays(1) is 1 × 60 × 60 × 24.
     */
    override val hardTtl get() = ttlDays(1)

    override val url get() = "/navigation_flat"

    override fun processResponse(data: NavigationFlatModel) {
        // Append the local menu entries
        val aboutItem = MenuItemModel("About").also {
            it.type = "about"
            it.categoryId = "0"
            it.categoryParent = "0"
            it.level = "top"
            it.localImageId = R.drawable.about_icon
        }
        data.navigation.add(aboutItem)
        val settingsItem = MenuItemModel("Settings").also {
            it.type = "settings"
            it.categoryId = "0"
            it.categoryParent = "0"
            it.level = "top"
            it.localImageId = R.drawable.settings_icon
        }
        data.navigation.add(settingsItem)

        // Save
        val station = data.station
        // These writes replace any earlier User values on every delivery, including ones served
        // from cache.
        User.termsAndConditionsUrl = station.terms
        User.latitude = station.defaultLatitude
        User.longitude = station.defaultLongitude
        User.zipCode = station.defaultZip
    }
}
