/*
 * Gson fills one home reply: the status and message, the wallpapers that become the deck's pages,
 * and the categories shown in the home category row. Every field is nullable, so any key absent
 * from the reply stays null.
 */
package com.mellatix.boysphotoposes.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * The home reply: the deck's wallpapers and the category row.
 */
class CategoryList() {

    @SerializedName("status")
    @Expose
    val status: String? = null

    @SerializedName("message")
    @Expose
    val message: String? = null

    @SerializedName("wallpapers")
    @Expose
    val wallpapers: List<WallpaperItem>? = null

    @SerializedName("categories")
    @Expose
    val categories: List<CategoryItem>? = null

    /**
     * The JSON key id lands in imageId here, while the other items in this document keep the name
     * id.
     */
    inner class WallpaperItem() {
        @SerializedName("id")
        @Expose
        val imageId: String? = null

        @SerializedName("image")
        @Expose
        val image: String? = null
    }

    /**
     * name is the text the home row shows; the stub's first three are Casual, Formal and Outdoor.
     */
    inner class CategoryItem() {
        @SerializedName("id")
        @Expose
        val id: String? = null

        @SerializedName("name")
        @Expose
        val name: String? = null

        @SerializedName("icon")
        @Expose
        val icon: String? = null
    }
}
