/*
 * Shows the wallpapers in AdConfig.categoryWallpapers in a swipeable Deck pager and lets the user
 * save or share the one on screen. onPageSelected keeps currentPosition in step with the pager,
 * and both buttons read the image URL and id at that index. A click first asks for write-storage
 * permission and reports a download to the server. The download button then shows an interstitial
 * whose close leads to loadAndSaveImage and saveImage, while the share button loads the bitmap
 * directly and calls shareImage. The bitmap field carries the image from the Glide callback into
 * the save or share step, so setBitmap must run first.
 */
package com.mellatix.boysphotoposes.activity

import android.Manifest
import android.app.ProgressDialog
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.os.Environment
import android.util.Log
import android.view.MenuItem
import android.view.View
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.FileProvider
import androidx.viewpager.widget.ViewPager

import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.facebook.ads.Ad
import com.facebook.ads.AdError
import com.facebook.ads.AdSize
import com.facebook.ads.AdView
import com.facebook.ads.InterstitialAd
import com.facebook.ads.InterstitialAdListener
import com.github.clans.fab.FloatingActionButton
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.mellatix.boysphotoposes.MyApplication
import com.mellatix.boysphotoposes.R
import com.mellatix.boysphotoposes.adapter.WallpaperPagerAdapter2
import com.mellatix.boysphotoposes.model.ApiResponse
import com.mellatix.boysphotoposes.prefs.AdConfig
import com.mellatix.boysphotoposes.viewpager.Deck
import com.nabinbhandari.android.permissions.PermissionHandler
import com.nabinbhandari.android.permissions.Permissions
import com.startapp.android.publish.adsCommon.StartAppAd
import com.startapp.android.publish.adsCommon.adListeners.AdDisplayListener

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream

import wallpaper.net.WallpaperApi

/**
 * Full-screen pager over the items in AdConfig.categoryWallpapers, with a download button (ad,
 * then save) and a share button. Both require storage permission.
 */
