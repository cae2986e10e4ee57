/*
 * Gson reads this reply's outcome from a success key, not status, and its categories from data;
 * each item carries an image where the home reply's categories carry an icon.
 */
package com.mellatix.boysphotoposes.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * The reply that lists every category, each with its image.
 */
class CategoryList2() {

    @SerializedName("success")
    @Expose
    val success: String? = null

    @SerializedName("data")
    @Expose
    val data: List<CategoryItem>? = null

    inner class CategoryItem() {
        @SerializedName("id")
        @Expose
        val id: String? = null

        @SerializedName("name")
        @Expose
        val name: String? = null

        @SerializedName("image")
        @Expose
        val image: String? = null
    }
}
