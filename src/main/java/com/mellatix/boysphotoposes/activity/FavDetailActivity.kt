/*
 * Shows one favorite image from the Link extra and, on share, saves it as a JPEG and passes it to
 * the system share sheet after an interstitial ad. onCreate reads the link, hides the delete
 * button, loads a Facebook banner, draws the image with Glide and starts loading the Facebook
 * interstitial. shareClick shows that interstitial or a StartApp ad. The Facebook dismissal, the
 * StartApp hidden or not-displayed callbacks and the AdMob close each call loadImage. loadImage
 * fetches the image as a Bitmap, stores it through setBitmap and calls saveAndShareImage.
 * deleteClick asks for confirmation, removes the link from FavRepository and closes the screen.
 */
package com.mellatix.boysphotoposes.activity

import android.app.AlertDialog
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.os.Environment
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.FileProvider
import com.facebook.ads.Ad
import com.facebook.ads.AdError
import com.facebook.ads.AdSize
import com.facebook.ads.AdView
import com.facebook.ads.InterstitialAd
import com.facebook.ads.InterstitialAdListener
import com.mellatix.boysphotoposes.MyApplication
import com.mellatix.boysphotoposes.R
import com.mellatix.boysphotoposes.prefs.AdConfig
import com.mellatix.boysphotoposes.prefs.FavRepository
import com.startapp.android.publish.adsCommon.StartAppAd
import com.startapp.android.publish.adsCommon.adListeners.AdDisplayListener
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream

