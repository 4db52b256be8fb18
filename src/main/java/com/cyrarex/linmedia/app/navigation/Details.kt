/*
 * Holds a serializable string-keyed map of navigation arguments.
 */
package com.cyrarex.linmedia.app.navigation

import java.io.Serializable
import java.util.HashMap

open class Details: Serializable {
    private val dataMap = HashMap<String, Any>()

    /**
     * Returns -1 when the key is missing or its value is not an Int.
     */
    fun getInt(key: String): Int = dataMap[key] as? Int ?: -1
    fun set (key: String, value: Any) {
        dataMap[key] = value
    }
    /**
     * Returns null when the key is missing.
     */
    fun<T> get (key: String): T? {
        return dataMap[key] as? T
    }
}
