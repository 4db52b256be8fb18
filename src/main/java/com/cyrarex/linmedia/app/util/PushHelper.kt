/*
 * Adjusts push settings held by the Urban Airship push manager and keeps matching flags in User. A
 * tag change reads the manager's current tag set, adds or removes one tag and writes the whole set
 * back. Setup subscribes to every TAG entry once, guarded by a User flag. It then asks ApiAccess
 * for geolocations and subscribes to each location id the first time that id appears.
 * userWantsPushes toggles visible notifications, records the choice and posts a PushStatusEvent.
 */
package com.cyrarex.linmedia.app.util

import com.cyrarex.linmedia.app.LinMediaApplication
import com.cyrarex.linmedia.app.User
import com.cyrarex.linmedia.app.event.PushStatusEvent
import com.cyrarex.linmedia.app.model.GeolocationList
import com.cyrarex.linmedia.app.net.ApiAccess
import com.cyrarex.linmedia.app.net.SimpleRequestSource
import com.cyrarex.linmedia.app.utils.TimeOfDay
import com.urbanairship.UAirship
import java.util.Date

class PushHelper {

    companion object {

        /**
         * Each entry pairs the tag string sent to the push manager with a display label.
         */
        enum class TAG(val tag: String, val description: String) {
            BREAKING_NEWS("breakingnews", "Breaking News"),
            WEATHER("weather", "Weather"),
            SPORTS("sports", "Sports"),
            TRAFFIC("traffic", "Traffic"),
            LIVE_VIDEO("livevideo", "Live Video"),
            ON_TV("ontv", "On TV"),
            EDITORS_PICKS("picks", "Top Story Alerts"),
            CLOSINGS("closings", "Closings and Delays")
        }

        @JvmStatic
        fun userWantsPushes(value: Boolean): Unit {
            // Push stays enabled even when value is false; only user notifications, sound and
            // vibration follow value.
            UAirship.shared().pushManager.isPushEnabled = true
            UAirship.shared().pushManager.isUserNotificationsEnabled = value
            UAirship.shared().pushManager.isSoundEnabled = value
            UAirship.shared().pushManager.isVibrateEnabled = value

            User.setPushPreference(value)
            LinMediaApplication.postEvent(PushStatusEvent(value))
        }

        @JvmStatic
        fun getTags(): Set<String> {
            return UAirship.shared().pushManager.tags
        }

        @JvmStatic
        fun setTag(tag: TAG, state: Boolean): Unit = setTag(tag.tag, state)

        @JvmStatic
        fun setTag(tag: String, state: Boolean): Unit {
            // The set is changed and passed back whole to setTags, so adding a tag already present
            // or removing an absent one leaves it unchanged.
            val tags: MutableSet<String> = UAirship.shared().pushManager.tags
            if (state) {
                tags.add(tag)
            } else {
                tags.remove(tag)
            }
            UAirship.shared().pushManager.setTags(tags)
        }

        @JvmStatic
        fun isQuietTimeEnabled(): Boolean {
            return UAirship.shared().pushManager.isQuietTimeEnabled
        }

        @JvmStatic
        fun setQuietTime(start: TimeOfDay, end: TimeOfDay): Unit {
            val startDate: Date = start.asDate()
            val endDate: Date = end.asDate()

            UAirship.shared().pushManager.setQuietTimeInterval(startDate, endDate)
        }

        @JvmStatic
        fun setQuietTimeEnabled(enabled: Boolean): Unit {
            UAirship.shared().pushManager.isQuietTimeEnabled = enabled
        }

        @JvmStatic
        fun initializeTagsIfNeeded(): Unit {
            if (!User.pushTagsInitialized()) {
                // On the first run all eight tags are turned on; the flag set below makes later
                // calls skip this, so the user's later tag choices are kept.
                TAG.values().forEach { tag ->
                    setTag(tag, true)
                }
                User.setPushTagsInitialized()
            }
            // Runs on every call, whether or not the fixed tags were just set.
            initializeGeoTagsIfNeeded()
        }

        @JvmStatic
        fun initializeGeoTagsIfNeeded(): Unit {
            ApiAccess.getGeolocations(SimpleRequestSource(PushHelper::class.java)) { locationList ->
                initializeGeoTagsIfNeeded(locationList)
            }
        }

        // Subscribes to each geolocation tag only the first time it is seen
        @JvmStatic
        fun initializeGeoTagsIfNeeded(locationList: GeolocationList): Unit {
            locationList.locations.forEach {
                it.id. let {
                    if (!User.seenGeolocation(it)) {
                        // The location is marked seen after subscribing, so a tag the user later
                        // removes is not added again on the next fetch.
                        setTag(it, true)
                        User.markGeolocationSeen(it)
                    }
                }
            }
        }
    }
}
