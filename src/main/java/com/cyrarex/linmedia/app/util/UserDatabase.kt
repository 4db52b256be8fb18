/*
 * SQLite helper for two tables: readMessages holds one row per push id with its sent time, and
 * geoTags holds one row per location with a seen flag. Each method opens the readable or writable
 * database through the helper and runs one query, insert or delete. Any version change in either
 * direction drops both tables and recreates them empty.
 */
package com.cyrarex.linmedia.app.util

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteCantOpenDatabaseException
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

/**
 * Name and version default to MessageCenterTracker.db and 1; passing a different version makes the
 * helper call onUpgrade or onDowngrade when the database opens.
 */
open class UserDatabase @JvmOverloads constructor(val context: Context,
                        name: String = "MessageCenterTracker.db",
                        version: Int = 1) :
        SQLiteOpenHelper(context, name, null, version) {
    val PUSH_ID = "pushId"
    val SENT_TIME = "sentTime"
    val GEO_LOCATION = "geoLocation"
    val SEEN = "seen"

    val READ_MESSAGES_TABLE = "readMessages"
    val GEOTAG_TABLE = "geoTags"

    private val CREATE_MESSAGES_TABLE: String =
            "CREATE TABLE ${READ_MESSAGES_TABLE} (\n" +
               "        ${PUSH_ID} TEXT PRIMARY KEY,\n" +
               "        ${SENT_TIME} INTEGER\n" +
               "    )"

    private val CREATE_GEOTAG_TABLE: String =
            "CREATE TABLE ${GEOTAG_TABLE} (\n" +
               "        ${GEO_LOCATION} TEXT PRIMARY KEY,\n" +
               "        ${SEEN} INTEGER\n" +
               "    )"

    private val DELETE_MESSAGES_TABLE: String = "DROP TABLE IF EXISTS $READ_MESSAGES_TABLE"
    private val DELETE_GEOTAG_TABLE: String = "DROP TABLE IF EXISTS $GEOTAG_TABLE"

    override fun onCreate(db: SQLiteDatabase): Unit {
        db.execSQL(CREATE_MESSAGES_TABLE)
        db.execSQL(CREATE_GEOTAG_TABLE)
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int): Unit {
        db.execSQL(DELETE_MESSAGES_TABLE)
        db.execSQL(DELETE_GEOTAG_TABLE)
        onCreate(db)
    }

    /**
     * SQLiteOpenHelper's own onDowngrade throws, so downgrades reuse the drop-and-recreate path
     * instead.
     */
    override fun onDowngrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int): Unit {
        onUpgrade(db, oldVersion, newVersion)
    }

    fun deleteOlderThan(time: Long) {
        val database = writableDatabase
        // The comparison is strictly less than: with time 1000, a row sent at 999 is deleted and
        // one sent at 1000 is kept.
        val selection = "${SENT_TIME}<?"
        val selectionArgs = arrayOf(time.toString())
        database.delete(READ_MESSAGES_TABLE, selection, selectionArgs)
    }

    fun deleteEntry(guid: String) {
        val database = writableDatabase
        val selection = "$PUSH_ID=?"
        val selectionArgs = arrayOf(guid)
        database.delete(READ_MESSAGES_TABLE, selection, selectionArgs)
    }

    fun addEntry(guid: String, time: Long) {
        val database = writableDatabase
        val values = ContentValues()
        values.put(PUSH_ID, guid)
        values.put(SENT_TIME, time)
        // Replace on conflict lets the same guid be added again: adding it with time 5 and then 9
        // leaves one row holding 9.
        database.insertWithOnConflict(READ_MESSAGES_TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE)
    }

    fun entryExists(guid: String): Boolean {
        val database = readableDatabase
        val projection = arrayOf(PUSH_ID, SENT_TIME)
        val selection = "$PUSH_ID=?"
        val selectionArgs = arrayOf(guid)
        val cursor: Cursor = database.query(READ_MESSAGES_TABLE, projection, selection, selectionArgs, null, null, null)

        try {
            // Push id is the primary key, so a match yields at most one row, and any row means the
            // message is recorded.
            if (cursor.count < 1) {
                cursor.close()
                return false
            }
        } catch (e: SQLiteCantOpenDatabaseException) {
            cursor.close()
            return false
        }

        cursor.close()
        return true
    }

    fun markGeolocationSeen(location: String): Unit {
        val database = writableDatabase
        val values = ContentValues()
        values.put(GEO_LOCATION, location)
        // Seen is always stored as 1, and seenGeolocation matches only rows whose seen value is 1.
        values.put(SEEN, 1)
        database.insertWithOnConflict(GEOTAG_TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE)
    }

    fun seenGeolocation(location: String): Boolean {
        val database = readableDatabase
        val projection = arrayOf(GEO_LOCATION, SEEN)
        val selection = "$GEO_LOCATION=? AND $SEEN=1"
        val selectionArgs = arrayOf(location)
        val cursor: Cursor = database.query(GEOTAG_TABLE, projection, selection, selectionArgs, null, null, null)

        try {
            if (cursor.count < 1) {
                cursor.close()
                return false
            }
        } catch (e: SQLiteCantOpenDatabaseException) {
            cursor.close()
            return false
        }

        cursor.close()
        return true
    }
}