class FavDetailActivity : AppCompatActivity() {
    /**
     * Set to this in onCreate; the Glide calls use context!!, so they depend on onCreate having
     * run.
     */
    private var context: Context? = null
    private var interstitialAd: InterstitialAd? = null
    private var deleteButton: LinearLayout? = null
    private var imageView: ImageView? = null
    private var bannerContainer: LinearLayout? = null
    /**
     * Null until loadImage's target receives a decoded image; saveAndShareImage compresses it only
     * when it is set.
     */
    private var bitmap: Bitmap? = null
    private var adRequest: com.google.android.gms.ads.AdRequest? = null
    private var adMobInterstitial: com.google.android.gms.ads.InterstitialAd? = null
    /**
     * Readable from outside but set only here, from the "Link" extra written by
     * FavActivity.openDetail; it is null if the extra is absent.
     */
    var link: String? = null
        private set
    private var bannerAdView: AdView? = null
    private var repository: FavRepository? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_work_detail)

        context = this
        interstitialAd = InterstitialAd(this, AdConfig.facebookInterstitialPlacementId)

        adMobInterstitial = com.google.android.gms.ads.InterstitialAd(MyApplication.getInstance())
        link = intent.getStringExtra("Link")

        deleteButton = findViewById(R.id.btn_delete)
        // Hidden at start; no code in this class makes the button visible again.
        deleteButton?.visibility = View.GONE
        repository = FavRepository(this)

        imageView = findViewById(R.id.img)
        bannerContainer = findViewById(R.id.layoutAdv)

        loadBannerAd()

        // This load only draws the image into the view; the share path loads the same link again
        // as a Bitmap.
        Glide.with(context!!).load(link).into(imageView!!)

        // Started at creation so the interstitial may be loaded by the time shareClick asks for
        // it.
        loadInterstitialAd()
    }

    override fun onDestroy() {
        bannerAdView?.destroy()
        interstitialAd?.destroy()
        super.onDestroy()
    }


    private fun loadInterstitialAd() {

        // Create listeners for the Interstitial Ad
        val interstitialAdListener = object : InterstitialAdListener {
            override fun onInterstitialDisplayed(ad: Ad?) {
                // Interstitial ad displayed callback
                Log.e("TAG", "Interstitial ad displayed.")
            }

            // Dismissing the Facebook ad moves on to the share step.
            override fun onInterstitialDismissed(ad: Ad?) {
                // Interstitial dismissed callback
                loadImage();
            }

            // Loading runs in onCreate, so this AdMob fallback starts at load time. Its onAdClosed
            // override also calls loadImage.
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

    private fun loadAdMob() {
        adMobInterstitial?.setAdUnitId(AdConfig.interstitialAdUnitId)

        // A plain request with no extra targeting, kept in the adRequest field.
        adRequest = com.google.android.gms.ads.AdRequest.Builder()
            .build()

        adMobInterstitial?.setAdListener(object : com.google.android.gms.ads.AdListener() {

            override fun onAdLoaded() {
            }

            override fun onAdClosed() {
                // Closing the AdMob interstitial leads to the same share step as the other ad
                // paths.
                loadImage()
            }
        })


        adMobInterstitial?.loadAd(adRequest)

    }

    private fun loadImage() {
        // asBitmap makes Glide hand the target a decoded Bitmap, which saveAndShareImage needs for
        // compress.
        val builder = Glide.with(context!!).asBitmap()
        builder.load(link)
        // onResourceReady runs only when the load succeeds; if it fails, nothing is saved or
        // shared.
        builder.into(object : SimpleTarget<Bitmap>() {
            override fun onResourceReady(
                resource: Bitmap,
                transition: Transition<in Bitmap>?
            ) {
                // The field must be set before the save, because saveAndShareImage reads
                // this.bitmap rather than taking a parameter.
                setBitmap(resource)
                saveAndShareImage()
            }
        })
    }

    /**
     * If the Facebook interstitial is not loaded, a StartApp ad is shown instead. Its adHidden or
     * adNotDisplayed continues to loadImage.
     */
    private fun showInterstitialAd() {
        // The !! depends on onCreate having created interstitialAd.
        if (interstitialAd!!.isAdLoaded) {
            interstitialAd?.show()
        } else {
            StartAppAd(this).showAd(object : AdDisplayListener {
                override fun adHidden(ad: com.startapp.android.publish.adsCommon.Ad?) {
                    loadImage()
                }

                override fun adClicked(ad: com.startapp.android.publish.adsCommon.Ad?) {

                }

                override fun adDisplayed(ad: com.startapp.android.publish.adsCommon.Ad?) {

                }

                override fun adNotDisplayed(ad: com.startapp.android.publish.adsCommon.Ad?) {
                    loadImage()
                }
            })
        }
    }

    /**
     * Compresses the bitmap to JPEG in memory, writes it to a new file under the external storage
     * directory, and shares it through a FileProvider content URI. For example, if
     * currentTimeMillis returns 123, the file is BoysPhotoPoses/BoysPhotoPoses123.jpg.
     */
    fun saveAndShareImage() {
        val bytes = ByteArrayOutputStream()
        // With a null bitmap the stream stays empty, and a zero-length file is written and shared.
        if (bitmap!=null) {
            bitmap!!.compress(Bitmap.CompressFormat.JPEG, 100, bytes)
        }

        val wallpaperDirectory = File(
            Environment.getExternalStorageDirectory().toString() + "/BoysPhotoPoses/")
        if (!wallpaperDirectory.exists()) {
            // mkdir's result is not checked; if the folder still does not exist, createNewFile
            // throws an IOException, which the catch below turns into the toast.
            wallpaperDirectory.mkdir()
        }

        val path =
            wallpaperDirectory.absolutePath.toString()
        // The millisecond timestamp keeps file names distinct between shares made in different
        // milliseconds.
        val filename = "BoysPhotoPoses" + System.currentTimeMillis() + ".jpg"
        val file = File(path, filename)

        // A write failure is told to the user, and nothing is shared.
        try {
            file.createNewFile()
            // use closes the stream even when write throws.
            FileOutputStream(file).use { it.write(bytes.toByteArray()) }
        } catch (e: Exception) {
            Toast.makeText(applicationContext, "Image could not be saved", Toast.LENGTH_LONG).show()
            return
        }
        // The authority has to match a FileProvider declared for this app whose paths cover this
        // folder; otherwise getUriForFile throws IllegalArgumentException.
        val uri = FileProvider.getUriForFile(this, "com.mellatix.boysphotoposes.fileprovider", file)
        val share = Intent(Intent.ACTION_SEND)
        share.type = "image/*"
        share.putExtra(Intent.EXTRA_STREAM, uri)
        // Without this flag, the receiving app could not read the content URI.
        share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        // The store link is built from this app's packageName, and the app name comes from
        // resources.
        share.putExtra(Intent.EXTRA_TEXT,
            "\nDownload " + resources?.getString(R.string.app_name) +
                    " App for Lattest photo poses\n\n" + "https://play.google.com/store/apps/details?id=" + packageName + "\n\n"
        )

        // If no app handles ACTION_SEND, the exception is swallowed; the saved file stays on disk
        // and the user sees nothing.
        try {
            startActivity(share)
        } catch (e: ActivityNotFoundException) {
        }
    }

    fun loadBannerAd() {
        // The banner is created, attached to the container and then loaded, in that order.
        bannerAdView = AdView(this, AdConfig.facebookBannerPlacementId, AdSize.BANNER_HEIGHT_50)
        bannerContainer?.addView(bannerAdView)
        bannerAdView?.loadAd()
    }

    /**
     * Public so that loadImage's target can hand over the decoded image.
     */
    fun setBitmap(bitmap: Bitmap?) {
        this.bitmap = bitmap
    }


    fun backClick(view: View?) {
        finish()
    }

    /**
     * OK removes this screen's link from the repository and finishes; Cancel only closes the
     * dialog; any exception while building or showing the dialog is swallowed.
     */
    fun deleteClick(view: View?) {
        try {
            val builder = AlertDialog.Builder(this)
            builder.setMessage("Are you sure you want to delete this file ?")
            builder.setTitle(resources.getString(R.string.app_name))
            builder.setIcon(R.drawable.appicon)
            builder.setPositiveButton("Ok") { _, _ ->
                repository?.removeFavorite(link)
                finish()
            }

            builder.setNegativeButton("Cancel") { _, _ -> }
            builder.show()
        } catch (e1: Exception) {
        }
    }


    /**
     * Sharing does not start here: the ad is shown first, and its callbacks continue to loadImage
     * and saveAndShareImage.
     */
    fun shareClick(view: View?) {
        showInterstitialAd()
    }

}
