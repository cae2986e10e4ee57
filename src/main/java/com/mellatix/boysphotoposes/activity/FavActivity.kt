/*
 * Shows the saved favorite images in a two-column grid and puts an interstitial ad in front of the
 * detail screen when an image is picked. onCreate finds the views, loads a Facebook banner and
 * interstitial, and fills the grid from FavRepository through refreshFavorites. setLink stores the
 * picked image's link and then tries to show an ad. The Facebook dismissal, the StartApp hidden or
 * not-displayed callbacks and the AdMob close callback each end in openDetail, which reads that
 * stored field. So link has to be set before any of these callbacks fire.
 */
package com.mellatix.boysphotoposes.activity

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.MenuItem
import android.view.View
import android.widget.RelativeLayout
import androidx.appcompat.app.AppCompatActivity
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
import com.mellatix.boysphotoposes.adapter.FavoritesAdapter
import com.mellatix.boysphotoposes.model.FavImage
import com.mellatix.boysphotoposes.prefs.AdConfig
import com.mellatix.boysphotoposes.prefs.FavRepository
import com.startapp.android.publish.adsCommon.StartAppAd
import com.startapp.android.publish.adsCommon.adListeners.AdDisplayListener

class FavActivity : AppCompatActivity() {
    private var adContainer: RelativeLayout? = null
    private var bannerAdView: AdView? = null
    private var interstitialAd: InterstitialAd? = null
    /**
     * Created in onCreate with the application instance; only loadAdMob gives it an ad unit, a
     * listener and a request.
     */
    private var adMobInterstitial: com.google.android.gms.ads.InterstitialAd? = null
    private var recyclerView: RecyclerView? = null
    private var layoutManager: GridLayoutManager? = null
    /**
     * The adapter is handed this same list instance, and refreshFavorites clears and refills it in
     * place.
     */
    private var favorites: ArrayList<FavImage> = arrayListOf()
    private var previousFavorites: ArrayList<FavImage> = arrayListOf()
    private var adRequest: com.google.android.gms.ads.AdRequest? = null
    private var connectionLayout: RelativeLayout? = null
    private var repository: FavRepository? = null
    private lateinit var adapter: FavoritesAdapter
    /**
     * Written only by setLink and read by openDetail when an ad callback fires; if it is still
     * null, the Link extra is null.
     */
    private var link: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The !! throws a NullPointerException if the activity's theme provides no action bar; the
        // same holds at the title line below.
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        setContentView(R.layout.activity_fav)

        supportActionBar!!.title = "Favorite"
        adMobInterstitial = com.google.android.gms.ads.InterstitialAd(MyApplication.getInstance())
        // Built here so that loadInterstitialAd and showInterstitialAd both have an object to work
        // on.
        interstitialAd = InterstitialAd(this, AdConfig.facebookInterstitialPlacementId)

        recyclerView = findViewById(R.id.list_fav)
        adContainer = findViewById(R.id.layoutAdv)
        connectionLayout = findViewById(R.id.layoutConnection)
        // Two columns, vertical scrolling, not reversed.
        layoutManager = GridLayoutManager(this, 2, GridLayoutManager.VERTICAL, false)
        recyclerView?.setLayoutManager(layoutManager)
        repository = FavRepository(this)

        // Instantiate a BannerView for Facebook Ad
        bannerAdView = AdView(this, AdConfig.facebookBannerPlacementId, AdSize.BANNER_HEIGHT_50)
        adContainer?.addView(bannerAdView)

        // Load Banner ad.
        bannerAdView?.loadAd()

        // Loading starts at creation so the ad may already be ready by the time setLink asks to
        // show it.
        loadInterstitialAd()

