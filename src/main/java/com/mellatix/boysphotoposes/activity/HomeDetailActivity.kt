/*
 * Shows the wallpapers in AdConfig.homeWallpapers in a swipeable pager, starting at the "pos"
 * intent extra, and lets the user download or share the current image once write-storage
 * permission is granted. A download first reports the view to the server and then shows an
 * interstitial. Closing the Facebook or Google ad, or the StartApp ad being hidden or not shown,
 * calls loadBitmapAndSave. Glide then fetches the image, and saveBitmapToStorage writes it as a
 * JPEG. Sharing fetches the image the same way and sends it through a FileProvider URI.
 * currentPosition, updated by onPageSelected, picks the item for every action, and pendingBitmap
 * passes each fetched image to the writer.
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
import com.mellatix.boysphotoposes.adapter.RowPagerAdapter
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

class HomeDetailActivity : AppCompatActivity(), View.OnClickListener, ViewPager.OnPageChangeListener {
    
    /**
     * Resolved lazily on first access, which happens in onCreate after setContentView, so the view
     * exists by then.
     */
    private val deckPager: Deck by lazy { findViewById<Deck>(R.id.pager) }
    private var adContainer: LinearLayout? = null
    private var bannerAdView: AdView? = null
    private var loadingDialog: ProgressDialog? = null
    
    private var pagerAdapter: RowPagerAdapter? = null
    
    /**
     * Set by each Glide callback just before saveBitmapToStorage or shareBitmap reads it.
     */
    private var pendingBitmap: Bitmap? = null
    /**
     * Index into AdConfig.homeWallpapers.wallpapers for the visible page. For example, opening
     * with pos 3 and swiping forward twice gives 5.
     */
    private var currentPosition = 0
    private var startPosition = 0
    
    private var interstitialAd: InterstitialAd? = null
    private var downloadButton: com.github.clans.fab.FloatingActionButton? = null
    private var setButton: com.github.clans.fab.FloatingActionButton? = null
    private var context: Context? = null
    private var gmsInterstitial: com.google.android.gms.ads.InterstitialAd? = null
    private var adRequest: AdRequest? = null
    /**
     * Only loads the Facebook interstitial; showInterstitialAd shows it. The null check means
     * nothing loads unless onCreate has already created the ad.
     */
    private fun loadInterstitialAd() {
        val listener = object : InterstitialAdListener {
            override fun onInterstitialDisplayed(ad: Ad?) {
                // Interstitial ad displayed callback
                Log.e("TAG", "Interstitial ad displayed.")
            }
            
            // The save starts only when the user closes the ad, so the download waits behind it.
            override fun onInterstitialDismissed(ad: Ad?) {
                // Interstitial dismissed callback
                loadBitmapAndSave()
            }
            
            override fun onError(ad: Ad?, adError: AdError) {
                // Facebook ad failed, fall back to the Google interstitial
                loadGmsInterstitialAd()
                Log.e("TAG", "Interstitial ad failed to load: " + adError.errorMessage)
            }
            
            override fun onAdLoaded(ad: Ad?) {
                // Interstitial ad is loaded and ready to be displayed
                Log.d("TAG", "Interstitial ad is loaded and ready to be displayed!")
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
        if (interstitialAd != null) {
            interstitialAd!!.loadAd(interstitialAd!!.buildLoadAdConfig()?.withAdListener(listener)?.build())
        }
    }
    
    /**
     * The unit id and listener are set before loadAd. Closing this ad starts the same save as the
     * other ad paths.
     */
    private fun loadGmsInterstitialAd() {
        gmsInterstitial?.adUnitId = AdConfig.interstitialAdUnitId
        adRequest = AdRequest.Builder().build()
        gmsInterstitial?.adListener = object : AdListener() {
            override fun onAdClosed() {
                loadBitmapAndSave()
            }
            
            override fun onAdLoaded() {
            }
        }
        gmsInterstitial?.loadAd(adRequest)
    }
    
    private fun loadBitmapAndSave() {
        // The dialog is not cancelable. saveBitmapToStorage dismisses it after the write, or
        // onLoadFailed when the image can't be loaded.
        loadingDialog?.show()
        // A null wallpaper list gives a null url, while a position outside the list makes get
        // throw.
        val url = AdConfig.homeWallpapers?.wallpapers?.get(currentPosition)?.image
        Glide.with(context!!)
            .asBitmap()
            .load(url)
            .into(object : SimpleTarget<Bitmap>() {
                override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                    pendingBitmap = resource
                    saveBitmapToStorage()
                }

                override fun onLoadFailed(errorDrawable: Drawable?) {
                    Toast.makeText(applicationContext, "Image could not be saved", Toast.LENGTH_LONG).show()
                    loadingDialog?.dismiss()
                }
            })
    }
    
    /**
     * Sends the report asynchronously, so the caller goes on to the download or share without
     * waiting for it.
     */
    private fun reportDownload(wallpaperId: String?) {
        val call = MyApplication.retrofit!!.create(WallpaperApi::class.java)
            .setWallpaperViewDownload(AdConfig.secureToken, wallpaperId, "download")
        
        call?.enqueue(DownloadCallback())
    }
    
    /**
     * Declared as a nested class rather than an inner one, so a pending call keeps no reference to
     * the activity.
     */
    private class DownloadCallback : Callback<ApiResponse> {
        override fun onFailure(call: Call<ApiResponse>, t: Throwable) {
        }
        
        override fun onResponse(call: Call<ApiResponse>, response: Response<ApiResponse>) {
            // Kotlin's nullable equals yields false for a null body or status. The result is
            // discarded, and nothing is stored or shown.
            response.body()?.status.equals("true", true)
        }
    }
    
    /**
     * Requires onCreate to have created interstitialAd. If the Facebook ad is loaded, the save
     * waits for its dismissal. Otherwise a StartApp ad is tried, and both adHidden and
     * adNotDisplayed start the save, so the download goes ahead whether or not that ad appears.
     */
    private fun showInterstitialAd() {
        if (interstitialAd!!.isAdLoaded) interstitialAd!!.show() else {
            val startAppAd = StartAppAd(this)
            startAppAd.showAd(object : AdDisplayListener {
                override fun adHidden(ad: com.startapp.android.publish.adsCommon.Ad?) {
                    loadBitmapAndSave()
                }
                
                override fun adDisplayed(ad: com.startapp.android.publish.adsCommon.Ad?) {}
                override fun adNotDisplayed(ad: com.startapp.android.publish.adsCommon.Ad?) {
                    loadBitmapAndSave()
                }
                
                override fun adClicked(ad: com.startapp.android.publish.adsCommon.Ad?) {}
            })
        }
    }

    /**
     * Compresses pendingBitmap to JPEG at quality 100 in memory, then writes the bytes. If
     * pendingBitmap is null, the stream stays empty and a zero-byte file is written.
     */
    fun saveBitmapToStorage() {
        val bytes = ByteArrayOutputStream()
        pendingBitmap?.compress(Bitmap.CompressFormat.JPEG, 100, bytes)
    
        // mkdir creates only this one folder, directly under the external storage root.
        val wallpaperDirectory = File(Environment.getExternalStorageDirectory()
            .toString() + "/BoysPhotoPoses/")
        // have the object build the directory structure, if needed.
    
        if (!wallpaperDirectory.exists()) wallpaperDirectory.mkdir()
    
        try {
            // Names the file from the current millisecond; for 123456 it becomes
            // BoysPhotoPoses123456.jpg. A second save in the same millisecond opens the same name,
            // and FileOutputStream overwrites it.
            val f = File(wallpaperDirectory.absolutePath.toString(),
                "BoysPhotoPoses" + System.currentTimeMillis() + ".jpg")
            f.createNewFile()
            FileOutputStream(f).use { it.write(bytes.toByteArray()) }
            Toast.makeText(applicationContext, "Image saved successfully",
                Toast.LENGTH_LONG).show()
        } catch (e: Exception) {
            Toast.makeText(applicationContext, "Image could not be saved", Toast.LENGTH_LONG).show()
        }

        // Placed after the try so the dialog shown by loadBitmapAndSave is dismissed on success
        // and on failure.
        if (loadingDialog!!.isShowing) loadingDialog?.dismiss()
    }

    /**
     * Writes the file exactly as saveBitmapToStorage does. A failed write returns before any
     * intent is built, and no dialog is involved here.
     */
    fun shareBitmap() {
        val bytes = ByteArrayOutputStream()
        pendingBitmap?.compress(Bitmap.CompressFormat.JPEG, 100, bytes)
    
        val wallpaperDirectory = File(Environment.getExternalStorageDirectory()
            .toString() + "/BoysPhotoPoses/")
    
        if (!wallpaperDirectory.exists()) wallpaperDirectory.mkdir()
    
        var f: File? = null
        try {
            f = File(wallpaperDirectory.absolutePath.toString(),
                "BoysPhotoPoses" + System.currentTimeMillis() + ".jpg")
            f.createNewFile()
            FileOutputStream(f).use { it.write(bytes.toByteArray()) }
        } catch (e: Exception) {
            Toast.makeText(applicationContext, "Image could not be saved", Toast.LENGTH_LONG).show()
            return
        }
    
        // getUriForFile throws unless a FileProvider with this authority is declared and its paths
        // cover the file.
        val imageUri = FileProvider.getUriForFile(this, "com.mellatix.boysphotoposes.fileprovider", f!!)
        val mIntent = Intent(Intent.ACTION_SEND)
        mIntent.type = "image/*"
        mIntent.putExtra(Intent.EXTRA_STREAM, imageUri)
        // Without this grant, the receiving app could not open the content URI.
        mIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        mIntent.putExtra(
            Intent.EXTRA_TEXT, "\nDownload " + resources.getString(R.string.app_name)
            + " App for Lattest photo poses\n\n" + "https://play.google.com/store/apps/details?id=" + packageName
            + "\n\n")
    
        // If no app can take the share, the exception is swallowed and the user sees nothing.
        try {
            startActivity(mIntent)
        } catch (e: ActivityNotFoundException) {
        }
    }
    
    fun setBitmap(bitmap: Bitmap?) {
        pendingBitmap = bitmap
    }
    
    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}
    /**
     * Keeps currentPosition in step with the page the user settles on.
     */
    override fun onPageSelected(position: Int) {
        currentPosition = position
    }
    
    override fun onPageScrollStateChanged(state: Int) {}
    
    /**
     * Both buttons use this listener. Nothing runs until the permission is granted, and a denial
     * does nothing in this method.
     */
    override fun onClick(view: View?){
        Permissions.check(this, arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), null,null, object : PermissionHandler() {
            override fun onGranted() {
                // The view is reported for both buttons before either action starts, using the
                // imageId value of the current item.
                reportDownload(AdConfig.homeWallpapers?.wallpapers?.get(currentPosition)?.imageId)
                // Any other view id gets no action, but the report above has already been sent.
                when (view?.id) {
                    R.id.lblDownload -> showInterstitialAd()
                    R.id.lblSet -> {
                        val url = AdConfig.homeWallpapers?.wallpapers?.get(currentPosition)?.image
                        // This target has no onLoadFailed override, so a failed fetch shows no
                        // message and nothing is shared.
                        Glide.with(getContext()!!)
                            .asBitmap()
                            .load(url)
                            .into(object : SimpleTarget<Bitmap>() {
                                override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                                    pendingBitmap = resource
                                    shareBitmap()
                                }
                            })
                    }
                }
            }
        })
    }
    
    /**
     * The order matters: the layout is set before any view lookup, context before the adapter, and
     * interstitialAd before loadInterstitialAd.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)
        setContentView(R.layout.activity_detail)
        context = this
        gmsInterstitial = com.google.android.gms.ads.InterstitialAd(MyApplication.getInstance())
        interstitialAd = InterstitialAd(this, AdConfig.facebookInterstitialPlacementId)
        // Falls back to the first wallpaper when the extra is missing.
        startPosition = intent.getIntExtra("pos", 0)
        currentPosition = startPosition
        
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.title = "Boys Photo Poses"
        adContainer = findViewById(R.id.layoutAdv)
        downloadButton = findViewById(R.id.lblDownload)
        setButton = findViewById(R.id.lblSet)
        Log.e("COUNT:", startPosition.toString() + "")
        // Throws if AdConfig.homeWallpapers has not been filled before this screen opens.
        pagerAdapter = RowPagerAdapter(context!!, AdConfig.homeWallpapers!!)
        
        deckPager.adapter = pagerAdapter
        // Runs before the listener is added, so onPageSelected does not fire for the first page,
        // which is why currentPosition is assigned directly above.
        deckPager.currentItem = startPosition
        deckPager.addOnPageChangeListener(this)
        loadingDialog = ProgressDialog(context)
        loadingDialog?.setMessage("Please Wait..")
        // Keeps the dialog up until the save path or the Glide failure dismisses it.
        loadingDialog?.setCancelable(false)
        
        bannerAdView = AdView(this, AdConfig.facebookBannerPlacementId, AdSize.BANNER_HEIGHT_50)
        adContainer?.addView(bannerAdView)
        
            // Load the ads
            bannerAdView?.loadAd()
        
        downloadButton?.setOnClickListener(this)
        setButton?.setOnClickListener(this)
        loadInterstitialAd()
    }
    
    /**
     * The Facebook banner and interstitial are released before the superclass tears the activity
     * down.
     */
    override fun onDestroy() {
        bannerAdView?.destroy()
        interstitialAd?.destroy()
        super.onDestroy()
    }
    
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            // Makes the action bar's up arrow behave like the back button.
            android.R.id.home -> {
                onBackPressed()
                return true
            }
            
            else -> return super.onOptionsItemSelected(item)
        }
    }
    
    /**
     * Returns the activity stored in onCreate, or null before onCreate has run.
     */
    fun getContext(): Context? {
        return context
    }
}
