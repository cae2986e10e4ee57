/*
 * Gson fills these fields from the reply by their serialized names; each is nullable and starts as
 * null, so any key missing from the reply leaves its field null.
 */
package com.mellatix.boysphotoposes.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * The wallpapers of one type ("latest" or "popular") for the application.
 */
class AppWallpapersResponse() {

    @SerializedName("status")
    @Expose
    val status: String? = null

    @SerializedName("message")
    @Expose
    val message: String? = null

    @SerializedName("data")
    @Expose
    val data: List<WallpaperItem>? = null

    /**
     * One entry of data; the tests read its id and the last path segment of its image URL.
     */
    inner class WallpaperItem() {
        @SerializedName("id")
        @Expose
        val id: String? = null

        @SerializedName("image")
        @Expose
        val image: String? = null
    }
}