        // Must run after repository and recyclerView are assigned above, since refreshFavorites
        // dereferences both with !!.
        refreshFavorites()
    }

    override fun onDestroy() {
        // The ad views are released before super.onDestroy tears the activity down.
        bannerAdView?.destroy()
        interstitialAd?.destroy()
        super.onDestroy()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val itemId = item.itemId
        // The home id is the up arrow enabled in onCreate; it only finishes this activity, and any
        // other item goes to the default handling.
        return if (itemId == android.R.id.home) {
            finish()
            true
        } else
            super.onOptionsItemSelected(item)

    }

    private fun loadInterstitialAd() {
        // Create listeners for the Interstitial Ad
        val interstitialAdListener = object : InterstitialAdListener {
            override fun onInterstitialDisplayed(ad: Ad?) {
                // Interstitial ad displayed callback
                Log.e("TAG", "Interstitial ad displayed.")
            }

            // Continues to the detail screen with whatever link setLink stored before the ad was
            // shown.
            override fun onInterstitialDismissed(ad: Ad?) {
                // Interstitial dismissed callback
                openDetail()
            }

            override fun onError(ad: Ad?, adError: AdError) {
                // Ad error callback: fall back to AdMob
                loadAdMob();
                Log.e(
                    "TAG",
                    "Interstitial ad failed to load: " + adError.errorMessage
                )
            }

            override fun onAdLoaded(ad: Ad?) {
                // Interstitial ad is loaded and ready to be displayed
                Log.d(
                    "TAG",
                    "Interstitial ad is loaded and ready to be displayed!"
                )
            }

            override fun onAdClicked(ad: Ad?) {
                // Ad clicked callback
                Log.d("TAG", "Interstitial ad clicked!")
            }

            override fun onLoggingImpression(ad: Ad?) {
                // Ad impression logged callback
                Log.d("TAG", "Interstitial ad impression logged!")
            }
        }
        // load the ad
        interstitialAd?.loadAd(
            interstitialAd?.buildLoadAdConfig()
                ?.withAdListener(interstitialAdListener)
                ?.build()
        )
    }

    /**
     * Entry point for a chosen favorite: the link is stored first because every ad callback that
     * opens the detail screen reads this field rather than a parameter.
     */
    fun setLink(link: String?) {
        this.link = link;
        showInterstitialAd()
    }

    private fun showInterstitialAd() {
        // The !! is safe to reach here because onCreate always assigns interstitialAd. If that ad
        // has not loaded, a StartApp ad is shown instead, and its adHidden or adNotDisplayed opens
        // the detail screen.
        if (interstitialAd!!.isAdLoaded()) {
            interstitialAd?.show()
        } else {
            // A new StartAppAd is built on every call; it is not kept in a field.
            StartAppAd(this).showAd(object : AdDisplayListener {
                override fun adHidden(ad: com.startapp.android.publish.adsCommon.Ad?) {
                    openDetail()
                }

                override fun adClicked(ad: com.startapp.android.publish.adsCommon.Ad?) {

                }

                override fun adDisplayed(ad: com.startapp.android.publish.adsCommon.Ad?) {

                }

                override fun adNotDisplayed(ad: com.startapp.android.publish.adsCommon.Ad?) {
                    openDetail()
                }
            })
        }
    }

    /**
     * Started only from the Facebook onError callback. Its onAdClosed override opens the detail
     * screen.
     */
    private fun loadAdMob() {
        adMobInterstitial?.setAdUnitId(AdConfig.interstitialAdUnitId)
        // A plain request with no extra targeting, kept in the adRequest field.
        adRequest = com.google.android.gms.ads.AdRequest.Builder()
            .build()

        adMobInterstitial?.setAdListener(object : AdListener() {

            override fun onAdLoaded() {
            }

            // Closing the AdMob interstitial takes the same route as the other ad paths:
            // openDetail with the stored link.
            override fun onAdClosed() {
                openDetail()
            }
        })


        adMobInterstitial?.loadAd(adRequest)

    }

    private fun openDetail() {
        val intent = Intent(this, FavDetailActivity::class.java)
        // The "Link" key has to match the getStringExtra("Link") read in
        // FavDetailActivity.onCreate.
        intent.putExtra("Link", link)
        startActivity(intent)
    }

    /**
     * Reloads everything from the repository and builds a new adapter, so the grid always mirrors
     * stored favorites; for example, 0 stored items show layoutConnection, and 3 items hide it and
     * fill the grid with 3 cells.
     */
    fun refreshFavorites() {
        favorites.clear()
        previousFavorites.clear()
        // repository!! requires onCreate to have run; getFavorites replaces the whole list
        // contents.
        favorites.addAll(repository!!.getFavorites())
        if(favorites.size<1){
            connectionLayout?.setVisibility(View.VISIBLE);
        }else{
            connectionLayout?.setVisibility(View.GONE);
        }
        // A new FavoritesAdapter wraps the refilled list and replaces the RecyclerView's previous
        // adapter.
        adapter = FavoritesAdapter(this, favorites)
        recyclerView!!.setAdapter(adapter)

    }

    /**
     * Reloads the whole list rather than updating one position; the notify call then goes to the
     * adapter just created by refreshFavorites.
     */
    fun onDataChanged(index: Int?) {
        refreshFavorites()
        adapter.notifyDataSetChanged()
    }
}
