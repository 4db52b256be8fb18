/*
 * Describes a navigation target for a traffic page that shows the traffic icon. It is a web
 * location whose URL defaults to the API base URL followed by trafficint/ and the category id.
 */
package com.cyrarex.linmedia.app.navigation.location

import com.cyrarex.linmedia.app.R
import com.cyrarex.linmedia.app.navigation.CategoryIdable
import com.cyrarex.linmedia.app.net.ApiAccess

open class TrafficLocation : WebLocation, CategoryIdable {
    final override val categoryId: String

    constructor(categoryId: String, url: String = "${ApiAccess.getUrl()}trafficint/$categoryId") : super(
        url,
        categoryId
    ) {
        this.url = url
        this.categoryId = categoryId
    }

    private val url: String

    private constructor() : this("777777")

    override fun getIconId(): Int = R.drawable.icon_traffic
}
