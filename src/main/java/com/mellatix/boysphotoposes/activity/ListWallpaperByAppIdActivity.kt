/*
 * Shows a two-column grid of wallpapers fetched for the configured application id and the "type"
 * string from the launching intent, and puts an interstitial ad in front of each opening of the
 * detail screen. onCreate builds the ad objects and views, then starts the Facebook interstitial
 * preload and the wallpaper request; the retry text repeats the request. A tap reaches
 * selectPosition, which records the position and shows whichever interstitial is ready. openDetail
 * runs only from the ad callbacks and reads that stored position. A Facebook load error prepares
 * the GMS interstitial, whose close also leads to openDetail.
 */
package com.mellatix.boysphotoposes.activity

import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.MenuItem
import android.view.View
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.facebook.ads.Ad
import com.facebook.ads.AdError
import com.facebook.ads.AdSize
import com.facebook.ads.AdView
import com.facebook.ads.InterstitialAd
import com.facebook.ads.InterstitialAdListener
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.mellatix.boysphotoposes.MyApplication
import com.mellatix.boysphotoposes.R
import com.mellatix.boysphotoposes.adapter.WallpaperAdapter2
import com.mellatix.boysphotoposes.model.AppWallpapersResponse
import com.mellatix.boysphotoposes.prefs.AdConfig
import com.mellatix.boysphotoposes.prefs.AppPrefs
import com.startapp.android.publish.adsCommon.StartAppAd
import com.startapp.android.publish.adsCommon.adListeners.AdDisplayListener
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import wallpaper.net.WallpaperApi

class ListWallpaperByAppIdActivity : AppCompatActivity() {
    /**
     * Taken from the "type" intent extra in onCreate and sent as the filter in the request. It is
     * also the action bar title, so a missing extra gives both a null title and a null filter.
     */
    private var wallpaperType: String? = null
    var progressBar: ProgressBar? = null
    private var gmsInterstitial: com.google.android.gms.ads.InterstitialAd? = null
    private var adRequest: AdRequest? = null
    /**
     * Index passed to the detail screen as the "pos" extra. Only selectPosition writes it, and
     * openDetail reads it later, once an ad closes or fails to show.
     */
    private var position: Int = 0
    private var bannerView: AdView? = null
    private var facebookInterstitial: InterstitialAd? = null
    var recyclerView: RecyclerView? = null
    private var retryText: TextView? = null
    private var adLayout: LinearLayout? = null
    private var context: Context? = null
    private var dataStore: AppPrefs? = null
    private var progressDialog: ProgressDialog? = null

    /**
     * The request runs asynchronously through Retrofit's enqueue, so the progress bar shown here
     * is hidden in both callbacks. Each retry tap creates a new service and a new call.
     */
    private fun loadWallpapers() {
        progressBar?.visibility = View.VISIBLE
        // MyApplication.retrofit must be set before this runs, or the `!!` throws.
        val requestInterface = MyApplication.retrofit!!.create(WallpaperApi::class.java)
        val call = requestInterface.getWallpaperByAppId( AdConfig.secureToken, AdConfig.applicationId, wallpaperType)

        call?.enqueue(object : Callback<AppWallpapersResponse> {
            override fun onResponse(call: Call<AppWallpapersResponse>, response: Response<AppWallpapersResponse>) {
                val wallpaperResponse = response.body()
                // Logs the server message; with no body this logs the text "null".
                Log.e("USER_FRAGMENT:", wallpaperResponse?.message.toString())
                // The adapter is only replaced when success equals "true", ignoring case. Any
                // other value, or no body, leaves the current list in place.
                if (wallpaperResponse?.status.equals("true", ignoreCase = true)) {
                    if (recyclerView != null) {
                        // The `!!` cannot throw here: with a null body, status is null, and a null
                        // receiver compared with "true" gives false.
                        recyclerView!!.adapter = WallpaperAdapter2(this@ListWallpaperByAppIdActivity, wallpaperResponse!!)
                    }

                }
                // Runs for every HTTP response, error codes included, because Retrofit reports
                // those through onResponse with a null body.
                progressBar?.visibility = View.GONE
            }

            // Network or parsing failures only hide the progress bar; the grid keeps its contents,
            // and the user can tap the retry text.
            override fun onFailure(call: Call<AppWallpapersResponse>, t: Throwable) {
                progressBar?.visibility = View.GONE
            }
        })
    }

    /**
     * Preloads the Facebook interstitial so that showInterstitialAd can later find it loaded. The
     * listener ties its dismissal to openDetail and its load error to loadGmsAd.
     */
    private fun loadFacebookAd() {
        val interstitialAdListener = object : InterstitialAdListener {
            override fun onAdLoaded(ad: Ad?) {
                Log.d("TAG", "Interstitial ad is loaded and ready to be displayed!")
            }

            // Closing the ad is the step that opens the detail screen for the stored position.
            override fun onInterstitialDismissed(ad: Ad?) {
                openDetail()
            }

            // After a failed load the Facebook ad stays unloaded, so later taps take the StartApp
            // branch of showInterstitialAd.
            override fun onError(ad: Ad?, adError: AdError) {
                loadGmsAd()
                Log.e("TAG", "Interstitial ad failed to load: " + adError.errorMessage)
            }

            override fun onInterstitialDisplayed(ad: Ad?) {
                Log.e("TAG", "Interstitial ad displayed.")
            }

            override fun onAdClicked(ad: Ad?) {
                Log.d("TAG", "Interstitial ad clicked!")
            }

            override fun onLoggingImpression(ad: Ad?) {
                Log.d("TAG", "Interstitial ad impression logged!")
            }

        }

        // Because of the safe calls, nothing is loaded if facebookInterstitial is still null, as
        // it is before onCreate assigns it.
        facebookInterstitial?.loadAd(facebookInterstitial?.buildLoadAdConfig()
                ?.withAdListener(interstitialAdListener)
                ?.build())
    }

