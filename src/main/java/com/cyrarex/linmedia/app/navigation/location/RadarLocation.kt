/*
 * A WebLocation preset for the interactive radar: the URL is read from ApiAccess each time one is
 * constructed. The title, icon, page name and page type are fixed, and the category id and name
 * pass through.
 */
package com.cyrarex.linmedia.app.navigation.location

import com.cyrarex.linmedia.app.R
import com.cyrarex.linmedia.app.navigation.CategoryIdable
import com.cyrarex.linmedia.app.net.ApiAccess

open class RadarLocation(categoryId: String, private val categoryName: String) : WebLocation(
        url = ApiAccess.getInteractiveRadarUrl(),
        categoryId = categoryId,
        titleString = "Weather Radar",
        titleIconResId = R.drawable.category_radar_icn,
        categoryName = categoryName,
        pageName = "interactive-radar:landing",
        pageType = "radar"
), CategoryIdable {
    /**
     * The private no-argument constructor uses a fixed id and the name "unknown".
     */
    private constructor(): this("777777", "unknown")

    override fun getIconId() = R.drawable.icon_radar

}
