package com.mellatix.boysphotoposes.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class WallpaperResponse() : Parcelable {

    @SerializedName("success")
    @Expose
    val success: String? = null

    @SerializedName("data")
    @Expose
    val data: List<WallpaperItem>? = null

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Only a marker int is written. createFromParcel turns any nonzero marker into a new instance
     * and zero into null.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(1)
    }

    /**
     * id is sent when a view is reported, and image is the URL Glide loads.
     */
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
            return if (parcel.readInt() != 0) WallpaperResponse() else null
        }

        override fun newArray(size: Int): Array<WallpaperResponse?> {
            return arrayOfNulls(size)
        }
    }
}
