/*
 * Runs the home screen. onCreate binds the views, wires the navigation drawer and a Facebook
 * banner, requests a Facebook interstitial, and starts three Retrofit calls: one fills the deck
 * pager and the category row, one the latest row and one the popular row. Each call shows its own
 * spinner. Opening a wallpaper goes through selectPosition, which stores the index in position and
 * shows an ad first. openDetail then runs from a Facebook, AdMob or StartApp callback. Drawer
 * items and the view-all buttons start other activities or show a dialog.
 */
package com.mellatix.boysphotoposes.activity

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.MenuItem
import android.view.View
import android.widget.ProgressBar
import android.widget.RelativeLayout
import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.facebook.ads.Ad
import com.facebook.ads.AdError
import com.facebook.ads.AdSize
import com.facebook.ads.AdView
import com.facebook.ads.InterstitialAd
import com.facebook.ads.InterstitialAdListener
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.material.navigation.NavigationView
import com.mellatix.boysphotoposes.MyApplication
import com.mellatix.boysphotoposes.R
import com.mellatix.boysphotoposes.adapter.CategoryAdapter
import com.mellatix.boysphotoposes.adapter.HomePagerAdapter
import com.mellatix.boysphotoposes.adapter.LatestAdapter
import com.mellatix.boysphotoposes.model.AppWallpapersResponse
import com.mellatix.boysphotoposes.model.CategoryList
import com.mellatix.boysphotoposes.prefs.AdConfig
import com.mellatix.boysphotoposes.viewpager.NewDeck
import com.startapp.android.publish.adsCommon.StartAppAd
import com.startapp.android.publish.adsCommon.adListeners.AdDisplayListener
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import wallpaper.net.WallpaperApi

/**
 * Registered in onCreate as the NavigationView listener, so drawer menu taps arrive in
 * onNavigationItemSelected.
 */
class NewMainActivity : AppCompatActivity(), NavigationView.OnNavigationItemSelectedListener {
    /**
     * Set to null when loadHomeDeck starts and replaced only when the home reply has status true.
     */
    var deckAdapter: HomePagerAdapter? = null
    /**
     * Both rows use LatestAdapter. onResume refreshes each one only once it has been set.
     */
    var latestAdapter: LatestAdapter? = null
    var popularAdapter: LatestAdapter? = null

    var latestList: RecyclerView? = null
    var popularList: RecyclerView? = null
    var mainProgress: ProgressBar? = null

    /**
     * Lazy, so the view is looked up on first read and that result is kept; the first read must
     * come after setContentView.
     */
    private val deckPager by lazy {
        findViewById<NewDeck>(R.id.deck_pager) }

    private var drawerLayout: DrawerLayout? = null
    private var adLayout: RelativeLayout? = null

    /**
     * Created in onCreate, loaded once by loadInterstitialAd, checked by showInterstitialAd and
     * destroyed in onDestroy.
     */
    private var interstitialAd: InterstitialAd? = null

    var categoryList: RecyclerView? = null

    /**
     * Written by selectPosition and read by openDetail after an ad callback, so it holds the index
     * of the latest tap.
     */
    private var position: Int = 0

