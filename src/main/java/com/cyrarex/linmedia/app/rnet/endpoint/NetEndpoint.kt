package com.cyrarex.linmedia.app.rnet.endpoint

import android.util.Log
import com.android.volley.NetworkResponse
import com.android.volley.Request
import com.android.volley.Response
import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.cyrarex.linmedia.app.LinMediaApplication
import com.cyrarex.linmedia.app.net.BasicErrorListener
import com.cyrarex.linmedia.app.rnet.CacheEntry
import com.cyrarex.linmedia.app.rnet.NetHandle
import com.cyrarex.linmedia.app.rnet.NetworkCache
import com.cyrarex.linmedia.app.rnet.RapiSource
import com.cyrarex.linmedia.app.rnet.RnetRequest
import java.lang.ref.WeakReference

/**
 * A single endpoint from the RAPI. Does self-caching.
 */
abstract class NetEndpoint<T>(protected val cache: NetworkCache,
                              protected val clazz: Class<T>) {

    /**
     * Only weak references are held, so a lambda with no other strong reference can be collected
     * and silently dropped.
     */
    val callbacks: ArrayList<WeakReference<(T)->Unit>> = ArrayList()

    abstract val softTtl: Long

    abstract val hardTtl: Long

    abstract val url: String

    open fun register(callback: (T) -> Unit): NetHandle<T> {
        val weakFunc = WeakReference(callback)
        callbacks.add(weakFunc)
        // The handle wraps the same WeakReference that was stored, so it can be matched against
        // the list.
        return NetHandle(this, weakFunc)
    }


    open fun makeCallbackWith(source: RapiSource, callback: (T) -> Unit) {
        // If we have a cache entry, return it. Otherwise, go to the network.
        if (endpointInCache()) {
            // The entry may have expired between the check and this read. A null response then
            // falls through to jsonToObject.
            val cacheEntry = getCacheEntry()

            // Deserialize this.
            try {
                // Now, pull out the Json from the cache entry (the stored body is JSON text)
                val jsonResponse = gson.fromJson(cacheEntry?.response, JsonElement::class.java)
                val tresponse = jsonToObject(jsonResponse, clazz)

                // A null result sends no callback and no error, and the cache entry is kept.
                if (tresponse != null) {
                    // These need endpoint parameters passed back into them, so
                    // we can accept the fact that we're only getting a string to
                    // work with and still have a usable object
                    processResponse(tresponse)

                    callback(tresponse)
                }
            } catch (iae: Exception) {
                Log.d(TAG, "Error deserializing cached JSON", iae)

                // Clear this entry, so it doesn't throw exceptions every single bloody
                // time it's tried
                clearCacheEntry()
            }

        } else {
            netCallbackWith(source, callback)
        }
    }

    open fun netCallbackWith(source: RapiSource, callback: (T) -> Unit) {
        // Stores the raw body with the headers serialized as JSON. It receives the network
        // response, not the parsed object.
        val saveCallback = { r: NetworkResponse ->
            val headers = gson.toJson(r.headers)
            saveToDatabase(String(r.data), headers.toString())
        }

        // processResponse runs before the caller sees the object, matching the cached path.
        val processedCallback: (T) -> Unit = { position ->
            // First process the object
            processResponse(position)

            // Then return it
            callback(position)
        }

        // Our response listener is a strong container for the callback, so it
        // is copied and thus memorized.
        val jsonListener = JsonListener(processedCallback, clazz)

        // The endpoint path is appended to the application's API base URL, which ends in "/".
        val url = LinMediaApplication.getApiUrl() + this.url.removePrefix("/")

        val request = RnetRequest(Request.Method.GET, url, null,
                saveCallback,
                jsonListener,
                defaultErrorListener)

        source.requests.add(request)
        LinMediaApplication.postVolley(request)
    }


    /**
     * Converts an overall response to a single expected T-object, unless
     * the response is an error
     */
    private inner class JsonListener<U>(val callback: (U) -> Unit,
                                        val clazz: Class<U>) : Response.Listener<JsonObject> {

        override fun onResponse(json: JsonObject?) {
            val tresponse = jsonToObject(json, clazz)
            if (tresponse != null) {
                callback(tresponse)
            }
        }
    }

    open fun <U> jsonToObject(jsonElement: JsonElement?, clazz: Class<U>): U? =
            gson.fromJson(jsonElement, clazz)

    open fun processResponse(data: T) {}

    /**
     * If the url is not in cache, will get from network; otherwise uses the cached response.
     */
    open fun once(source: RapiSource, callback: (T) -> Unit, errorCallback: (() -> Unit)? = null) {
        // errorCallback is accepted but not used here.
        makeCallbackWith(source, callback)
    }

    /**
     * If the URL is not in cache, will get from network.
     * Also registers the callback.
     */
    open fun continuous(source: RapiSource, callback: (T) -> Unit, errorCallback: (() -> Unit)? = null) {
        // The initial delivery happens before registration, so this caller is not also notified
        // through callbacks for it.
        makeCallbackWith(source, callback)

        // Do our little dance of setting up the subscription logic
        register(callback)
    }

    /**
     * Always calls the network endpoint.
     */
    open fun mostRecent(source: RapiSource, callback: (T) -> Unit, errorCallback: (() -> Unit)? = null) {
        netCallbackWith(source, callback)
    }

    open fun saveToDatabase(responseBody: String, headers: String) {
        // Save the response to the cache
        val rightNow = System.currentTimeMillis() / 1000
        val cacheEntry = CacheEntry(
                url,
                rightNow + softTtl,
                rightNow + hardTtl,
                responseBody,
                headers)

        cache.saveEntry(cacheEntry)
    }

    protected fun ttlMinutes(minutes: Int): Long {
        // Converts minutes to seconds: 5 minutes gives 300.
        return minutes * 60L// Minutes in seconds
    }

    protected fun ttlHours(hours: Int): Long {
        // Treats the hour count as minutes and multiplies by 60: 1 hour gives 3600 seconds.
        return ttlMinutes(hours) * 60L // Hours in seconds
    }

    protected fun ttlDays(days: Int): Long {
        // 1 day gives 3600 * 24 = 86400 seconds.
        return ttlHours(days) * 24
    }

    open fun endpointInCache(): Boolean = cache.urlInCache(url)

    open fun getCacheEntry(): CacheEntry? = cache.getEntry(url)

    open fun clearCacheEntry() {
        cache.clearEntry(url)
    }

    companion object {
        /**
         * A single Gson instance is shared by every endpoint.
         */
        @JvmStatic
        protected val gson = Gson()

        // Shared by all endpoints
        @JvmStatic
        protected val defaultErrorListener = BasicErrorListener()
    }

    private val TAG = NetEndpoint::class.java.canonicalName
}
