/*
 * Shows the wallpapers from AdConfig.appWallpapers in a full-screen swipeable pager, with one
 * button that saves the current image to external storage and one that shares it. Both buttons
 * first ask for write-storage permission and, once it is granted, report a download to the server.
 * The save path then shows an interstitial and saves only after that ad closes or fails to show.
 * The share path loads the image with Glide and sends it through a FileProvider URI.
 * currentPosition, kept up to date by page selection, picks the wallpaper for every action, and
 * the bitmap field carries the loaded image from Glide's callback to the save or share step.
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
import com.mellatix.boysphotoposes.adapter.WallpaperPagerAdapter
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
import wallpaper.net.WallpaperApi
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream

class NewDetailActivity : AppCompatActivity(), View.OnClickListener, ViewPager.OnPageChangeListener {

    private var downloadButton: FloatingActionButton? = null
    private var setButton: FloatingActionButton? = null
    private var progressDialog: ProgressDialog? = null
    private var adMobInterstitial: com.google.android.gms.ads.InterstitialAd? = null
    private var adRequest: AdRequest? = null
    private var adapter: WallpaperPagerAdapter? = null
    private var context: Context? = null
    /**
     * Starting page, read from the "pos" intent extra; 0 when the extra is absent.
     */
    private var initialPosition: Int = 0
    /**
     * Index into AdConfig.appWallpapers.data used by saving, sharing and download reporting; it
     * starts at initialPosition and changes only in onPageSelected.
     */
    private var currentPosition: Int = 0
    private var interstitialAd: InterstitialAd? = null
    private val deckPager: Deck by lazy { findViewById<Deck>(R.id.pager) }
    private var adView: AdView? = null
    private var adContainer: LinearLayout? = null

    /**
     * Loads the Facebook interstitial built in onCreate with the "facebookInterstitialPlacementId"
     * placement. Its listener ties dismissal to downloadCurrentImage, so the save starts only
     * after the user closes the ad.
     */
    private fun loadInterstitialAd() {
        val interstitialAdListener: InterstitialAdListener = object : InterstitialAdListener {
            override fun onInterstitialDisplayed(ad: Ad?) {
                Log.e("TAG", "Interstitial ad displayed.")
            }

            override fun onInterstitialDismissed(ad: Ad?) {
                downloadCurrentImage()
            }

            override fun onError(ad: Ad?, adError: AdError) {
                // Fall back to the AdMob interstitial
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
        }

        // The safe calls mean nothing loads if onCreate has not created interstitialAd yet;
        // onCreate calls this method last for that reason.
        interstitialAd?.loadAd(
            interstitialAd?.buildLoadAdConfig()
                ?.withAdListener(interstitialAdListener)
                ?.build()
        )
    }

    /**
     * Sets the AdMob unit id and a fresh request, then loads the ad; closing that ad also leads to
     * downloadCurrentImage.
     */
    private fun loadAdMobAd() {
        //Google AdMob
        adMobInterstitial?.setAdUnitId(AdConfig.interstitialAdUnitId)
        adRequest = AdRequest.Builder().build()

        adMobInterstitial?.setAdListener(object : AdListener() {
            override fun onAdLoaded() {
            }

            override fun onAdClosed() {
                downloadCurrentImage()
            }
        })

        adMobInterstitial?.loadAd(adRequest)
    }

    /**
     * Holds the last image delivered by Glide until saveImageToGallery or shareCurrentImage writes
     * it out.
     */
    private var bitmap: Bitmap? = null

    /**
     * Shows the non-cancelable dialog, then loads the wallpaper at currentPosition as a bitmap. On
     * success it stores the bitmap and saves it, and the save dismisses the dialog. On failure it
     * shows a toast and dismisses the dialog here.
     */
    private fun downloadCurrentImage() {
        progressDialog?.show()
        Glide.with(context!!).asBitmap()
            .load(
                AdConfig.appWallpapers?.data?.get(currentPosition)?.image
            )
            .into(object : SimpleTarget<Bitmap?>() {
                override fun onResourceReady(
                    resource: Bitmap,
                    transition: com.bumptech.glide.request.transition.Transition<in Bitmap?>?
                ) {
                    setBitmap(resource)
                    saveImageToGallery()
                }

                override fun onLoadFailed(errorDrawable: Drawable?) {
                    Toast.makeText(applicationContext, "Image could not be saved", Toast.LENGTH_LONG).show()
                    progressDialog?.dismiss()
                }
            })
    }

    /**
     * Compresses the stored bitmap to JPEG at quality 100 in memory, then writes it into
     * BoysPhotoPoses under the external storage root. The name is the prefix plus the current time
     * in milliseconds: 1234 ms gives BoysPhotoPoses1234.jpg, so saves in different milliseconds do
     * not overwrite each other.
     */
    fun saveImageToGallery() {
        val bytes = ByteArrayOutputStream()
        bitmap?.compress(Bitmap.CompressFormat.JPEG, 100, bytes)
        val wallpaperDirectory = File(
            Environment.getExternalStorageDirectory().toString() + "/BoysPhotoPoses/"
        )
        // mkdir creates only this last folder level and its result is not checked; if the folder
        // is still missing, the file calls below throw and the catch shows the failure toast.
        if (!wallpaperDirectory.exists()) {
            wallpaperDirectory.mkdir()
        }

        val f = File(
            wallpaperDirectory.absolutePath.toString(),
            "BoysPhotoPoses" + System.currentTimeMillis().toString() + ".jpg"
        )
        // The toast tells whether the write succeeded; the dialog is dismissed either way.
        try {
            f.createNewFile()
            FileOutputStream(f).use { it.write(bytes.toByteArray()) }
            Toast.makeText(applicationContext, "Image saved successfully", Toast.LENGTH_LONG).show()
        } catch (e1: Exception) {
            Toast.makeText(applicationContext, "Image could not be saved", Toast.LENGTH_LONG).show()
        }

        // progressDialog is created in onCreate, so the !! holds whenever this runs after
        // onCreate.
        if (progressDialog?.isShowing!!) {
            progressDialog?.dismiss()
        }
    }

    /**
     * Writes the bitmap to a new file the same way as saveImageToGallery, then offers that file to
     * other apps through an ACTION_SEND chooser.
     */
    fun shareCurrentImage() {
        // Save this bitmap to a file.
        val bytes = ByteArrayOutputStream()
        bitmap?.compress(Bitmap.CompressFormat.JPEG, 100, bytes)
        val wallpaperDirectory = File(
            Environment.getExternalStorageDirectory().toString() + "/BoysPhotoPoses/"
        )
        // have the object build the directory structure, if needed.
        if (!wallpaperDirectory.exists()) {
            wallpaperDirectory.mkdir()
        }
        val f = File(
            wallpaperDirectory.absolutePath.toString(),
            "BoysPhotoPoses" + System.currentTimeMillis().toString() + ".jpg"
        )
        try {
            f.createNewFile()
            FileOutputStream(f).use { it.write(bytes.toByteArray()) }
        } catch (e1: Exception) {
            Toast.makeText(applicationContext, "Image could not be saved", Toast.LENGTH_LONG).show()
            // Returning here keeps a share intent from pointing at a file that was never written.
            return
        }
        // The authority string must match the FileProvider declared in the manifest, or
        // getUriForFile throws.
        val uri = FileProvider.getUriForFile(this, "com.mellatix.boysphotoposes.fileprovider", f)
        val shareIntent = Intent(Intent.ACTION_SEND)
        shareIntent.type = "image/*"
        shareIntent.putExtra(Intent.EXTRA_STREAM, uri)
        // Lets the receiving app read the content URI without storage permission of its own.
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        shareIntent.putExtra(
            Intent.EXTRA_TEXT,
            "\nDownload " + this.resources?.getString(R.string.app_name) + " App for Lattest photo poses\n\n" +
                    "https://play.google.com/store/apps/details?id=" + packageName + "\n\n"
        )
        // When no app handles ACTION_SEND, the exception is swallowed and nothing is shown.
        try {
            startActivity(shareIntent)
        } catch (e: ActivityNotFoundException) {
        }
    }

    /**
     * Returns the context set in onCreate, which is null before then; onClick's Glide call relies
     * on it with !!.
     */
    fun getAppContext(): Context? {
        return this.context
    }

    fun setBitmap(bitmap: Bitmap?) {
        this.bitmap = bitmap
    }

    /**
     * setContentView must come before the findViewById calls, and context must be set before the
     * adapter and the progress dialog use it through !!.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        getWindow().setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        setContentView(R.layout.activity_detail)

        context = this@NewDetailActivity
        // This AdMob interstitial is bound to the application instance rather than to this
        // activity.
        adMobInterstitial = com.google.android.gms.ads.InterstitialAd(MyApplication.instance)

        interstitialAd = InterstitialAd(this, AdConfig.facebookInterstitialPlacementId)

        initialPosition = intent.getIntExtra("pos", 0)
        currentPosition = initialPosition

        // The !! requires the activity theme to provide an action bar.
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.title = "Boys Photo Poses"

        adContainer = findViewById(R.id.layoutAdv)

        downloadButton = findViewById(R.id.lblDownload)
        setButton = findViewById(R.id.lblSet)

        Log.e("COUNT:", initialPosition.toString())

        // The !! requires AdConfig.appWallpapers to be filled before this activity starts.
        adapter = WallpaperPagerAdapter(context!!, AdConfig.appWallpapers!!)
        deckPager.adapter = adapter
        // The listener is added after currentItem is set, so the initial position comes from the
        // "pos" extra and not from onPageSelected.
        deckPager.currentItem = initialPosition
        deckPager.addOnPageChangeListener(this)

        // A non-cancelable dialog, so the user cannot dismiss it while an image downloads.
        progressDialog = ProgressDialog(context)
        progressDialog?.setMessage("Please Wait..")
        progressDialog?.setCancelable(false)

        // Adds a 50dp Facebook banner to the layoutAdv container and starts loading it.
        adView = AdView(this, AdConfig.facebookBannerPlacementId, AdSize.BANNER_HEIGHT_50)
        adContainer?.addView(adView)
        adView?.loadAd()

        downloadButton?.setOnClickListener(this)
        setButton?.setOnClickListener(this)

        loadInterstitialAd()
    }

    /**
     * Releases both Facebook ad objects before the activity is torn down.
     */
    override fun onDestroy() {
        if (adView != null) {
            adView!!.destroy()
        }
        if (interstitialAd != null) {
            interstitialAd!!.destroy()
        }
        super.onDestroy()
    }

    /**
     * Creates WallpaperApi from the shared Retrofit instance, which must already be set, and
     * enqueues an asynchronous "download" call with the token and wallpaper id. The id is null if
     * the wallpaper list has no data.
     */
    private fun reportDownload(wallpaperId: String?) {
        val retrofit = MyApplication.retrofit!!
        val wallpaperApi = retrofit.create(WallpaperApi::class.java)

        val call = wallpaperApi.setWallpaperViewDownload(AdConfig.secureToken, wallpaperId, "download")
        call?.enqueue(DownloadCallback())
    }

    private fun showInterstitialAd() {
        // The !! relies on onCreate having created interstitialAd. A loaded Facebook ad saves the
        // image on dismissal; otherwise a StartApp ad is shown.
        if (interstitialAd?.isAdLoaded!!) {
            interstitialAd?.show()
        } else {
            // Fall back to StartApp when the Facebook interstitial is not ready
            StartAppAd(this).showAd(object : AdDisplayListener {
                // Both the hidden and the not-displayed outcomes save the image, so the save still
                // happens when StartApp has no ad to show.
                override fun adHidden(ad: com.startapp.android.publish.adsCommon.Ad?) {
                    downloadCurrentImage()
                }

                override fun adNotDisplayed(ad: com.startapp.android.publish.adsCommon.Ad?) {
                    downloadCurrentImage()
                }

                override fun adClicked(ad: com.startapp.android.publish.adsCommon.Ad?) {
                }

                override fun adDisplayed(ad: com.startapp.android.publish.adsCommon.Ad?) {
                }
            })
        }

    }

    /**
     * Handles both buttons. The download is reported for either button once permission is granted,
     * then the view id picks between the ad-then-save path and the load-then-share path.
     */
    override fun onClick(view: View?) {
        Permissions.check(this, arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), null, null,
            object : PermissionHandler() {
                override fun onGranted() {
                    reportDownload(AdConfig.appWallpapers?.data?.get(currentPosition)?.id)

                    if (view?.id == R.id.lblDownload) {
                        showInterstitialAd()
                    } else if (view?.id == R.id.lblSet) {
                        // Loads the wallpaper at currentPosition; the share starts only once Glide
                        // delivers the bitmap.
                        Glide.with(getAppContext()!!).asBitmap()
                            .load(AdConfig.appWallpapers?.data?.get(currentPosition)?.image)
                            .into(object : SimpleTarget<Bitmap?>() {
                                override fun onResourceReady(
                                    resource: Bitmap,
                                    transition: com.bumptech.glide.request.transition.Transition<in Bitmap?>?
                                ) {
                                    setBitmap(resource)
                                    shareCurrentImage()
                                }
                            })
                    }
                }
            })
    }

    /**
     * Makes the action bar's up arrow behave like the back button.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId
        if (id == android.R.id.home) {
            onBackPressed()
            return true
        }

        return super.onOptionsItemSelected(item)

    }

    /**
     * Empty; ViewPager.OnPageChangeListener requires it.
     */
    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

    }

    /**
     * Empty; the listener interface requires it.
     */
    override fun onPageScrollStateChanged(state: Int) {

    }

    /**
     * Runs on every swipe, so the next save, share or report targets the page now shown.
     */
    override fun onPageSelected(position: Int) {
        currentPosition = position
        Log.e("POS:", currentPosition.toString())
    }

    /**
     * Receives the server's reply to the download report; neither a response nor a failure changes
     * the screen.
     */
    private class DownloadCallback : Callback<ApiResponse> {

        override fun onResponse(call: Call<ApiResponse>, response: Response<ApiResponse>) {
            val apiResponse = response.body()

            apiResponse?.status.equals("true", ignoreCase = true)
        }

        override fun onFailure(call: Call<ApiResponse>, t: Throwable) {
        }
    }
}
