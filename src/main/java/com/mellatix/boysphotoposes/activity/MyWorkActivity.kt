/*
 * Lists the image files found in the BoysPhotoPoses folder of external storage as a two-column
 * grid, and sends a chosen file on to MyWorkDetailActivity behind an interstitial ad. onCreate
 * places a Facebook banner and starts loading a Facebook interstitial, and a failed load triggers
 * an AdMob interstitial load instead. onLinkSelected stores the path in link and calls
 * showInterstitialAd, and each ad's close or not-shown callback calls openDetailActivity, which
 * reads that stored link. onResume rebuilds the grid every time the screen comes back, so files
 * deleted elsewhere drop out.
 */
package com.mellatix.boysphotoposes.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Environment
import android.util.Log
import android.view.MenuItem
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout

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
import com.mellatix.boysphotoposes.MyApplication
import com.mellatix.boysphotoposes.R
import com.mellatix.boysphotoposes.adapter.SavedVideoAdapter
import com.mellatix.boysphotoposes.prefs.AdConfig
import com.startapp.android.publish.adsCommon.StartAppAd
import com.startapp.android.publish.adsCommon.adListeners.AdDisplayListener

import java.io.File

class MyWorkActivity : AppCompatActivity() {

    private var recyclerView: RecyclerView? = null
    private lateinit var context: Context
    private var adContainer: LinearLayout? = null
    /**
     * Path of the last file chosen in the grid. onLinkSelected sets it and openDetailActivity
     * reads it later, once an ad callback fires, so it must be set before the ad flow starts.
     */
    private var link: String? = null
    private var filePaths: ArrayList<String>? = null
    /**
     * Empty-state view, shown whenever there is nothing to list or listing fails, and hidden once
     * files are found.
     */
    private var connectionLayout: RelativeLayout? = null

    // Facebook Ads
    private var bannerAdView: AdView? = null
    private var interstitialAd: InterstitialAd? = null

    // Google Ads
    private var adMobInterstitial: com.google.android.gms.ads.InterstitialAd? = null
    private var adRequest: com.google.android.gms.ads.AdRequest? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setTitle("My Downloads")
        setContentView(R.layout.activity_my_work)
        context = this
        // Both interstitial objects are built here because loadInterstitialAd and its error
        // fallback loadGoogleAd reach them only through safe calls.
        interstitialAd = InterstitialAd(context, AdConfig.facebookInterstitialPlacementId)
        adMobInterstitial = com.google.android.gms.ads.InterstitialAd(MyApplication.instance)

