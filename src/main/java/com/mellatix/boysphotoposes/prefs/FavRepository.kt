/*
 * Keeps starred image URLs in a one-column SQLite table whose primary key is the URL, so each URL
 * is stored at most once. A null URL is a no-op: add and remove return early, and the count
 * returns 0. getFavorites returns the stored URLs in ascending rowid order.
 */
package com.mellatix.boysphotoposes.prefs

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import com.mellatix.boysphotoposes.model.FavImage

/**
 * Starred images, stored in SQLite and keyed by image URL.
 */
class FavRepository(context: Context) : SQLiteOpenHelper(context, "favorites.db", null, 1) {

    override fun onCreate(db: SQLiteDatabase) {
        db.execSQL("CREATE TABLE favorites (url TEXT PRIMARY KEY)")
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {}

    fun addFavorite(url: String?) {
        val values = ContentValues()
        values.put("url", url ?: return)
        // CONFLICT_IGNORE turns a second star of the same URL into a silent no-op instead of a
        // constraint error.
        writableDatabase.insertWithOnConflict("favorites", null, values, SQLiteDatabase.CONFLICT_IGNORE)
    }

    fun removeFavorite(url: String?) {
        writableDatabase.delete("favorites", "url = ?", arrayOf(url ?: return))
    }

    fun getFavoriteCount(url: String?): Int {
        readableDatabase.rawQuery("SELECT COUNT(*) FROM favorites WHERE url = ?", arrayOf(url ?: return 0)).use {
            // COUNT(*) yields exactly one row, so moveToFirst succeeds; with url as primary key
            // the value is 0 or 1.
            it.moveToFirst()
            return it.getInt(0)
        }
    }

    fun getFavorites(): ArrayList<FavImage> {
        val favorites = ArrayList<FavImage>()
        readableDatabase.rawQuery("SELECT url FROM favorites ORDER BY rowid", null).use {
            while (it.moveToNext()) favorites.add(FavImage(it.getString(0)))
        }
        return favorites
    }
}