class DetailActivity : AppCompatActivity(), View.OnClickListener,
    ViewPager.OnPageChangeListener {
    /**
     * Created in onCreate; saveImage reads isShowing with !!, so the dialog must exist before any
     * save runs.
     */
    private var progressDialog: ProgressDialog? = null
    /**
     * Last image delivered by Glide, set through setBitmap just before saveImage or shareImage
     * compresses it.
     */
    private var bitmap: Bitmap? = null
    /**
     * Only loaded after the Facebook interstitial reports an error; loadAdMobAd gives it a
     * listener so that closing it also leads to loadAndSaveImage.
     */
    private var adMobInterstitial: com.google.android.gms.ads.InterstitialAd? = null
    private var adRequest: AdRequest? = null
    private var adView: AdView? = null
    private var interstitialAd: InterstitialAd? = null
    private var adLayout: LinearLayout? = null
    private var adapter: WallpaperPagerAdapter2? = null
    private var downloadButton: FloatingActionButton? = null
    private var setButton: FloatingActionButton? = null
    private var context: Context? = null
    /**
     * Read from the "pos" extra in onCreate and used once to place the pager.
     */
    private var initialPosition = 0
    /**
     * Starts at initialPosition, then follows onPageSelected; it indexes
     * AdConfig.categoryWallpapers.data for every save, share and download report.
     */
    private var currentPosition = 0
    /**
     * Looked up on first use, which happens in onCreate after setContentView; reading it earlier
     * would not find the view.
     */
    private val deckPager: Deck by lazy { findViewById<Deck>(R.id.pager) }

    // Falls back to AdMob when the Facebook interstitial fails to load.
    private fun loadInterstitialAd() {
        // Each ad outcome that matters leads toward saving: an error hands over to AdMob, and
        // dismissal of a shown ad calls loadAndSaveImage.
        val interstitialListener = object : InterstitialAdListener {
            override fun onError(ad: Ad?, adError: AdError) {
                loadAdMobAd()
                Log.e("TAG", "Interstitial ad failed to load: " + adError.errorMessage)
            }

            override fun onAdLoaded(ad: Ad?) {
                Log.d("TAG", "Interstitial ad is loaded and ready to be displayed!")
            }

            override fun onAdClicked(ad: Ad?) {
                Log.d("TAG", "Interstitial ad clicked!")
            }

            override fun onLoggingImpression(ad: Ad?) {
                Log.d("TAG", "Interstitial ad impression logged!")
            }

            override fun onInterstitialDisplayed(ad: Ad?) {
                Log.e("TAG", "Interstitial ad displayed.")
            }

            override fun onInterstitialDismissed(ad: Ad?) {
                loadAndSaveImage()
            }
        }
        // interstitialAd is assigned in onCreate before this runs; the listener travels with the
        // load config, so it applies only to the ad loaded here.
        if (interstitialAd != null) {
            interstitialAd?.loadAd(
                interstitialAd?.buildLoadAdConfig()?.withAdListener(interstitialListener)?.build()
            )
        }
    }

    private fun loadAdMobAd() {
        adMobInterstitial?.setAdUnitId(AdConfig.interstitialAdUnitId)
        adRequest = AdRequest.Builder().build()
        // Closing this ad continues to the same save step as the Facebook and StartApp paths.
        adMobInterstitial?.setAdListener(object : AdListener() {
            override fun onAdClosed() {
                loadAndSaveImage()
            }
            override fun onAdLoaded() {}
        })
        adMobInterstitial?.loadAd(adRequest)
    }

    // Fetches the current image as a bitmap and saves it once it is ready.
    private fun loadAndSaveImage() {
        // The dialog is not cancelable. It is dismissed at the end of saveImage, or when the image
        // can't be loaded.
        progressDialog?.show()
        // Uses the activity stored in context; the target callbacks fire after the load finishes,
        // so the save happens asynchronously while the dialog is up.
        Glide.with(context!!).asBitmap()
            .load(AdConfig.categoryWallpapers?.data?.get(currentPosition)?.image)
            .into(object : SimpleTarget<Bitmap>() {
                override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                    setBitmap(resource)
                    saveImage()
                }

                override fun onLoadFailed(errorDrawable: Drawable?) {
                    Toast.makeText(applicationContext, "Image could not be saved", Toast.LENGTH_LONG).show()
                    progressDialog?.dismiss()
                }
            })
    }

    /**
     * "download" is sent for both the download and share buttons.
     */
    private fun sendDownloadRequest(wallpaperId: String?) {
        // The call is queued and DownloadCallback ignores its outcome, so the save or share goes
        // ahead without waiting for the server.
        MyApplication.retrofit!!.create(WallpaperApi::class.java)
            .setWallpaperViewDownload(AdConfig.secureToken, wallpaperId, "download")
            ?.enqueue(DownloadCallback())
    }

    // Shows the Facebook interstitial if loaded, otherwise a StartApp ad; the image is saved afterwards.
    private fun showInterstitialAd() {
        // isAdLoaded is false when the preload from loadInterstitialAd failed or has not finished;
        // the !! would throw only if interstitialAd were null, which onCreate prevents.
        if (interstitialAd?.isAdLoaded!!) {
            interstitialAd?.show()
        } else {
            // StartApp is the fallback; adHidden and adNotDisplayed both call loadAndSaveImage, so
            // the image is saved even when no ad appears.
            StartAppAd(this).showAd(object : AdDisplayListener {
                override fun adHidden(ad: com.startapp.android.publish.adsCommon.Ad?) {
                    loadAndSaveImage()
                }
                override fun adDisplayed(ad: com.startapp.android.publish.adsCommon.Ad?) {}
                override fun adClicked(ad: com.startapp.android.publish.adsCommon.Ad?) {}
                override fun adNotDisplayed(ad: com.startapp.android.publish.adsCommon.Ad?) {
                    loadAndSaveImage()
                }
            })
        }
    }

    fun saveImage() {
        val stream = ByteArrayOutputStream()
        // Encodes at quality 100 into memory first, so the file receives a single byte array.
        bitmap?.compress(Bitmap.CompressFormat.JPEG, 100, stream)
        // The folder sits directly under the external storage root, so one mkdir creates it when
        // it is missing.
        val root = File(Environment.getExternalStorageDirectory().toString() + "/BoysPhotoPoses/")
        if (!root.exists()) {
            root.mkdir()
        }
        val dir = root.absolutePath
        // Names use the current millisecond count, e.g. 1234 gives BoysPhotoPoses1234.jpg, so
        // successive saves get distinct files.
        val name = "BoysPhotoPoses" + System.currentTimeMillis() + ".jpg"
        val file = File(dir, name)
        try {
            file.createNewFile()
            // use closes the stream even if write throws; the exception then reaches the catch and
            // shows the failure toast.
            FileOutputStream(file).use { it.write(stream.toByteArray()) }
            Toast.makeText(applicationContext, "Image saved successfully", Toast.LENGTH_LONG).show()
        } catch (e: Exception) {
            Toast.makeText(applicationContext, "Image could not be saved", Toast.LENGTH_LONG).show()
        }

        // The dialog is dismissed whether or not the write succeeded.
        if (progressDialog?.isShowing!!) {
            progressDialog?.dismiss()
        }
    }

    /**
     * Writes a new copy of the bitmap in the same way as saveImage, then offers it through
     * ACTION_SEND as a content URI. Nothing is offered when the write fails.
     */
    fun shareImage() {
        val stream = ByteArrayOutputStream()
        bitmap?.compress(Bitmap.CompressFormat.JPEG, 100, stream)
        val root = File(Environment.getExternalStorageDirectory().toString() + "/BoysPhotoPoses/")
        if (!root.exists()) {
            root.mkdir()
        }
        val dir = root.absolutePath
        val name = "BoysPhotoPoses" + System.currentTimeMillis() + ".jpg"
        val file = File(dir, name)
        try {
            file.createNewFile()
            FileOutputStream(file).use { it.write(stream.toByteArray()) }
        } catch (e: Exception) {
            Toast.makeText(applicationContext, "Image could not be saved", Toast.LENGTH_LONG).show()
            return
        }

        // The authority string must match a FileProvider declared in the app manifest, or
        // getUriForFile throws IllegalArgumentException.
        val uri = FileProvider.getUriForFile(this, "com.mellatix.boysphotoposes.fileprovider", file)
        val shareintent = Intent(Intent.ACTION_SEND)
        shareintent.type = "image/*"
        shareintent.putExtra(Intent.EXTRA_STREAM, uri)
        // Lets the app the user picks read the content URI without holding a storage permission of
        // its own.
        shareintent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        shareintent.putExtra(
            Intent.EXTRA_TEXT,
            "\nDownload " + resources?.getString(R.string.app_name) + " App for Lattest photo poses\n\n" + "https://play.google.com/store/apps/details?id=" + packageName + "\n\n"
        )
        try {
            // If no app handles ACTION_SEND, the exception is swallowed and nothing is shown.
            startActivity(shareintent)
        } catch (ex: ActivityNotFoundException) {
        }

    }

    // Reports a download to the server; the reply is checked but not acted on.
    class DownloadCallback : Callback<ApiResponse> {
        /**
         * Declared as a nested class without inner, so it holds no reference to the activity while
         * the request is in flight.
         */
        override fun onResponse(call: Call<ApiResponse>, response: Response<ApiResponse>) {
            response.body()?.status.equals("true", ignoreCase = true)
        }

        override fun onFailure(call: Call<ApiResponse>, t: Throwable) {}
    }

    /**
     * Returns the activity itself once onCreate has run, and null before that.
     */
    fun getContext(): Context? {
        return context
    }

    fun setBitmap(bitmap: Bitmap) {
        this.bitmap = bitmap
    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
    }

    /**
     * Fires on each settled page change; currentPosition then decides which item the buttons act
     * on.
     */
    override fun onPageSelected(position: Int) {
        currentPosition = position
    }

    override fun onPageScrollStateChanged(state: Int) {
    }

    override fun onClick(view: View?) {
        // The two nulls pass no rationale or options to the permissions library; the request and
        // the button action happen only inside onGranted.
        Permissions.check(this, arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), null, null, object : PermissionHandler() {
            override fun onGranted() {
                sendDownloadRequest(AdConfig.categoryWallpapers?.data?.get(currentPosition)?.id)
                when (view?.id) {
                    R.id.lblDownload -> showInterstitialAd()
                    // Share skips the ad and the progress dialog; SimpleTarget's default
                    // onLoadFailed does nothing, so a failed load ends silently.
                    R.id.lblSet ->
                        Glide.with(getContext()!!).asBitmap()
                            .load(AdConfig.categoryWallpapers?.data?.get(currentPosition)?.image)
                            .into(object : SimpleTarget<Bitmap>() {
                                override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                                    setBitmap(resource)
                                    shareImage()
                                }
                            })
                }
            }
        })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        getWindow().setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        setContentView(R.layout.activity_detail)
        context = this
        // Both interstitials are created up front, but only the Facebook one starts loading, in
        // loadInterstitialAd at the end of onCreate.
        interstitialAd = InterstitialAd(this, AdConfig.facebookInterstitialPlacementId)
        adMobInterstitial = com.google.android.gms.ads.InterstitialAd(MyApplication.getInstance())
        initialPosition = intent.getIntExtra("pos", 0)
        // Needed because the page listener is added after setCurrentItem, so onPageSelected does
        // not report the starting page.
        currentPosition = initialPosition
        val actionBar = supportActionBar
        // The !! throws if the theme provides no action bar.
        actionBar!!.setDisplayHomeAsUpEnabled(true)
        actionBar.setTitle("Boys Photo Poses")
        adLayout = findViewById(R.id.layoutAdv)
        downloadButton = findViewById(R.id.lblDownload)
        setButton = findViewById(R.id.lblSet)
        Log.e("COUNT:", "" + initialPosition)
        // AdConfig.categoryWallpapers must be filled before this screen starts; the !! throws
        // otherwise.
        adapter =
            WallpaperPagerAdapter2(context!!, AdConfig.categoryWallpapers!!)
        deckPager.setAdapter(adapter)
        deckPager.setCurrentItem(initialPosition)
        deckPager.addOnPageChangeListener(this)
        progressDialog = ProgressDialog(context)
        progressDialog?.setMessage("Please Wait..")
        progressDialog?.setCancelable(false)
        // A 50 dp Facebook banner placed in layoutAdv and loaded right away.
        adView = AdView(this, AdConfig.facebookBannerPlacementId, AdSize.BANNER_HEIGHT_50)
        adLayout?.addView(adView)
        adView?.loadAd()
        downloadButton?.setOnClickListener(this)
        setButton?.setOnClickListener(this)
        loadInterstitialAd()
    }

    /**
     * Releases both Facebook ads before the activity goes away; the AdMob interstitial gets no
     * call here.
     */
    override fun onDestroy() {
        adView?.destroy()
        interstitialAd?.destroy()
        super.onDestroy()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The up arrow enabled in onCreate behaves like the back button.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed(); return true
        }
        return super.onOptionsItemSelected(item)
    }
}
