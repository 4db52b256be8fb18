package com.cyrarex.linmedia.app.rnet.db

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

/**
 * Database for cached network responses. There's currently only one table.
 */

open class RnetDatabase @JvmOverloads constructor(val context: Context, name: String = "NetworkCache.db", version: Int = 3): SQLiteOpenHelper(context, name, null, version) {
    companion object {
        val NETWORK_RESPONSE_TABLE = "network_responses"
        val URL= "url"
        val SOFT_TTL = "softTtl"
        val HARD_TTL = "hardTtl"
        val DOCUMENT = "document"
        val HEADER = "headers"
    }

    /**
     * The url is the primary key, so there is at most one cached row per URL.
     */
    private val SQL_CREATE_ENTRIES = """CREATE TABLE $NETWORK_RESPONSE_TABLE (
        $URL TEXT PRIMARY KEY,
        $SOFT_TTL INTEGER,
        $HARD_TTL INTEGER,
        $DOCUMENT TEXT,
        $HEADER TEXT
    )"""

    private val SQL_DELETE_ENTRIES = "DROP TABLE IF EXISTS $NETWORK_RESPONSE_TABLE"

    override fun onCreate(db: SQLiteDatabase) {
        db.execSQL(SQL_CREATE_ENTRIES)
    }

    /**
     * Any version change drops the table, so every cached response is lost.
     */
    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        // This database is only a cache for online data, so its upgrade policy is
        // to simply to discard the data and start over
        db.execSQL(SQL_DELETE_ENTRIES)
        onCreate(db)
    }

    /**
     * A downgrade is handled like an upgrade: the table is dropped and rebuilt, not migrated.
     */
    override fun onDowngrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        onUpgrade(db, oldVersion, newVersion)
    }

}
