/*
 * Turns app link strings and category ids into navigation Locations using an ordered table of
 * regex-and-factory entries. The companion's init requests the primary navigation from ApiAccess,
 * and its callback fills the table from the returned NavigationFlatModel. Lookups made before that
 * callback adds entries find nothing and fall back to Screen.HOME or null. getLocationFromLink
 * uses the first entry whose pattern matches the whole link and passes its capture groups to the
 * entry's factory. getLocationFromCategoryId uses the first entry that claims the id, so insertion
 * order decides which entry wins.
 */
package com.cyrarex.linmedia.app.navigation

import com.cyrarex.linmedia.app.model.MenuItemModel
import com.cyrarex.linmedia.app.model.NavigationFlatModel
import com.cyrarex.linmedia.app.navigation.location.SettingsLocation
import com.cyrarex.linmedia.app.net.ApiAccess
import com.cyrarex.linmedia.app.net.Callback
import com.cyrarex.linmedia.app.net.KotlinRequestSource

/**
 * Each entry pairs a pattern tested against an entire link, a factory that receives that pattern's
 * capture groups, and an optional menu item used for category matching.
 */
open class NetLocation<T : Location>(val regex: Regex, val creator : (List<String>) -> T, val item : MenuItemModel?) {

    /**
     * Matches only when a menu item exists and its categoryId equals the argument, so entries
     * created with a null item never match by category.
     */
    open fun hasCategoryId(categoryId: String) : Boolean {
        return item != null && item.categoryId == categoryId
    }

    /**
     * Swaps the single menu-item comparison for a predicate, which lets one entry claim many
     * category ids.
     */
    private class MultiCategoryLocation<T : Location>(regex: Regex, creator : (List<String>) -> T, item: MenuItemModel?, val categoryLookup : (categoryId:String) -> Boolean) : NetLocation<T>(regex, creator, item) {
        override fun hasCategoryId(categoryId: String): Boolean {
            return categoryLookup.invoke(categoryId)
        }
    }

    companion object {

        /**
         * Both lookup methods read this list, and only the navigation callback below adds to it.
         */
        private var locations = ArrayList<NetLocation<*>>(10)
        private var menuItemLookup = HashMap<String,NetLocation<*>>(10)

        init {
            // Entries are built inside the callback because most of them need categories from the
            // returned navigation data.
            ApiAccess.getPrimaryNavigation(KotlinRequestSource(NetLocation::class.java), Callback<NavigationFlatModel> { data ->
                locations.add(NetLocation( Regex("frontpage(.*)")
                    , { Screen.HOME }
                    , data.homeNavigationModel))
                locations.add(NetLocation( Regex("forecast(.*)")
                    , { Screen.WEATHER }
                    , data.weatherLandingCategory))
                locations.add(NetLocation( Regex("radar(.*)")
                    , { _ -> Screen.RADAR(data.radarCategory.categoryId, data.radarCategory.categoryName) }
                    , data.radarCategory))
                locations.add(NetLocation( Regex("closings(.*)")
                    , { Screen.SCHOOL_CLOSINGS }
                    , data.closingsCategory))
                locations.add(NetLocation( Regex("wxalerts(.*)")
                    , { Screen.WEATHER_ALERTS }
                    , data.weatherAlertsCategory))
                locations.add(NetLocation( Regex("about(.*)")
                    , { Screen.ABOUT }
                    , null))
                locations.add(NetLocation( Regex("report_it(.*)")
                    , { Screen.REPORT_IT }
                    , null))
                // Settings screens
                locations.add(NetLocation( Regex("weather_settings(.*)")
                    , { SettingsLocation.WEATHER }
                    , null))
                locations.add(NetLocation( Regex("notification_settings(.*)")
                    , { SettingsLocation.NOTIFICATIONS }
                    , null))

                locations.add(NetLocation( Regex("trafficmap(.*)")
                    , {
                    // When no traffic category exists, this opens a web view of the category found
                    // under the reduced name "trafficmap", or Screen.HOME if none is found.
                    val cat = data.trafficCategory
                    if (cat == null) {
                        data.getCategoryByNameReduced("trafficmap")?.let {
                            Screen.WEB_VIEW(it.link, it.categoryId, categoryName = it.categoryName, pageType = it.type)
                        } ?: Screen.HOME
                    } else {
                        Screen.TRAFFIC(cat.categoryId)
                    }
                }
                    , data.trafficCategory))
                // For "settings/weather" the group list is ["/weather"], which leads to
                // SettingsLocation.WEATHER; any other suffix leads to Screen.SETTINGS.
                locations.add(NetLocation( Regex("settings(/\\w+?)?")
                    , {
                    when {
                        it.size == 0 -> { Screen.SETTINGS }
                        it[0] == "/weather" -> { SettingsLocation.WEATHER }
                        else -> { Screen.SETTINGS }
                    }
                }
                    , null))
                // For "stream/42" the group list is ["42"], so the factory opens LIVE_STREAM with
                // id "42".
                locations.add(NetLocation( Regex("stream/(\\d+?)")
                    , {
                    if (it.size > 0) {
                        Screen.LIVE_STREAM(it[0], null)
                    } else
                        Screen.HOME
                }
                    , data.getCategoryByType("stream")))
                // For "123/abc" the groups are ["123", "abc"], giving STORY("123", "abc"); for
                // category lookup it claims any id whose category type is "category".
                locations.add(MultiCategoryLocation( Regex("(\\d+?)/(\\w+?)")
                    , {
                    if (it.size >= 2) {
                        val categoryId = it[0]
                        val articleId = it[1]
                        Screen.STORY(categoryId,articleId)
                    } else
                        Screen.HOME
                }
                    , null
                    , { data.getCategoryById(it)?.type == "category"}))
                }
            )
        }

        @JvmStatic
        fun getLocationFromLink(link: String) : Location {
            // Regex.matches needs the whole link to match, so "frontpage" matches but
            // "myfrontpage" does not.
            val matchedLocations = locations.filter {
                it.regex.matches(link)
            }
            val matchedLocation = matchedLocations.firstOrNull()
            if (matchedLocation != null) {
                // Reruns the pattern with a Java Matcher to read groups 1 through groupCount;
                // group 0, the whole match, is left out.
                val matcher = matchedLocation.regex.toPattern().matcher(link)
                val group = ArrayList<String>(0)
                if (matcher.matches()) {
                    for (i in 1 .. matcher.groupCount()) {
                        val arg = matcher.group(i)
                        group.add(arg)
                    }
                    return matchedLocation.creator.invoke(group)
                }
            }
            // Also returned when the link matches no pattern.
            return Screen.HOME
        }

        @JvmStatic
        fun getLocationFromCategoryId(categoryId: String) : Location? {
            val matchedLocations = locations.filter {
                it.hasCategoryId(categoryId)
            }
            val locations = matchedLocations.map {
               // The factory receives only the category id, as a one-element list, so a factory
               // that needs two elements returns Screen.HOME.
               it.creator.invoke(listOf(categoryId))
            }
            return locations.firstOrNull()
        }

    }
}
