/*
 * Wraps a NetworkDao over an RnetDatabase built from the application instance, forwarding presence
 * checks, reads, saves and deletes by URL. Entries past their hard TTL count as absent.
 */
package com.cyrarex.linmedia.app.rnet

import com.cyrarex.linmedia.app.LinMediaApplication
import com.cyrarex.linmedia.app.rnet.db.RnetDatabase

class NetworkCache {
    val dao: NetworkDao

    init {
        val database = RnetDatabase(LinMediaApplication.getInstance())
        dao = NetworkDao(database)
    }

    fun urlInCache(url: String): Boolean {
        return dao.hasEntryFor(url)
    }

    fun getEntry(url: String): CacheEntry? {
        return dao.getEntry(url)
    }

    fun saveEntry(entry: CacheEntry) {
        dao.save(entry)
    }

    fun clearEntry(url: String) {
        dao.clearEntry(url)
    }
}
