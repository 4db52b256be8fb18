/*
 * Gives the app's navigation code one place to get each destination. Fixed destinations are built
 * once when the companion is initialised, and every caller shares them. Data-driven destinations
 * go through a factory method that hands its type's own LocationProvider a key lambda and a
 * constructor lambda, then returns the Location the provider gives back. Keys come from the data
 * that identifies a screen: a category id, a url, or a category and story id. Any other arguments
 * reach only the constructor. The providers are private, so these methods are the only way to
 * reach them.
 */
package com.cyrarex.linmedia.app.navigation

import android.content.Intent

import com.cyrarex.linmedia.app.model.GalleryModel
import com.cyrarex.linmedia.app.model.MenuItemModel
import com.cyrarex.linmedia.app.model.videostream.VideoCategoryListModel
import com.cyrarex.linmedia.app.navigation.location.AboutLocation
import com.cyrarex.linmedia.app.navigation.location.BlogLocation
import com.cyrarex.linmedia.app.navigation.location.CategoryLocation
import com.cyrarex.linmedia.app.navigation.location.ClosingsLocation
import com.cyrarex.linmedia.app.navigation.location.LiveStreamLocation
import com.cyrarex.linmedia.app.navigation.location.LoneStoryLocation
import com.cyrarex.linmedia.app.navigation.location.MessageCenterLocation
import com.cyrarex.linmedia.app.navigation.location.RadarLocation
import com.cyrarex.linmedia.app.navigation.location.SettingsLocation
import com.cyrarex.linmedia.app.navigation.location.StoryLocation
import com.cyrarex.linmedia.app.navigation.location.TrafficLocation
import com.cyrarex.linmedia.app.navigation.location.VideoLocation
import com.cyrarex.linmedia.app.navigation.location.WeatherAlertsLocation
import com.cyrarex.linmedia.app.navigation.location.WebLocation