    /**
     * Called only from onCreate, so the Facebook ad is requested once per activity. While
     * interstitialAd is null, the safe calls make this do nothing.
     */
    private fun loadInterstitialAd() {
        val interstitialAdListener = object : InterstitialAdListener {
            override fun onInterstitialDisplayed(ad: Ad?) {
                // Interstitial displayed callback
                Log.e("TAG", "Interstitial ad displayed.")
            }

            // Closing the Facebook ad is the path from a shown ad to the detail screen.
            override fun onInterstitialDismissed(ad: Ad?) {
                // Interstitial dismissed callback
                openDetail()
            }

            override fun onError(ad: Ad?, adError: AdError) {
                // The fallback's onAdClosed callback also calls openDetail.
                loadAdMobAd()
                // Ad error callback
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

        // The listener is attached through the load config builder. Loading is asynchronous;
        // showInterstitialAd reads isAdLoaded at tap time to choose a network.
        interstitialAd?.loadAd(interstitialAd?.buildLoadAdConfig()?.withAdListener(interstitialAdListener)?.build())

    }

    /**
     * Built in onCreate with the application instance; used only by loadAdMobAd, which runs after
     * a Facebook load error.
     */
    private var adMobInterstitial: com.google.android.gms.ads.InterstitialAd? = null
    private var adRequest: AdRequest? = null
    /**
     * Sets the unit id and listener again and builds a fresh AdRequest on every call. Only
     * onAdClosed leads to openDetail; onAdLoaded does nothing.
     */
    private fun loadAdMobAd() {
        adMobInterstitial?.setAdUnitId(AdConfig.interstitialAdUnitId)
        adRequest = AdRequest.Builder().build()
        adMobInterstitial?.setAdListener(object : AdListener() {
            override fun onAdLoaded() {
            }

            override fun onAdClosed() {
                openDetail()
            }
        })
        adMobInterstitial?.loadAd(adRequest)
    }

    /**
     * Passes the stored position as the "pos" extra. Every caller in this file is an ad callback,
     * so the detail screen opens only after an ad ends or fails to show.
     */
    private fun openDetail() {
        val i = Intent(this@NewMainActivity, NewDetailActivity::class.java)
        i.putExtra("pos", position)
        startActivity(i)
    }

    /**
     * Picks a network when the user taps. If the Facebook ad has loaded, it is shown, and closing
     * it opens the detail screen. Otherwise a StartApp ad is tried.
     */
    private fun showInterstitialAd() {
        if (interstitialAd?.isAdLoaded!!) {
            interstitialAd?.show()
        } else {
            // A new StartAppAd is built on each call in which the Facebook ad is not ready.
            val startAppAd = StartAppAd(this)

            startAppAd.showAd(object : AdDisplayListener {
                override fun adHidden(ad: com.startapp.android.publish.adsCommon.Ad?) {
                    openDetail()

                }

                override fun adDisplayed(ad: com.startapp.android.publish.adsCommon.Ad?) {

                }

                override fun adClicked(ad: com.startapp.android.publish.adsCommon.Ad?) {

                }

                // When StartApp shows nothing, the detail screen still opens, just as it does
                // after adHidden.
                override fun adNotDisplayed(ad: com.startapp.android.publish.adsCommon.Ad?) {
                    openDetail()
                }
            })
        }

    }

    /**
     * position must not be null. It is stored before the ad is shown so that every callback reads
     * the new index.
     */
    fun selectPosition(position: Int?){
        this.position = position!!

        showInterstitialAd()
    }

    /**
     * One response fills both the deck pager and the category list. The spinner hides only on
     * status "true" or on network failure; a reply with no body leaves the lists empty.
     */
    private fun loadHomeDeck() {
        deckAdapter = null
        // pagerProgress is set in onCreate before this runs; were it still null, the safe call
        // would skip it.
        pagerProgress?.visibility = View.VISIBLE
        val api = MyApplication.retrofit!!.create(WallpaperApi::class.java)
        val call = api.getWallpaperHome(AdConfig.secureToken, AdConfig.applicationId)
        call?.enqueue(object : Callback<CategoryList> {
            override fun onResponse(call: Call<CategoryList>, response: Response<CategoryList>) {
                Log.e("USER_FRAGMENT:", response.body()?.message.toString())
                // equals on a null status, which is what a missing body gives, returns false. Case
                // is ignored, so "TRUE" also passes.
                if (response.body()?.status.equals("true", ignoreCase = true)) {
                    // The same body builds both the pager adapter and the category adapter.
                    deckAdapter = HomePagerAdapter(this@NewMainActivity, response.body()!!)
                    deckPager.adapter = deckAdapter
                    categoryList?.adapter = CategoryAdapter(this@NewMainActivity, response.body()!!)
                    pagerProgress?.visibility = View.GONE
                }
            }

            override fun onFailure(call: Call<CategoryList>, t: Throwable) {
                pagerProgress?.visibility = View.GONE
            }
        })
    }

    var pagerProgress: ProgressBar? = null
    var latestProgress: ProgressBar? = null

    /**
     * Same flow as loadPopular, but the query type is "latest" and latestProgress is the spinner.
     */
    private fun loadLatest() {
        latestProgress?.visibility = View.VISIBLE

        val api = MyApplication.retrofit!!.create(WallpaperApi::class.java)

        val call = api.getWallpaperByAppId(
            AdConfig.secureToken,
            AdConfig.applicationId,
            "latest"
        )
        call?.enqueue(object : Callback<AppWallpapersResponse> {
            override fun onResponse(
                call: Call<AppWallpapersResponse>,
                response: Response<AppWallpapersResponse>
            ) {
                Log.e("USER_FRAGMENT:", response.body()?.message.toString())
                if (response.body()?.status.equals("true", ignoreCase = true)) {
                    latestAdapter = LatestAdapter(this@NewMainActivity, response.body()!!)
                    latestList?.adapter = latestAdapter
                    latestProgress?.visibility = View.GONE
                }
            }

            override fun onFailure(call: Call<AppWallpapersResponse>, t: Throwable) {
                latestProgress?.visibility = View.GONE
            }
        })
    }

    /**
     * Asks for type "popular" and uses mainProgress, the view with id progressbar, as its spinner.
     */
    private fun loadPopular() {
        mainProgress?.visibility = View.VISIBLE

        val api = MyApplication.retrofit!!.create(WallpaperApi::class.java)

        val call = api.getWallpaperByAppId(
            AdConfig.secureToken,
            AdConfig.applicationId,
            "popular"
        )
        call?.enqueue(object : Callback<AppWallpapersResponse> {
            override fun onResponse(
                call: Call<AppWallpapersResponse>,
                response: Response<AppWallpapersResponse>
            ) {
                Log.e("USER_FRAGMENT:", response.body()?.message.toString())
                if (response.body()?.status.equals("true", ignoreCase = true)) {
                    popularAdapter = LatestAdapter(this@NewMainActivity, response.body()!!)
                    popularList?.adapter = popularAdapter
                    mainProgress?.visibility = View.GONE
                }
            }

            override fun onFailure(call: Call<AppWallpapersResponse>, t: Throwable) {
                mainProgress?.visibility = View.GONE
            }
        })
    }

    /**
     * Each known item starts an activity or shows a dialog. Any other id runs no branch. In every
     * case the drawer closes and true marks the item as handled.
     */
    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.nav_my_downloads -> {
                startActivity(Intent(applicationContext, MyWorkActivity::class.java))
            }
            R.id.nav_favorite -> {
                startActivity(Intent(applicationContext, FavActivity::class.java))
            }
            // The store URI is built from this app's own package name.
            R.id.nav_rateapp -> {
                val intent = Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=" + packageName)
                )
                startActivity(intent)
            }
            R.id.nav_shareapp -> {
                // Any exception while building or starting the share chooser is caught and
                // dropped, so the drawer still closes.
                try {
                    val intent = Intent(Intent.ACTION_SEND)
                    intent.type = "text/plain"
                    intent.putExtra(
                        Intent.EXTRA_SUBJECT,
                        resources?.getString(R.string.app_name)
                    )
                    val shareMessage =
                        ("\nDownload " + resources?.getString(R.string.app_name) + " App for Lattest photo poses\n\n"
                                + "https://play.google.com/store/apps/details?id="
                                + packageName + "\n\n")
                    intent.putExtra(Intent.EXTRA_TEXT, shareMessage)
                    startActivity(Intent.createChooser(intent, "choose one"))
                } catch (e: Exception) {
                }
            }
            R.id.nav_moreapp -> {
                val intent = Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/developer?id=Example+Studio")
                )
                startActivity(intent)
            }
            R.id.nav_supportus -> {
                startActivity(Intent(applicationContext, PrivacyPolicyActivity::class.java))
            }
            R.id.nav_disclaimer -> {
                val builder = AlertDialog.Builder(this)
                builder.setTitle(resources?.getString(R.string.disclaimer))
                builder.setMessage(resources?.getString(R.string.disclaimer_desc))
                // The button's listener does nothing, so a click only dismisses the dialog.
                builder.setPositiveButton(resources?.getString(R.string.ok), NoOpClickListener.INSTANCE)
                builder.show()
            }
        }
        // The drawer is looked up again here; the drawerLayout field is not used.
        findViewById<DrawerLayout>(R.id.drawer_layout).closeDrawer(GravityCompat.START)
        return true
    }

    /**
     * Opens HomeDetailActivity straight away, with no ad step, unlike selectPosition.
     */
    fun openHomeDetail(pos: Int?) {
        val i = Intent(this@NewMainActivity, HomeDetailActivity::class.java)
        i.putExtra("pos", pos)
        startActivity(i)
    }

    /**
     * Back starts ExitActivity and does not call super, so this activity is not finished by the
     * press.
     */
    override fun onBackPressed() {
        startActivity(Intent(this@NewMainActivity, ExitActivity::class.java))
    }

    var bannerAd : AdView? = null
    /**
     * Order matters: setContentView comes first, because the lazy deckPager and all findViewById
     * calls need the layout. The four loads run last, after every field they touch has been set.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_new_main)
        // This is the first read of deckPager, so the lazy lookup happens here.
        deckPager.offscreenPageLimit = 5

        interstitialAd = InterstitialAd(this, AdConfig.facebookInterstitialPlacementId)

        // Built with MyApplication.instance and not with this activity.
        adMobInterstitial = com.google.android.gms.ads.InterstitialAd(MyApplication.instance)

        latestList = findViewById(R.id.list_latest)
        popularList = findViewById(R.id.list_popular)
        mainProgress = findViewById(R.id.progressbar)
        categoryList = findViewById(R.id.list_category)
        pagerProgress = findViewById(R.id.progressbar_pager)
        latestProgress = findViewById(R.id.progressbar_latest)

        adLayout = findViewById(R.id.layoutAdv)

        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)

        drawerLayout = findViewById(R.id.drawer_layout)

        // All three rows scroll horizontally with a LinearLayoutManager.
        latestList?.layoutManager =
            LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        popularList?.layoutManager =
            LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        categoryList?.layoutManager =
            LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)

        val toggle = ActionBarDrawerToggle(
            this, drawerLayout, toolbar, R.string.navigation_drawer_open,
            R.string.navigation_drawer_close
        )
        // The toggle is attached only when the drawer exists; syncState still runs either way.
        if(drawerLayout != null){
            drawerLayout!!.addDrawerListener(toggle)
        }
        toggle.syncState()

        val navigationView = findViewById<NavigationView>(R.id.nav_view)
        navigationView.setNavigationItemSelectedListener(this)

        // The banner is added to the ad container before loadAd. If layoutAdv is missing, the safe
        // call skips adding it, but the load still runs.
        bannerAd = AdView(this, AdConfig.facebookBannerPlacementId, AdSize.BANNER_HEIGHT_50)
        adLayout?.addView(bannerAd)
        bannerAd?.loadAd()

        // The interstitial is requested before any list loads, so it has time to load before the
        // user's first tap.
        loadInterstitialAd()
        loadHomeDeck()
        loadLatest()
        loadPopular()
    }

    /**
     * Frees the two Facebook ads before super.onDestroy. The AdMob and StartApp objects are not
     * destroyed here.
     */
    override fun onDestroy() {
        if (bannerAd != null) {
            bannerAd!!.destroy()
        }
        if (interstitialAd != null) {
            interstitialAd!!.destroy()
        }
        super.onDestroy()
    }

    /**
     * Redraws the pager and both rows each time the screen comes back to the front. Adapters that
     * have not loaded yet are skipped by the safe calls.
     */
    override fun onResume() {
        super.onResume()
        deckPager.adapter?.notifyDataSetChanged()
        latestAdapter?.notifyDataSetChanged()
        popularAdapter?.notifyDataSetChanged()
    }

    /**
     * For latest and populer, the type extra is the same string that loadLatest and loadPopular
     * send. category opens CategoryActivity. Any other view id does nothing.
     */
    fun viewAllClick(view: View) {
        val i = Intent(this@NewMainActivity, ListWallpaperByAppIdActivity::class.java)
        if (view.id == R.id.latest) {
            i.putExtra("type", "latest")
            startActivity(i)
        } else if (view.id == R.id.populer) {
            i.putExtra("type", "popular")
            startActivity(i)
        } else if (view.id == R.id.category) {
            startActivity(Intent(this@NewMainActivity, CategoryActivity::class.java))
        }

    }
}
