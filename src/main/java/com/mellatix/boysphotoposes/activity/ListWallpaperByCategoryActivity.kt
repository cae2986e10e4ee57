/*
 * Lists in a two-column grid the wallpapers of one category, chosen by the "id" intent extra and
 * titled with the "name" extra, and shows an interstitial ad before the detail screen opens.
 * onCreate sets up the ad objects, preferences and views, then preloads the Facebook interstitial
 * and requests the wallpapers; the retry text sends the request again. selectPosition stores the
 * tapped position and shows an ad. Only the ad callbacks call openDetail, which passes that
 * position to DetailActivity. When the Facebook ad fails to load, the GMS interstitial is prepared
 * instead, and closing it also opens the detail screen.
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
import com.mellatix.boysphotoposes.adapter.WallpaperAdapter
import com.mellatix.boysphotoposes.model.WallpaperResponse
import com.mellatix.boysphotoposes.prefs.AdConfig
import com.mellatix.boysphotoposes.prefs.AppPrefs
import com.startapp.android.publish.adsCommon.StartAppAd
import com.startapp.android.publish.adsCommon.adListeners.AdDisplayListener
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import wallpaper.net.WallpaperApi

class ListWallpaperByCategoryActivity : AppCompatActivity() {
    /**
     * Category id from the "id" extra, passed to getWallpaper unchanged, including when it is
     * null.
     */
    private var categoryId: String? = null
    var progressBar: ProgressBar? = null
    private var gmsInterstitial: com.google.android.gms.ads.InterstitialAd? = null
    private var adRequest: AdRequest? = null
    /**
     * Set only in selectPosition and read by openDetail after an ad has closed or failed to show.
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
     * Comes from the "name" extra and is used only as the action bar title.
     */
    private var categoryName: String? = null


    /**
     * Fetches the wallpapers for categoryId asynchronously; the progress bar stays visible until
     * one of the two callbacks runs.
     */
    private fun loadWallpapers() {
        progressBar?.visibility = View.VISIBLE
        val requestInterface = MyApplication.retrofit!!.create(WallpaperApi::class.java)
        val call = requestInterface.getWallpaper( AdConfig.secureToken, categoryId, "no")

        call?.enqueue(object : Callback<WallpaperResponse> {
            override fun onResponse(call: Call<WallpaperResponse>, response: Response<WallpaperResponse>) {
                val wallpaperResponse = response.body()
                // The adapter is only set when success equals "true", ignoring case. Otherwise, or
                // with no body, the grid keeps what it showed before.
                if (wallpaperResponse?.success.equals("true", ignoreCase = true)) {
                    if (recyclerView != null) {
                        // A null body never reaches this line, since a null success compares
                        // unequal to "true", so the `!!` here cannot throw.
                        recyclerView!!.adapter = WallpaperAdapter(this@ListWallpaperByCategoryActivity, wallpaperResponse!!)
                    }

                }
                // Error HTTP statuses also arrive here with a null body, so they end with the grid
                // unchanged and the spinner hidden.
                progressBar?.visibility = View.GONE
            }

            // Transport failures leave the grid untouched; tapping the retry text is the way to
            // request again.
            override fun onFailure(call: Call<WallpaperResponse>, t: Throwable) {
                progressBar?.visibility = View.GONE
            }
        })
    }

    /**
     * Preloading lets showInterstitialAd find isAdLoaded true. Dismissing the ad opens the detail
     * screen, and a load error falls back to loadGmsAd.
     */
    private fun loadFacebookAd() {
        val interstitialAdListener = object : InterstitialAdListener {
            override fun onAdLoaded(ad: Ad?) {
                Log.d("TAG", "Interstitial ad is loaded and ready to be displayed!")
            }

            override fun onInterstitialDismissed(ad: Ad?) {
                openDetail()
            }

            // After this, isAdLoaded stays false, so later taps go through the StartApp branch of
            // showInterstitialAd.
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

        facebookInterstitial?.loadAd(facebookInterstitial?.buildLoadAdConfig()
                ?.withAdListener(interstitialAdListener)
                ?.build())
    }

    /**
     * On each call, sets the unit id, builds a new request and installs a listener whose close
     * opens the detail screen.
     */
    private fun loadGmsAd() {
        gmsInterstitial?.adUnitId = AdConfig.interstitialAdUnitId
        // Create Ad Request.
        adRequest = AdRequest.Builder().build()
        // Set Ad Listener to use the callbacks below.
        gmsInterstitial?.adListener = object : AdListener() {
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
     * Launches DetailActivity with position as "pos"; it is called only after an ad has closed or
     * failed to show.
     */
    private fun openDetail() {
        val intent = Intent(this, DetailActivity::class.java)
        intent.putExtra("pos", position)
        startActivity(intent)
    }

    /**
     * Every branch reaches openDetail through a callback rather than directly, so the detail
     * screen opens only once the ad is gone. The `!!` throws if facebookInterstitial is null,
     * which onCreate prevents by assigning it.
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

                // Makes sure the tap still opens the detail screen when StartApp has no ad to
                // show.
                override fun adNotDisplayed(ad: com.startapp.android.publish.adsCommon.Ad?) {
                    openDetail()
                }

            })
        }

    }

    /**
     * The position must be stored before showInterstitialAd, because openDetail runs later from an
     * ad callback. position must not be null.
     */
    fun selectPosition(position: Int?) {
        this.position = position!!
        showInterstitialAd()
    }

    /**
     * Fields are assigned first because loadFacebookAd and loadWallpapers, called at the end, read
     * facebookInterstitial, categoryId and the views.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_list_wallpaper)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        gmsInterstitial= com.google.android.gms.ads.InterstitialAd(MyApplication.getInstance())
        facebookInterstitial = InterstitialAd(this, AdConfig.facebookInterstitialPlacementId)
        categoryId = intent.getStringExtra("id")
        categoryName = intent.getStringExtra("name")
        supportActionBar!!.title=categoryName
        context = this
        // The preferences are reset to their defaults every time this screen is created.
        dataStore = AppPrefs.getOrCreate(this)
        dataStore?.resetDefaults()
        adLayout = findViewById(R.id.layoutAdv)
        recyclerView = findViewById(R.id.listWallpaper)
        retryText = findViewById(R.id.txtRetry)
        progressBar = findViewById(R.id.progressbar)

        // Grid of two columns.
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
        // A standard Facebook banner of height 50 is added to layoutAdv and loaded straight away.
        bannerView = AdView(this, AdConfig.facebookBannerPlacementId, AdSize.BANNER_HEIGHT_50)
        adLayout?.addView(bannerView)
        bannerView?.loadAd()
        loadFacebookAd()
        loadWallpapers()
    }


    /**
     * Frees the banner and the Facebook interstitial before calling the superclass.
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
     * Home, the up arrow enabled in onCreate, acts as back and is reported as handled; anything
     * else goes to the superclass.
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