class Screen {
    companion object {
        /**
         * Defines the list of places within the app a user can navigate to.
         */

        //Single location declarations that do not need to accept custom data
        @JvmField val HOME : Location = HomeLocation()
        @JvmField val WEATHER : Location = WeatherLocation()
        @JvmField val REPORT_IT : Location = ReportItLocation()
        @JvmField val MORE : Location = MoreLocation()
        /**
         * Typed as SettingsLocation rather than Location, so callers can use that class's own
         * members without a cast.
         */
        @JvmField val SETTINGS : SettingsLocation = SettingsLocation()
        @JvmField val ABOUT : Location = AboutLocation()
        @JvmField val WEATHER_ALERTS : Location = WeatherAlertsLocation()
        @JvmField val SCHOOL_CLOSINGS : Location = ClosingsLocation()
        @JvmField val MESSAGE_CENTER : Location = MessageCenterLocation()

        // Providers for locations that navigate differently based on the provided data
        private val galleryProvider = LocationProvider<String, GalleryLocation>()
        /**
         * Every provider is keyed by String, but each location type has its own instance, so the
         * same category id passed to RADAR and TRAFFIC goes to two different providers.
         */
        private val liveStreamProvider = LocationProvider<String,LiveStreamLocation>()
        private val radarProvider = LocationProvider<String,RadarLocation>()
        private val trafficProvider = LocationProvider<String,TrafficLocation>()
        private val blogProvider = LocationProvider<String,BlogLocation>()
        private val videoProvider = LocationProvider<String,VideoLocation>()
        private val webViewProvider = LocationProvider<String,WebLocation>()
        private val storyProvider = LocationProvider<String,StoryLocation>()
        private val loneStoryProvider = LocationProvider<String,LoneStoryLocation>()
        private val categoryProvider = LocationProvider<String,CategoryLocation>()

        // Locations that require a unique key to navigate to
        @JvmStatic
        fun GALLERY(categoryId:String,categoryName:String, item:MediaItem?) : GalleryLocation = galleryProvider.getLocation(
            { categoryId },
            { GalleryLocation(categoryId,categoryName,item as? GalleryModel) }) as GalleryLocation
        /**
         * Only categoryId forms the key; categoryName, which may be null, goes to the constructor
         * alone.
         */
        @JvmStatic
        fun LIVE_STREAM(categoryId:String,categoryName:String?) : Location = liveStreamProvider.getLocation(
            { categoryId },
            { LiveStreamLocation(categoryId,categoryName) })
        /**
         * Two calls with the same categoryId but different names give radarProvider the same key.
         */
        @JvmStatic
        fun RADAR(categoryId:String,categoryName:String) : Location = radarProvider.getLocation(
            { categoryId },
            { RadarLocation(categoryId,categoryName) })
        /**
         * Takes no name, so the id is both the key and the only constructor argument.
         */
        @JvmStatic
        fun TRAFFIC(categoryId: String) : Location = trafficProvider.getLocation(
            { categoryId },
            { TrafficLocation(categoryId) })
        /**
         * As with LIVE_STREAM, a null categoryName is accepted and is not part of the key.
         */
        @JvmStatic
        fun BLOG(categoryId:String,categoryName:String?) : Location = blogProvider.getLocation(
            { categoryId },
            { BlogLocation(categoryId,categoryName) })
        /**
         * videoList may be null and is passed through unchanged; it plays no part in the key.
         */
        @JvmStatic
        fun VIDEO_LANDING(categoryId:String,categoryName:String, videoList:VideoCategoryListModel?) : Location = videoProvider.getLocation(
            { categoryId },
            { VideoLocation(categoryId,categoryName,videoList) })
        @JvmStatic
        @JvmOverloads
        fun WEB_VIEW(url:String, categoryId:String?, titleString: String?=null, titleIconResId: Int = 0, categoryName: String? = null, pageName: String? = null, pageType: String?=null, hideAd: Boolean = false,forceLandscape: Boolean = false, onloadJavascript: String? = null) : Location = webViewProvider.getLocation(
            { url },
            { WebLocation(url, categoryId, titleString, titleIconResId, categoryName, pageName, pageType, hideAd,forceLandscape,onloadJavascript) })
        /**
         * The key joins category and story ids with a slash, so "news" + "42" becomes "news/42";
         * the same story id under another category gets its own key.
         * Each call opens the story itself, not the page its pager was last swiped to (going back
         * to a story screen reuses the back stack's location, which keeps that page).
         */
        @JvmStatic
        fun STORY(categoryId:String,storyId:String) : Location = storyProvider.getLocation(
            { "$categoryId/$storyId" },
            { StoryLocation(categoryId,storyId) }).also { it.startAtStory() }
        /**
         * Uses the same "category/story" key format as STORY but its own provider, and unlike
         * STORY it does not call startAtStory on the result. manageNavbars and iconId do not
         * affect the key.
         */
        @JvmStatic
        fun LONE_STORY(categoryId:String,storyId:String,manageNavbars:Boolean, iconId:Int) : Location = loneStoryProvider.getLocation(
            { "$categoryId/$storyId" },
            { LoneStoryLocation(categoryId, storyId, manageNavbars,iconId) })
        /**
         * A null model yields the key "unknownCategory", so every call made with null shares that
         * one key.
         */
        @JvmStatic
        fun CATEGORY(data: MenuItemModel?): Location = categoryProvider.getLocation(
            { data?.categoryId ?: "unknownCategory" },
            { CategoryLocation(data) })

        /**
         * Keys with the bare categoryId, the same key space as the model overload, so a menu item
         * whose categoryId is "news" and a direct call with "news" give categoryProvider the same
         * key.
         */
        @JvmStatic
        fun CATEGORY(categoryId: String,categoryName:String): Location = categoryProvider.getLocation(
            { categoryId ?: "unknownCategory" },
            { CategoryLocation(categoryId,categoryName) })

        //Report-it location that carries the data of the given intent
        @JvmStatic
        fun REPORT_IT_WITH_DATA(intent: Intent): ReportItLocation = ReportItLocationWithIntent(intent)
    }
}
