/*
 * Robolectric tests that drive the category, latest, popular and per-category wallpaper lists from
 * the home screen through AppHarness. AppHarness hands back the home activity, follows each
 * started activity, polls with await and keeps a server whose per-wallpaper counters the tests
 * read. Wallpaper taps are checked to open a detail screen only through the ad path that
 * openedAfterAd asserts. The shared AdConfig.appWallpapers list ties each tapped position to a
 * wallpaper id. Some tests make the server fail, or tear the harness down early, to check empty
 * lists, Retry and navigation that still works.
 */
package com.mellatix.boysphotoposes

import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.mellatix.boysphotoposes.activity.CategoryActivity
import com.mellatix.boysphotoposes.activity.DetailActivity
import com.mellatix.boysphotoposes.activity.ExitActivity
import com.mellatix.boysphotoposes.activity.HomeDetailActivity
import com.mellatix.boysphotoposes.activity.ListWallpaperByAppIdActivity
import com.mellatix.boysphotoposes.activity.ListWallpaperByCategoryActivity
import com.mellatix.boysphotoposes.activity.NewDetailActivity
import com.mellatix.boysphotoposes.activity.NewMainActivity
import com.mellatix.boysphotoposes.prefs.AdConfig
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * Reads a counter that the harness server keeps per wallpaper id and key. The !! throws a
 * NullPointerException when no server is set, so call this only while the harness is up.
 */
internal fun count(id: String, key: String) = AppHarness.server!!.count(id, key)

/** The app opens [screen] at [pos], and only once the ad, told on the looper, is closed. */
internal fun openedAfterAd(screen: Class<*>, pos: Int): Intent {
    // Checked before nextStarted, so a detail screen that the tap started at once, skipping the
    // ad, fails here.
    assertNull(shadowOf(AppHarness.app).nextStartedActivity)
    val next = AppHarness.nextStarted()
    assertEquals(screen.name, next.component!!.className)
    // A missing pos extra reads as -1, which fails for any real position.
    assertEquals(pos, next.getIntExtra("pos", -1))
    return next
}

@RunWith(RobolectricTestRunner::class)
class ListsTest {
    /**
     * Tests that call AppHarness.tearDown themselves still get this second call afterwards, so it
     * has to be repeatable.
     */
    @Before fun setUp() = AppHarness.setUp()
    @After fun tearDown() = AppHarness.tearDown()

    private fun CategoryActivity.list() = findViewById<RecyclerView>(R.id.list_Category)

    @Test
    fun categoryScreenShowsEveryCategoryInThreeColumnsAndOpensOne() {
        AppHarness.home().findViewById<View>(R.id.category).performClick()
        val list = (AppHarness.follow() as CategoryActivity).list()
        // The list fills after an asynchronous load, so await polls until the adapter holds all
        // three categories before any row is read.
        AppHarness.await { list.adapter?.itemCount == 3 }
        assertEquals(3, (list.layoutManager as GridLayoutManager).spanCount)
        assertEquals(listOf("Casual", "Formal", "Outdoor"),
            (0..2).map { list.row(it).findViewById<TextView>(R.id.txtName).text.toString() })

        // Row 1 is Formal. Its id extra is the string "2", not the 0-based position.
        list.tap(1)
        val next = AppHarness.nextStarted()
        assertEquals(ListWallpaperByCategoryActivity::class.java.name, next.component!!.className)
        assertEquals("2", next.getStringExtra("id"))
        assertEquals("Formal", next.getStringExtra("name"))
    }

    @Test
    fun categoryScreenRetryLoadsAgainAfterAFailedCall() {
        val home = AppHarness.home()
        // Tearing the harness down before the click means the screen's first load is expected to
        // fail. The null adapter confirms this once the progress bar hides.
        AppHarness.tearDown()
        home.findViewById<View>(R.id.category).performClick()
        val screen = AppHarness.follow() as CategoryActivity
        val progress = screen.findViewById<View>(R.id.progressbar)
        AppHarness.await { progress.visibility == View.GONE }
        assertNull(screen.list().adapter)

        // With the server back, Retry must show the progress bar at once and hide it only after
        // the three categories have loaded.
        AppHarness.startServer()
        screen.findViewById<View>(R.id.txtRetry).performClick()
        assertEquals(View.VISIBLE, progress.visibility)
        AppHarness.await { screen.list().adapter?.itemCount == 3 }
        assertEquals(View.GONE, progress.visibility)
    }

