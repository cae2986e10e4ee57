/*
 * Shows one saved image full screen from the file path passed in the Link extra, with a Facebook
 * banner, and lets the user delete or share it. onCreate loads the image with Glide and starts a
 * Facebook interstitial load, falling back to an AdMob load when Facebook reports an error.
 * shareClick goes through showInterstitialAd, and each ad's dismiss, close or not-shown callback
 * calls shareImage, so sharing happens only after the ad step ends. deleteClick asks for
 * confirmation, removes the file and closes the screen.
 */
package com.mellatix.boysphotoposes.activity

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.FileProvider

import com.bumptech.glide.Glide
import com.facebook.ads.Ad
import com.facebook.ads.AdError
import com.facebook.ads.AdSize
import com.facebook.ads.AdView
import com.facebook.ads.InterstitialAd
import com.facebook.ads.InterstitialAdListener
import com.google.android.gms.ads.AdListener
import com.mellatix.boysphotoposes.MyApplication
import com.mellatix.boysphotoposes.R
import com.mellatix.boysphotoposes.prefs.AdConfig
import com.startapp.android.publish.adsCommon.StartAppAd
import com.startapp.android.publish.adsCommon.adListeners.AdDisplayListener

import java.io.File

class MyWorkDetailActivity : AppCompatActivity() {
    private var context: Context? = null
    /**
     * Absolute file path from the Link extra, or null if the extra is missing. Glide, shareImage
     * and deleteClick all use it.
     */
    private var link: String? = null
    private var imageView: ImageView? = null
    private var adContainer: LinearLayout? = null

    // Facebook Ads
    private var bannerAdView: AdView? = null
    private var interstitialAd: InterstitialAd? = null

    // Google Ads
    private var adMobInterstitial: com.google.android.gms.ads.InterstitialAd? = null
    private var adRequest: com.google.android.gms.ads.AdRequest? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_work_detail)
        context = this
        interstitialAd = InterstitialAd(context, AdConfig.facebookInterstitialPlacementId)
        adMobInterstitial = com.google.android.gms.ads.InterstitialAd(MyApplication.instance)

        link = intent.getStringExtra("Link")
        imageView = findViewById(R.id.img)
        adContainer = findViewById(R.id.layoutAdv)

        loadBannerAd()

        Glide.with(context!!).load("file://$link").into(imageView!!)

        // Loading starts at creation so an ad may be ready by the time shareClick is pressed. If
        // it is not, showInterstitialAd falls back to StartApp.
        loadInterstitialAd()
    }

    fun loadBannerAd() {

        // Banner Ad
        bannerAdView = AdView(this, AdConfig.facebookBannerPlacementId, AdSize.BANNER_HEIGHT_50)
        // Request an ad
        adContainer?.addView(bannerAdView)
        bannerAdView?.loadAd()
    }


    private fun loadInterstitialAd() {

        // Only onInterstitialDismissed and onError affect the flow here, and the other callbacks
        // just log.
        val facebookAdListener = object : InterstitialAdListener {
            override fun onInterstitialDisplayed(ad: Ad?) {
                Log.e("TAG", "Interstitial ad displayed.")
            }

            override fun onInterstitialDismissed(ad: Ad?) {

                shareImage()
            }

            // On failure the AdMob interstitial is loaded instead, and its close callback also
            // shares the image.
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
        val buildLoadAdConfig = interstitialAd?.buildLoadAdConfig();
        interstitialAd?.loadAd(
            buildLoadAdConfig?.withAdListener(facebookAdListener)?.build()
        );
    }

    private fun loadGoogleAd() {

        adMobInterstitial?.setAdUnitId(AdConfig.interstitialAdUnitId)
        adRequest = com.google.android.gms.ads.AdRequest.Builder().build()
        adMobInterstitial?.setAdListener(object : AdListener() {
            override fun onAdLoaded() {

            }

            override fun onAdClosed() {
                shareImage()
            }
        })
        adMobInterstitial?.loadAd(adRequest)

    }

    /**
     * Frees the Facebook banner and interstitial before teardown.
     */
    override fun onDestroy() {

        // Destroy the banner ad when view destroy
        bannerAdView?.destroy()
        interstitialAd?.destroy()
        super.onDestroy()
    }

    /**
     * Builds an ACTION_SEND intent carrying a promotional text with the app name and its store
     * link, plus the image as a content URI.
     */
    private fun shareImage() {
        val share = Intent(Intent.ACTION_SEND)
        share.type = "image/png"
        share.putExtra(
            Intent.EXTRA_TEXT, "\nDownload "
                    + resources?.getString(R.string.app_name) + " App for Lattest photo poses\n\n"
                    + "https://play.google.com/store/apps/details?id=" + packageName + "\n\n"
        )
        // FileProvider.getUriForFile turns the path into a content URI under the given authority,
        // which must match a provider declared for the app. It throws IllegalArgumentException
        // when the file lies outside that provider's configured paths.
        val imageFile = File(link)
        share.putExtra(
            Intent.EXTRA_STREAM,
            FileProvider.getUriForFile(
                this,
                "com.mellatix.boysphotoposes.fileprovider",
                imageFile
            )
        )
        startActivityForResult(Intent.createChooser(share, "Share"), 1)
    }

    private fun showInterstitialAd() {
        // With no Facebook ad loaded, StartApp is tried. Its adHidden or adNotDisplayed leads to
        // sharing.
        if (interstitialAd?.isAdLoaded!!) {
            interstitialAd?.show()
        } else {
            val startAppAd = StartAppAd(this)
            startAppAd.showAd(object : AdDisplayListener {
                override fun adHidden(ad: com.startapp.android.publish.adsCommon.Ad?) {
                    shareImage()
                }

                override fun adDisplayed(ad: com.startapp.android.publish.adsCommon.Ad?) {

                }

                override fun adClicked(ad: com.startapp.android.publish.adsCommon.Ad?) {

                }

                override fun adNotDisplayed(ad: com.startapp.android.publish.adsCommon.Ad?) {
                    shareImage()
                }
            })
        }


    }

    /**
     * Gives the delete dialog's callback the current link.
     */
    fun getLink(): String? {
        return link
    }

    fun backClick(view: View?) {

        finish()
    }


    /**
     * Shows a confirmation dialog, and only Ok deletes. The screen finishes whatever delete
     * returns, leaving MyWorkActivity to refresh its grid in onResume.
     */
    fun deleteClick(view: View?) {
        try {
            val builder = AlertDialog.Builder(this)
            builder.setMessage("Are you sure you want to delete this file ?")
            builder.setTitle(resources.getString(R.string.app_name))
            builder.setIcon(R.drawable.appicon)
            builder.setPositiveButton(
                "Ok"
            ) { dialog, which ->
                val imageFile = File(getLink())
                imageFile.delete()
                finish()
            }
            builder.setNegativeButton(
                "Cancel",
                DialogInterface.OnClickListener { _, _ -> /* User clicked Cancel */ })
            builder.show()

        } catch (e: Exception) {

        }
    }

    /**
     * Sharing always goes through the interstitial step first, and shareImage is reached from its
     * callbacks.
     */
    fun shareClick(view: View?) {
        showInterstitialAd()
    }
}
