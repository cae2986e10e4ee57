/*
 * Fetches the category list through the shared Retrofit client and shows it in a three-column
 * grid, with a banner ad in its own container. onCreate binds the views, sets up the grid, wires
 * the retry text, attaches and loads the ad, and only then calls loadCategories. loadCategories
 * shows the progress bar and enqueues the request. Either callback hides the bar again, and only a
 * response flagged as successful replaces the adapter. onDestroy releases the ad view.
 */
package com.mellatix.boysphotoposes.activity

import android.content.Context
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
import com.facebook.ads.AdSize
import com.facebook.ads.AdView
import com.mellatix.boysphotoposes.MyApplication
import com.mellatix.boysphotoposes.R
import com.mellatix.boysphotoposes.adapter.CategoryAdapter2
import com.mellatix.boysphotoposes.model.CategoryList2
import com.mellatix.boysphotoposes.prefs.AdConfig
import com.mellatix.boysphotoposes.prefs.AppPrefs
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import wallpaper.net.WallpaperApi

class CategoryActivity() : AppCompatActivity() {
    var recyclerView: RecyclerView? = null
    var progressBar: ProgressBar? = null
    private var retryText: TextView? = null
    private var context: Context? = null
    private var appPrefs: AppPrefs? = null

    private var adView: AdView? = null
    private var adContainer: LinearLayout? = null

    /**
     * Each call starts its own asynchronous request, so repeated calls, such as from the retry
     * text, can overlap, and the last success to arrive sets the adapter.
     */
    private fun loadCategories() {
        if (progressBar != null) {
            progressBar!!.visibility = View.VISIBLE
        }
        // Throws if the shared client is null; MyApplication builds it in its onCreate, which runs
        // before any activity is created.
        val retrofit: Retrofit = MyApplication.getRetrofit()!!

        val postService = retrofit.create(WallpaperApi::class.java)

        val call: Call<CategoryList2>? = postService.getWallpaperCategory(
            AdConfig.secureToken,
            AdConfig.applicationId
        )

        call?.enqueue(object : Callback<CategoryList2> {
            override fun onResponse(call: Call<CategoryList2>, response: Response<CategoryList2>) {
                // Logs the text null when the body or its data list is missing.
                Log.e("COUNT:", response.body()?.data?.size.toString())
                // The adapter is replaced only when the flag matches "true" in any letter case;
                // otherwise, or with no body, the list keeps its previous contents.
                if (response.body()?.success.equals("true", ignoreCase = true)) {
                    // body() is non-null here because a null body makes the check above false.
                    if (recyclerView != null) recyclerView!!.adapter =
                        CategoryAdapter2(this@CategoryActivity, response.body()!!)
                }
                if (progressBar != null) {
                    progressBar!!.visibility = View.GONE
                }
            }

            // A failed request leaves the grid as it was; tapping the retry text sends it again.
            override fun onFailure(call: Call<CategoryList2>, t: Throwable) {
                if (progressBar != null) {
                    progressBar!!.visibility = View.GONE
                }
            }
        })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_category)

        val actionBar = supportActionBar
        actionBar!!.setDisplayHomeAsUpEnabled(true)

        intent.getStringExtra("type")

        context = this

        appPrefs = AppPrefs.getOrCreate(this)
        appPrefs?.resetDefaults()


        supportActionBar!!.setTitle("Category")

        adContainer = findViewById(R.id.layoutAdv)


        recyclerView = findViewById(R.id.list_Category)
        retryText = findViewById(R.id.txtRetry)
        progressBar = findViewById(R.id.progressbar)

        val mLayoutManager = GridLayoutManager(context, 3)
        if (recyclerView != null) {
            recyclerView?.setLayoutManager(mLayoutManager)
        }
        if (recyclerView != null) {
            recyclerView?.setItemAnimator(DefaultItemAnimator())
        }
        if (retryText != null) {
            // Every tap runs a fresh load, which shows the progress bar again until that request
            // ends.
            retryText!!.setOnClickListener { v: View? ->
                loadCategories() }
        }


        // The banner is created and loaded even when no container was found, so onDestroy still
        // has one to destroy.
        adView = AdView(this, AdConfig.facebookBannerPlacementId, AdSize.BANNER_HEIGHT_50)
        // Add the ad view to your activity layout
        if (adContainer != null) {
            adContainer?.addView(adView)
        }

        // Request an ad
        if (adView != null) {
            adView!!.loadAd()
        }

        loadCategories()
    }

    override fun onDestroy() {
        // Releases the banner that onCreate created and loaded.
        if (adView != null) {
            adView!!.destroy()
        }
        super.onDestroy()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // The Up arrow enabled in onCreate is handled as a Back press.
            android.R.id.home -> {
                onBackPressed()
                return true
            }

            else -> return super.onOptionsItemSelected(item)
        }
    }
}
