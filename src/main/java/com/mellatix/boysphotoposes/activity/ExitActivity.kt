/*
 * Exit screen that lists promoted apps in a three-column grid and offers two ways out. onCreate
 * sets up the RecyclerView and starts loadAdList, whose Retrofit callback builds an AdsAdapter
 * from the reply and attaches it through setAdapter and getRecyclerView. onCancelClick closes only
 * this screen, while onExitClick calls finishAffinity to close it together with the activities
 * beneath it in the task that share its affinity.
 */
package com.mellatix.boysphotoposes.activity

import android.os.Bundle
import android.view.View

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.mellatix.boysphotoposes.MyApplication
import com.mellatix.boysphotoposes.R
import com.mellatix.boysphotoposes.adapter.AdsAdapter
import com.mellatix.boysphotoposes.model.StoreResponse
import com.mellatix.boysphotoposes.prefs.AdConfig

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

import wallpaper.net.WallpaperApi

class ExitActivity : AppCompatActivity() {
    private var recyclerView: RecyclerView? = null
    private var adapter: AdsAdapter? = null

    fun getAdapter(): AdsAdapter? {
        return adapter
    }

    fun getRecyclerView(): RecyclerView? {
        return recyclerView
    }

    // Loads the list of promoted apps shown on the exit screen.
    fun loadAdList() {
        // The grid has no adapter until this reply arrives; Retrofit on Android delivers the
        // callback on the main thread, so the views can be touched directly.
        MyApplication.retrofit!!.create(WallpaperApi::class.java)
            .getAdsApp(
                AdConfig.secureToken,
                AdConfig.applicationId,
                ""
            )?.enqueue(object : Callback<StoreResponse> {
                override fun onResponse(
                    call: Call<StoreResponse>,
                    response: Response<StoreResponse>
                ) {
                    // Only a reply whose success field equals "true", in any case, fills the grid.
                    // Any other reply, an error status with no body, or a failed call leaves it
                    // empty.
                    if (response.body()?.success.equals("true", ignoreCase = true)) {
                        setAdapter(AdsAdapter(this@ExitActivity, response.body()!!))
                        // recyclerView is set in onCreate before loadAdList runs, so the !! finds
                        // a value here.
                        getRecyclerView()!!.setAdapter(getAdapter())
                    }
                }

                override fun onFailure(call: Call<StoreResponse>, t: Throwable) {}
            })
    }

    fun setAdapter(adapter: AdsAdapter?) {
        this.adapter = adapter
    }

    fun onCancelClick(view: View) {
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_exit)
        recyclerView = findViewById(R.id.list_adv)
        recyclerView?.setLayoutManager(GridLayoutManager(this@ExitActivity, 3))
        loadAdList()
    }

    /**
     * Takes a View so it can be named as an onClick handler in a layout; unlike onCancelClick it
     * closes the whole affinity group.
     */
    fun onExitClick(view: View) {
        finishAffinity()
    }
}