    @Test
    fun typeGridListsLatestOrPopularAndOpensTheTappedWallpaper() {
        val home = AppHarness.home()
        home.findViewById<View>(R.id.latest).performClick()
        val latest = AppHarness.follow() as ListWallpaperByAppIdActivity
        assertEquals("latest", latest.supportActionBar!!.title)
        val list = latest.findViewById<RecyclerView>(R.id.listWallpaper)
        list.tap(2)
        // The shared list now holds the order the latest screen loaded. Position 2 in it is id 6,
        // whose view count is checked next.
        assertEquals(listOf("10", "9", "6", "8", "4", "7", "5", "2", "3", "1"), AdConfig.appWallpapers!!.data!!.map { it.id })
        openedAfterAd(NewDetailActivity::class.java, 2)
        // await polls until the server has counted the view report for id 6 at 211.
        AppHarness.await { count("6", "views") == 211 }
        // The Facebook interstitial is spent now: the next tap goes through the StartApp ad.
        list.tap(0)
        openedAfterAd(NewDetailActivity::class.java, 0)
        // Position 0 of the latest order is id 10.
        AppHarness.await { count("10", "views") == 151 }

        home.findViewById<View>(R.id.populer).performClick()
        val popular = AppHarness.follow() as ListWallpaperByAppIdActivity
        popular.findViewById<RecyclerView>(R.id.listWallpaper).tap(1)
        // Opening popular replaces the shared list with a different order, and positions index
        // into that list. Tap 1 here is id 6.
        assertEquals(listOf("3", "6", "10", "1", "8", "5", "9", "2", "4", "7"), AdConfig.appWallpapers!!.data!!.map { it.id })
        openedAfterAd(NewDetailActivity::class.java, 1)
    }

    @Test
    fun listScreensAndTheExitScreenStayEmptyOnAServerError() {
        val home = AppHarness.home().loaded()
        // The server fails only after home has loaded, so home keeps its rows while every screen
        // opened below meets the error.
        AppHarness.failServer()
        home.findViewById<View>(R.id.category).performClick()
        val categories = AppHarness.follow() as CategoryActivity
        home.findViewById<View>(R.id.latest).performClick()
        val latest = AppHarness.follow() as ListWallpaperByAppIdActivity
        home.categoryList!!.tap(0)
        val casual = AppHarness.follow() as ListWallpaperByCategoryActivity
        // Back on home starts ExitActivity instead of finishing, as the cast from follow shows.
        home.onBackPressed()
        val exit = AppHarness.follow() as ExitActivity
        // Waits for the pending calls to end before checking that none of the four screens built
        // an adapter.
        AppHarness.awaitCalls()
        assertNull(categories.list().adapter)
        assertNull(latest.recyclerView!!.adapter)
        assertNull(casual.recyclerView!!.adapter)
        assertNull(exit.getRecyclerView()!!.adapter)
        // Only the three list screens get a progress bar check. The exit screen is judged by its
        // adapter alone.
        for (screen in listOf(categories, latest, casual))
            assertEquals(View.GONE, screen.findViewById<View>(R.id.progressbar).visibility)
    }

    @Test
    fun viewReportsAnsweredWithAServerErrorLeaveEachTapOpeningItsDetail() {
        val home = AppHarness.home().loaded()
        home.findViewById<View>(R.id.latest).performClick()
        val latest = AppHarness.follow() as ListWallpaperByAppIdActivity
        home.categoryList!!.tap(0)
        val casual = AppHarness.follow() as ListWallpaperByCategoryActivity
        // Both lists must be loaded before the server fails, so that only the view reports meet
        // the error.
        AppHarness.await { latest.recyclerView!!.adapter != null && casual.recyclerView!!.adapter != null }
        AppHarness.failServer()

        // The first deck page opens HomeDetailActivity straight away, without the ad path that
        // openedAfterAd checks.
        home.findViewById<ViewPager>(R.id.deck_pager).getChildAt(0).findViewById<View>(R.id.img_wallpaper).performClick()
        assertEquals(HomeDetailActivity::class.java.name, AppHarness.nextStarted().component!!.className)
        home.latestList!!.tap(0)
        openedAfterAd(NewDetailActivity::class.java, 0)
        latest.recyclerView!!.tap(0)
        openedAfterAd(NewDetailActivity::class.java, 0)
        casual.recyclerView!!.tap(0)
        // The per-category list opens DetailActivity, while both latest lists open
        // NewDetailActivity.
        openedAfterAd(DetailActivity::class.java, 0)
        // Lets the failing view reports finish before the harness is torn down.
        AppHarness.awaitCalls()
    }
}