        adContainer = findViewById(R.id.layoutAdv)
        recyclerView = findViewById(R.id.listImages)
        connectionLayout = findViewById(R.id.layoutConnection)
        recyclerView?.layoutManager = GridLayoutManager(context, 2)
        recyclerView?.itemAnimator = DefaultItemAnimator()
        bannerAdView = AdView(this, AdConfig.facebookBannerPlacementId, AdSize.BANNER_HEIGHT_50)
        adContainer?.addView(bannerAdView)
        bannerAdView?.loadAd()
        loadInterstitialAd()
    }

    private fun loadInterstitialAd() {

        val facebookAdListener = object : InterstitialAdListener {
            override fun onInterstitialDisplayed(ad: Ad?) {
                Log.e("TAG", "Interstitial ad displayed.")
            }

            override fun onInterstitialDismissed(ad: Ad?) {

                openDetailActivity()
            }

            // A Facebook load failure switches to loading the AdMob interstitial, whose close also
            // leads to openDetailActivity.
            override fun onError(ad: Ad?, adError: AdError) {
                loadGoogleAd()
                Log.e("TAG", "Interstitial ad failed to load: " + adError.errorMessage)
            }

            override fun onAdLoaded(ad: Ad?) {
                Log.d("TAG", "Interstitial ad is loaded and ready to be displayed!")
            }

            override fun onAdClicked(ad: Ad?) {
                Log.d("TAG", "Interstitial ad clicked!")
            }

            override fun onLoggingImpression(ad: Ad?) {
                // Ad impression logged callback
                Log.d("TAG", "Interstitial ad impression logged!")
            }
        }
        val buildLoadAdConfig = interstitialAd?.buildLoadAdConfig()

        interstitialAd?.loadAd(
            buildLoadAdConfig?.withAdListener(facebookAdListener)?.build()
        )
    }

    /**
     * Sets up and loads the AdMob interstitial with a fresh request. Only its close callback acts,
     * by opening the detail screen.
     */
    private fun loadGoogleAd() {

        adMobInterstitial?.setAdUnitId(AdConfig.interstitialAdUnitId)
        adRequest = com.google.android.gms.ads.AdRequest.Builder().build()
        adMobInterstitial?.setAdListener(object : AdListener() {
            override fun onAdLoaded() {

            }

            override fun onAdClosed() {
                openDetailActivity()
            }
        })
        adMobInterstitial?.loadAd(adRequest)

    }

    override fun onDestroy() {

        // Destroy the banner ad when view destroy
        bannerAdView?.destroy()
        interstitialAd?.destroy()
        super.onDestroy()
    }

    /**
     * Rebuilds filePaths from scratch on each call, so repeated onResume calls never stack
     * duplicates. For a folder holding a.jpg, File drops the trailing slash from targetPath and
     * the entry becomes .../BoysPhotoPoses/a.jpg.
     */
    private fun loadDownloadedImages() {
        try {
            // The empty-state layout stays up until files are confirmed. Any exception below,
            // including a null result from list() when the folder is missing or unreadable, lands
            // in the catch, which keeps it visible.
            connectionLayout!!.visibility = View.VISIBLE
            filePaths = ArrayList()
            val targetPath =
                Environment.getExternalStorageDirectory().toString() + "/BoysPhotoPoses/"
            val targetDirectory = File(targetPath)
            val files = targetDirectory.list()
            // An empty directory keeps the empty-state layout and drops the old adapter.
            if (files.isEmpty()) {
                connectionLayout!!.visibility = View.VISIBLE
                recyclerView!!.adapter = null
                return
            } else
                connectionLayout!!.visibility = View.GONE
            for (f in files) {
                val filename = targetDirectory.path + "/" + f
                filePaths!!.add(filename)
            }
            // A new adapter is created on each rebuild rather than updating the old one.
            val mAdapter =
                SavedVideoAdapter(context, filePaths!!)
            recyclerView!!.adapter = mAdapter
        } catch (e: Exception) {
            connectionLayout!!.visibility = View.VISIBLE
        }
    }

    /**
     * Passes the stored link under the Link extra, the key MyWorkDetailActivity reads in onCreate.
     */
    private fun openDetailActivity() {

        val intent = Intent(context, MyWorkDetailActivity::class.java)
        intent.putExtra("Link", link)
        startActivity(intent)
    }

    private fun showInterstitialAd() {
        // With no Facebook ad loaded, StartApp is tried. Its adHidden or adNotDisplayed continues
        // to the detail screen, and its other callbacks do nothing.
        if (interstitialAd?.isAdLoaded!!) {
            interstitialAd?.show()
        } else {
            val startAppAd = StartAppAd(this)
            startAppAd.showAd(object : AdDisplayListener {
                override fun adHidden(ad: com.startapp.android.publish.adsCommon.Ad?) {
                    openDetailActivity()
                }

                override fun adDisplayed(ad: com.startapp.android.publish.adsCommon.Ad?) {

                }

                override fun adClicked(ad: com.startapp.android.publish.adsCommon.Ad?) {

                }

                override fun adNotDisplayed(ad: com.startapp.android.publish.adsCommon.Ad?) {
                    openDetailActivity()
                }
            })
        }

    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        return when (item.itemId) {

            android.R.id.home -> {
                finish()
                true
            }

            else -> super.onOptionsItemSelected(item)
        }
    }

    /**
     * Reloading here rather than in onCreate picks up files added or deleted while another screen
     * was on top, for example a deletion in MyWorkDetailActivity.
     */
    override fun onResume() {
        super.onResume()
        loadDownloadedImages()
    }

    /**
     * Entry point for a selection. It stores the path first because every route out of
     * showInterstitialAd ends in openDetailActivity, which reads link.
     */
    fun onLinkSelected(link: String?) {

        this.link = link
        showInterstitialAd()
    }
}
