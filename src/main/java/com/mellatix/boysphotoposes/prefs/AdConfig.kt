/*
 * Holds process-wide mutable settings that any caller can read or reassign: cached wallpaper and
 * category responses, ad unit and placement identifiers, API values and a selected position. It
 * also answers whether the device is connected. That check asks the system connectivity service
 * through the MyApplication instance, so that instance must exist before either connectivity
 * property is read.
 */
package com.mellatix.boysphotoposes.prefs

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkInfo
import com.mellatix.boysphotoposes.MyApplication
import com.mellatix.boysphotoposes.model.AppWallpapersResponse
import com.mellatix.boysphotoposes.model.CategoryList
import com.mellatix.boysphotoposes.model.WallpaperResponse

object AdConfig {
    /**
     * All three cached responses start as null and stay null until something assigns them, so
     * readers must handle null.
     */
    var categoryWallpapers: WallpaperResponse? = null
    var appWallpapers: AppWallpapersResponse? = null
    var homeWallpapers: CategoryList? = null

    var adMobAppId = "ADMOB_APP_ID"
    var bannerAdUnitId = "ADMOB_BANNER_AD_UNIT_ID"
    var interstitialAdUnitId = "ADMOB_INTERSTITIAL_AD_UNIT_ID"

    var facebookNativePlacementId = "FACEBOOK_NATIVE_PLACEMENT_ID"
    var facebookInterstitialPlacementId = "FACEBOOK_INTERSTITIAL_PLACEMENT_ID"
    var facebookBannerPlacementId = "FACEBOOK_BANNER_PLACEMENT_ID"

    var applicationId = "77"
    var apiBaseUrl: String = ""
    var secureToken = ""
    var selectedPosition = 0
    /**
     * Delegates to isNetworkAvailable, and that getter queries the system again on every read;
     * nothing is cached.
     */
    val isOnline: Boolean
        get() = isNetworkAvailable
    val isNetworkAvailable: Boolean
        get() {
            val connectivityManager: ConnectivityManager =
                    MyApplication.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            // A null activeNetworkInfo means there is no active network, and it counts as offline,
            // as a network that exists but is not connected does.
            val activeNetworkInfo: NetworkInfo? = connectivityManager.activeNetworkInfo
            return activeNetworkInfo != null && activeNetworkInfo.isConnected
        }
}
