package com.cyrarex.linmedia.app.navigation.location

import com.cyrarex.linmedia.app.R
import com.cyrarex.linmedia.app.navigation.CategoryIdable
import com.cyrarex.linmedia.app.net.ApiAccess

/**
 * The radar URL is read from ApiAccess once, when the location is built.
 */
open class RadarLocation(private val categoryId: String, private val categoryName: String) : WebLocation(
        url = ApiAccess.getInteractiveRadarUrl(),
        titleCategoryId = categoryId,
        title = "Weather Radar",
        iconId = R.drawable.category_radar_icn,
        pageName = categoryName,
        pageSectionName = "interactive-radar:landing",
        gtmContentId = "radar"
), CategoryIdable {
    /**
     * The no-argument constructor uses a placeholder id and the page name "unknown".
     */
    private constructor(): this("777777", "unknown")

    override fun getCategoryId(): String? = categoryId

    /**
     * This icon takes the place of the category radar icon given to WebLocation.
     */
    override fun getIconId() = R.drawable.icon_radar

}
