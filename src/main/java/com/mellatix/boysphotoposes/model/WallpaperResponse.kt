/*
 * Gson model of a wallpaper list response with a success string and items holding an id and an
 * image. It is also Parcelable, written to a parcel as a JSON string and read back by the CREATOR
 * companion.
 */
package com.mellatix.boysphotoposes.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.Gson
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class WallpaperResponse() : Parcelable {

    @SerializedName("success")
    @Expose
    val success: String? = null

    @SerializedName("data")
    @Expose
    val data: List<WallpaperItem>? = null

    /**
     * Holds no file descriptors, so zero.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * A marker int, then the response as JSON. createFromParcel reads a nonzero marker's JSON back
     * into an instance and turns zero into null.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(1)
        parcel.writeString(Gson().toJson(this))
    }

    inner class WallpaperItem() {
        @SerializedName("id")
        @Expose
        val id: String? = null

        @SerializedName("image")
        @Expose
        val image: String? = null
    }

    companion object CREATOR : Parcelable.Creator<WallpaperResponse> {
        override fun createFromParcel(parcel: Parcel): WallpaperResponse? {
            // Reads in write order, int before string; a zero marker yields null without reading
            // the string.
            return if (parcel.readInt() != 0) Gson().fromJson(parcel.readString(), WallpaperResponse::class.java) else null
        }

        override fun newArray(size: Int): Array<WallpaperResponse?> {
            // Each slot starts null, as the Creator contract expects.
            return arrayOfNulls(size)
        }
    }
}
