package com.cyrarex.linmedia.app

import android.content.Context
import android.content.SharedPreferences
import com.cyrarex.linmedia.app.settings.WeatherMode
import com.cyrarex.linmedia.app.util.UserDatabase

/**
 * The stored user settings and flags. Values live in SharedPreferences; read push messages and seen
 * geolocation tags live in UserDatabase. setContext must be called before anything else.
 */
object User {
    private const val PREFERENCES = "user"
    private const val FIRST_TIME = "first_time"
    private const val LAST_VERSION = "last_version"
    private const val WEATHER_MODE = "weather_mode"
    private const val WEATHER_ZIP = "weather_zip"
    private const val ZIP_CODE = "zip_code"
    private const val LATITUDE = "latitude"
    private const val LONGITUDE = "longitude"
    private const val TERMS_URL = "terms_url"
    private const val EMAIL = "email"
    private const val NAME = "name"
    private const val READING_SIZE = "reading_size"
    private const val AGREED_TO_TC = "agreed_to_tc"
    private const val SEEN_STORIES = "seen_stories"
    private const val PUSH_PREFERENCE = "push_preference"
    private const val PUSH_TAGS_INITIALIZED = "push_tags_initialized"

    /** Read messages are kept this long; the message center drops older messages too. */
    private const val READ_MESSAGE_LIFETIME = 2 * 24 * 3600 * 1000L

    private lateinit var context: Context
    private var database: UserDatabase? = null

    private val preferences: SharedPreferences
        get() = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE)

    private fun userDatabase(): UserDatabase {
        return database ?: UserDatabase(context).also { database = it }
    }

    @JvmStatic
    fun setContext(context: Context) {
        this.context = context.applicationContext ?: context
    }

    /** Drops read-message entries older than the message center keeps messages. */
    @JvmStatic
    fun initialize() {
        userDatabase().deleteOlderThan(System.currentTimeMillis() - READ_MESSAGE_LIFETIME)
    }

    @JvmStatic
    fun isFirstTime(): Boolean = preferences.getBoolean(FIRST_TIME, true)

    @JvmStatic
    fun setIsNotFirstTime() {
        preferences.edit().putBoolean(FIRST_TIME, false).apply()
    }

    @JvmStatic
    fun isOnTablet(): Boolean = context.resources.getBoolean(R.bool.is_tablet)

    @JvmStatic
    fun getLastVersionNumber(): Int = preferences.getInt(LAST_VERSION, 0)

    @JvmStatic
    fun updateVersionNumber(version: Int) {
        preferences.edit().putInt(LAST_VERSION, version).apply()
    }

    @JvmStatic
    fun getWeatherMode(): WeatherMode =
            WeatherMode.fromDescription(preferences.getString(WEATHER_MODE, null) ?: "")

    @JvmStatic
    fun setWeatherMode(mode: WeatherMode) {
        preferences.edit().putString(WEATHER_MODE, mode.description).apply()
    }

    @JvmStatic
    var weatherZip: String?
        get() = preferences.getString(WEATHER_ZIP, null)
        set(value) = preferences.edit().putString(WEATHER_ZIP, value).apply()

    @JvmStatic
    var zipCode: String?
        get() = preferences.getString(ZIP_CODE, null)
        set(value) = preferences.edit().putString(ZIP_CODE, value).apply()

    @JvmStatic
    var latitude: String?
        get() = preferences.getString(LATITUDE, null)
        set(value) = preferences.edit().putString(LATITUDE, value).apply()

    @JvmStatic
    var longitude: String?
        get() = preferences.getString(LONGITUDE, null)
        set(value) = preferences.edit().putString(LONGITUDE, value).apply()

    @JvmStatic
    var termsAndConditionsUrl: String?
        get() = preferences.getString(TERMS_URL, null)
        set(value) = preferences.edit().putString(TERMS_URL, value).apply()

    @JvmStatic
    var email: String
        get() = preferences.getString(EMAIL, null) ?: ""
        set(value) = preferences.edit().putString(EMAIL, value).apply()

    @JvmStatic
    var name: String
        get() = preferences.getString(NAME, null) ?: ""
        set(value) = preferences.edit().putString(NAME, value).apply()

    /** One of the READING_SIZE_* values the general settings page offers. */
    @JvmStatic
    var readingSize: String
        get() = preferences.getString(READING_SIZE, null) ?: "READING_SIZE_NORMAL"
        set(value) = preferences.edit().putString(READING_SIZE, value).apply()

    @JvmStatic
    fun hasAgreedToTC(): Boolean = preferences.getBoolean(AGREED_TO_TC, false)

    @JvmStatic
    fun setHasAgreedToTC(agreed: Boolean) {
        preferences.edit().putBoolean(AGREED_TO_TC, agreed).apply()
    }

    @JvmStatic
    fun markStoryAsSeen(guid: String) {
        val seen = HashSet(preferences.getStringSet(SEEN_STORIES, emptySet()) ?: emptySet())
        if (seen.add(guid)) {
            preferences.edit().putStringSet(SEEN_STORIES, seen).apply()
        }
    }

    @JvmStatic
    fun visitPushNotification(pushId: String, time: Long) {
        userDatabase().addEntry(pushId, time)
    }

    @JvmStatic
    fun pushNotificationVisited(pushId: String): Boolean = userDatabase().entryExists(pushId)

    @JvmStatic
    fun deleteNotificationEntry(pushId: String?) {
        if (pushId != null) {
            userDatabase().deleteEntry(pushId)
        }
    }

    @JvmStatic
    fun setPushPreference(wantsPushes: Boolean) {
        preferences.edit().putBoolean(PUSH_PREFERENCE, wantsPushes).apply()
    }

    /** True until the user turns pushes off. */
    @JvmStatic
    fun getPushPreference(): Boolean = preferences.getBoolean(PUSH_PREFERENCE, true)

    @JvmStatic
    fun pushTagsInitialized(): Boolean = preferences.getBoolean(PUSH_TAGS_INITIALIZED, false)

    @JvmStatic
    fun setPushTagsInitialized() {
        preferences.edit().putBoolean(PUSH_TAGS_INITIALIZED, true).apply()
    }

    @JvmStatic
    fun seenGeolocation(location: String): Boolean = userDatabase().seenGeolocation(location)

    @JvmStatic
    fun markGeolocationSeen(location: String) {
        userDatabase().markGeolocationSeen(location)
    }
}
