/*
 * Gson model of a response with a success string and a list of store entries, each holding a store
 * link and an icon. Every field stays null until Gson fills it.
 */
package com.mellatix.boysphotoposes.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class StoreResponse() {

    @SerializedName("success")
    @Expose
    val success: String? = null

    @SerializedName("data")
    @Expose
    val data: List<StoreItem>? = null

    inner class StoreItem {
        @SerializedName("store_link")
        @Expose
        val storeLink: String? = null

        @SerializedName("icon")
        @Expose
        val icon: String? = null

    }

}