    /**
     * Prepares the GMS interstitial with a fresh request on each call; its listener replaces any
     * earlier one.
     */
    private fun loadGmsAd() {
        gmsInterstitial?.adUnitId = AdConfig.interstitialAdUnitId
        // Create Ad Request.
        adRequest = AdRequest.Builder().build()
        // Set Ad Listener to use the callbacks below.
        gmsInterstitial?.adListener = object : AdListener() {
            // As with the other ad types, closing this ad is what opens the detail screen.
            override fun onAdClosed() {
                openDetail()
            }

            override fun onAdLoaded() {

            }
        }
        // Start loading the ad.
        gmsInterstitial?.loadAd(adRequest)
    }

    /**
     * Starts NewDetailActivity with the stored position as "pos". It is called only from ad
     * callbacks, so selectPosition must already have set position.
     */
    private fun openDetail() {
        val intent = Intent(this, NewDetailActivity::class.java)
        intent.putExtra("pos", position)
        startActivity(intent)
    }

    /**
     * Shows the Facebook interstitial if it is loaded, otherwise a StartApp ad; each path ends in
     * openDetail once the ad goes away or cannot show. The `!!` throws if facebookInterstitial is
     * null, so onCreate must have run first.
     */
    private fun showInterstitialAd() {
        if (facebookInterstitial?.isAdLoaded!!) {
            facebookInterstitial?.show()
        } else {
            // Fall back to a StartApp ad when the Facebook interstitial is not loaded
            val startAppAd = StartAppAd(this)
            startAppAd.showAd(object : AdDisplayListener {
                override fun adHidden(ad: com.startapp.android.publish.adsCommon.Ad?) {
                    openDetail()
                }

                override fun adDisplayed(ad: com.startapp.android.publish.adsCommon.Ad?) {

                }

                override fun adClicked(ad: com.startapp.android.publish.adsCommon.Ad?) {

                }

                // Without this, a StartApp ad that fails to show would leave the tap with no
                // effect.
                override fun adNotDisplayed(ad: com.startapp.android.publish.adsCommon.Ad?) {
                    openDetail()
                }

            })
        }
    }

    /**
     * The position is stored before the ad is shown because the detail screen is opened later from
     * an ad callback. position must not be null.
     */
    fun selectPosition(position: Int?) {
        this.position = position!!
        showInterstitialAd()
    }

    /**
     * The ad objects and views are set up first because loadFacebookAd and loadWallpapers, called
     * at the end, read those fields.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_list_wallpaper)
        // Throws if the activity has no support action bar.
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        wallpaperType = intent.getStringExtra("type")
        context = this
        facebookInterstitial = InterstitialAd(this, AdConfig.facebookInterstitialPlacementId)
        gmsInterstitial = com.google.android.gms.ads.InterstitialAd(MyApplication.getInstance())
        dataStore = AppPrefs.getOrCreate(context!!)
        // Resets the stored preferences to their defaults every time this screen is created.
        dataStore?.resetDefaults()

        supportActionBar!!.title = wallpaperType
        adLayout = findViewById(R.id.layoutAdv)
        recyclerView = findViewById(R.id.listWallpaper)
        retryText = findViewById(R.id.txtRetry)
        progressBar = findViewById(R.id.progressbar)

        // Two columns per row.
        val gridLayoutManager = GridLayoutManager(context, 2)
        recyclerView?.layoutManager = gridLayoutManager
        recyclerView?.itemAnimator = DefaultItemAnimator()

        progressDialog = ProgressDialog(context)
        progressDialog?.setMessage(resources.getString(R.string.loading_data))
        progressDialog?.setCancelable(false)
        retryText?.setOnClickListener(object: View.OnClickListener {
            override fun onClick(v: View) {
                loadWallpapers()
            }
        })
        // A Facebook banner of height 50 is added to the layoutAdv container and loaded right
        // away, independent of the interstitial.
        bannerView = AdView(this, AdConfig.facebookBannerPlacementId, AdSize.BANNER_HEIGHT_50)
        adLayout?.addView(bannerView)
        bannerView?.loadAd()
        loadFacebookAd()
        loadWallpapers()
    }


    /**
     * Releases the banner and the Facebook interstitial before the superclass teardown.
     */
    override fun onDestroy() {
        if (bannerView != null) {
            bannerView!!.destroy()
        }
        if (facebookInterstitial != null) {
            facebookInterstitial?.destroy()
        }
        super.onDestroy()
    }

    /**
     * The up arrow enabled in onCreate acts as the back button and is reported as handled; other
     * items go to the default handling.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                onBackPressed()
                return true
            }
            else -> return super.onOptionsItemSelected(item)
        }
    }
}
