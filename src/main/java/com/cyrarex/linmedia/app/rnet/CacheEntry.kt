/*
 * Holds one cached response: URL, soft and hard TTLs, body, header.
 */
package com.cyrarex.linmedia.app.rnet

open class CacheEntry (val url: String, val softTtl: Long, val hardTtl: Long, val response: String, val header: String) {
}
