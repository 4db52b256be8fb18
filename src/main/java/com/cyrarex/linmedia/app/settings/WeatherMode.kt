/*
 * Maps weather mode settings to their string descriptions and back, parsing any unknown string as
 * DEFAULT.
 */
package com.cyrarex.linmedia.app.settings

enum class WeatherMode(val description: String) {
    DEFAULT("default"),
    ZIP("zip"),
    GPS("gps");

    companion object {
        @JvmStatic
        fun fromDescription(string: String) = when (string) {
            "default" -> DEFAULT
            "zip" -> ZIP
            "gps" -> GPS
            else -> DEFAULT
        }
    }
}
