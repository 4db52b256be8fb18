/*
 * Stores cached network responses in one SQLite table, looked up by URL. save writes a row with
 * conflict replacement. hasEntryFor and getEntry read the first matching row and treat it as
 * missing once its hard TTL, in epoch seconds, is not in the future. Expired rows are removed in
 * this class only by clearEntry. The private Cursor extensions find columns by name, so reads do
 * not depend on projection order.
 */
package com.cyrarex.linmedia.app.rnet

import android.content.ContentValues
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteException
import android.util.Log
import com.cyrarex.linmedia.app.rnet.db.RnetDatabase

class NetworkDao(val database: RnetDatabase) {
    val TAG = NetworkDao::class.java.canonicalName

    /**
     * Every column a CacheEntry needs, shared by both queries.
     */
    private val starProjection = arrayOf(
        RnetDatabase.URL, RnetDatabase.SOFT_TTL,
        RnetDatabase.HARD_TTL, RnetDatabase.DOCUMENT,
        RnetDatabase.HEADER)

    fun save(entry: CacheEntry) {
        val db = database.writableDatabase
        val values = ContentValues()
        values.put(RnetDatabase.URL, entry.url)
        values.put(RnetDatabase.SOFT_TTL, entry.softTtl)
        values.put(RnetDatabase.HARD_TTL, entry.hardTtl)
        values.put(RnetDatabase.DOCUMENT, entry.response)
        values.put(RnetDatabase.HEADER, entry.header)

        // With CONFLICT_REPLACE, a row clashing on a unique constraint is deleted and this one
        // inserted. A result of -1 means failure, which is only logged; the caller is not told.
        val rowId = db.insertWithOnConflict(RnetDatabase.NETWORK_RESPONSE_TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE)

        if (rowId == -1L) {
            Log.d(TAG, "failed to insert cache entry")
        }
    }

    fun hasEntryFor(url: String): Boolean {
        val db = database.readableDatabase

        val whereClause = RnetDatabase.URL + " = ?"
        val whereValues = arrayOf(url)

        var cursor : Cursor? = null
        var valid = false
        // The inner finally closes the cursor even when the query or a read throws. The outer
        // catch then turns any SQLiteException into false.
        try {
            try {
                cursor = db.query(RnetDatabase.NETWORK_RESPONSE_TABLE, starProjection, whereClause, whereValues, null, null, null)
                // Only the first matching row is checked.
                if (cursor.moveToFirst()) {
                    val hardTtl = cursor.getLong(RnetDatabase.HARD_TTL)
                    valid = ttlValid(hardTtl)
                }
            } finally {
                cursor?.close()
            }
        } catch (sqle : SQLiteException) {
            Log.d(TAG, "Error looking up entry in database", sqle)
            valid = false
        }
        return valid
    }

    private fun ttlValid(ttl : Long): Boolean {
        // Converts milliseconds to whole seconds. Example: at 999,500 ms, now is 999, so a hardTtl
        // of 1000 is valid and a hardTtl of 999 is not.
        val currentTime = System.currentTimeMillis() / 1000
        return ttl > currentTime
    }

    fun getEntry(url: String): CacheEntry? {
        val db = database.readableDatabase

        val whereClause = RnetDatabase.URL + " = ?"
        val whereValues = arrayOf(url)

        // Unlike hasEntryFor, this query has no catch, so a SQLiteException reaches the caller.
        val c = db.query(RnetDatabase.NETWORK_RESPONSE_TABLE, starProjection, whereClause, whereValues, null, null, null)
        var entry: CacheEntry?
        if (c.moveToFirst()) {
            val softTtl = c.getLong(RnetDatabase.SOFT_TTL)
            val hardTtl = c.getLong(RnetDatabase.HARD_TTL)
            val document = c.getString(RnetDatabase.DOCUMENT)
            val header = c.getString(RnetDatabase.HEADER)
            // All columns are read before closing, since the cursor cannot be used afterwards.
            c.close()

            entry = if (!ttlValid(hardTtl)) {
                null
            } else {
                CacheEntry(url, softTtl, hardTtl, document, header)
            }
        } else {
            c.close()
            entry = null
        }
        return entry
    }

    /**
     * The String parameter picks this overload over Cursor's index-based member. A missing column
     * gives index -1 from getColumnIndex.
     */
    private fun Cursor.getString(columnName: String): String {
        val index = this.getColumnIndex(columnName)
        return this.getString(index)
    }

    private fun Cursor.getLong(columnName: String): Long {
        val index = this.getColumnIndex(columnName)
        return this.getLong(index)
    }

    fun clearEntry(url: String) {
        val db = database.writableDatabase

        try {
            val whereClause = RnetDatabase.URL + " = ?"
            val whereValues = arrayOf(url)
            db.delete(RnetDatabase.NETWORK_RESPONSE_TABLE, whereClause, whereValues)
         } catch (sqle : SQLiteException) {
            Log.d(TAG, "Error deleting entry in database", sqle)
        }
    }
}
