/*
 * Exercises the home screen against the stub server. It covers what home lists and how it stays
 * empty when the token is refused or the server fails. It also covers how latest and popular
 * shrink with fewer wallpapers, the deck's page transform, the drawer items and the back button's
 * exit screen. Each test starts from a fresh server and storage, and most reach home through the
 * launcher and the splash.
 */
package com.mellatix.boysphotoposes

import android.content.Intent
import android.os.Looper
import android.view.View
import android.webkit.WebView
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.ads.AdView
import com.google.android.material.navigation.NavigationView
import com.google.gson.JsonParser
import com.mellatix.boysphotoposes.activity.*
import com.mellatix.boysphotoposes.prefs.AdConfig
import org.junit.After
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.nio.file.Files

@RunWith(RobolectricTestRunner::class)
class HomeTest {
    @Before fun setUp() = AppHarness.setUp()
    @After fun tearDown() = AppHarness.tearDown()

    /**
     * Visibility of the child with that id.
     */
    private fun View.progress(id: Int) = findViewById<View>(id).visibility

    /**
     * Pops the next activity the app asked to start, or null if it started none.
     */
    private fun started() = shadowOf(AppHarness.app).nextStartedActivity

    /** The ids of a latest/popular row, as its first thumbnail hands them to the detail screen. */
    private fun ids(row: RecyclerView): List<String?> {
        row.row(0).findViewById<ImageView>(R.id.icon).performClick()
        return AdConfig.appWallpapers!!.data!!.take(5).map { it.id }
    }

    @Test
    fun homeShowsDeckCategoriesLatestAndPopularFromTheServer() {
        val home = AppHarness.home().loaded()
        val root = home.window.decorView
        // The stub's deck reply holds 10 wallpapers, one page each.
        assertEquals(10, home.deckAdapter!!.count)
        val cats = home.categoryList!!
        assertEquals(listOf("Casual", "Formal", "Outdoor"),
            (0..2).map { cats.row(it).findViewById<TextView>(R.id.txtName).text.toString() })
        assertEquals(5, home.latestList!!.adapter!!.itemCount)
        assertEquals(5, home.popularList!!.adapter!!.itemCount)
        // All three progress bars are hidden once the lists are in.
        for (p in listOf(R.id.progressbar_pager, R.id.progressbar_latest, R.id.progressbar))
            assertEquals(View.GONE, root.progress(p))

        // The latest and popular headers open the same activity and differ only in the type extra.
        for ((id, type) in listOf(R.id.latest to "latest", R.id.populer to "popular")) {
            root.findViewById<View>(id).performClick()
            val i = started()
            assertEquals(ListWallpaperByAppIdActivity::class.java.name, i.component!!.className)
            assertEquals(type, i.getStringExtra("type"))
        }
        root.findViewById<View>(R.id.category).performClick()
        assertEquals(CategoryActivity::class.java.name, started().component!!.className)

        // Latest and popular show the same stub wallpapers in different orders.
        assertEquals(listOf("10", "9", "6", "8", "4"), ids(home.latestList!!))
        assertEquals(listOf("3", "6", "10", "1", "8"), ids(home.popularList!!))
    }

    @Test
    fun aRefusedReplyOrAServerErrorLeavesTheHomeListsEmpty() {
        // A token stored for today is used without a fresh read, so the wrong one reaches the API.
        AppHarness.cacheToken("wrong")
        var home = AppHarness.home()
        // The first pass checks the refused reply; the second swaps in a server answering 500 and
        // opens home directly.
        for (error in listOf(false, true)) {
            if (error) {
                AppHarness.failServer()
                home = AppHarness.start(Intent(AppHarness.app, NewMainActivity::class.java)) as NewMainActivity
            }
            // Waits until no call is running, so the nulls are checked after the replies rather
            // than before them.
            AppHarness.awaitCalls()
            assertNull(home.deckAdapter)
            assertNull(home.latestAdapter)
            assertNull(home.popularAdapter)
            assertNull(home.categoryList!!.adapter)
            // The deck's progress bar stays up because no reply ever filled it.
            assertEquals(View.VISIBLE, home.window.decorView.progress(R.id.progressbar_pager))
        }
    }

    @Test
    fun latestAndPopularShowFewerThanFiveWhenThatIsAllThereIs() {
        // Stops the default server so its port is free for one serving the trimmed copy.
        AppHarness.tearDown()
        val data = JsonParser().parse(File("stubs/wallpaperserver/data.json").readText()).asJsonObject
        val wallpapers = data.getAsJsonObject("apps").getAsJsonObject("77").getAsJsonArray("wallpapers")
        // Keeps only the first three wallpapers of the apps entry 77 in the copy.
        while (wallpapers.size() > 3) wallpapers.remove(3)
        val dir = Files.createTempDirectory("three")
        Files.writeString(dir.resolve("data.json"), data.toString())
        AppHarness.startServer(dir)
        val home = AppHarness.home().loaded()
        assertEquals(3, home.latestList!!.adapter!!.itemCount)
        // With only three wallpapers, each row shows all three, still in its own order.
        assertEquals(listOf("2", "3", "1"), ids(home.latestList!!))
        assertEquals(listOf("3", "1", "2"), ids(home.popularList!!))
    }

    @Test
    fun deckPagesAreZoomedAndFaded() {
        val deck = AppHarness.home().loaded().findViewById<View>(R.id.deck_pager) as androidx.viewpager.widget.ViewPager
        // Sorted by left edge, so pages[0] is the current page and pages[1] the next.
        val pages = (0 until deck.childCount).map { deck.getChildAt(it) }.sortedBy { it.left }
        // rawPosition 0 -> position -0.08; rawPosition 1 -> 0.92 (see ZoomPageTransformer)
        assertEquals(0.996f, pages[0].scaleX, 1e-4f)
        // The expression evaluates to about 0.943.
        assertEquals(0.5f + 0.62f / 0.7f * 0.5f, pages[0].alpha, 1e-4f)
        assertEquals(0.954f, pages[1].scaleY, 1e-4f)
        // The next page is drawn at half alpha.
        assertEquals(0.5f, pages[1].alpha, 1e-4f)
    }

    @Test
    fun drawerItemsDoWhatTheySayAndCloseTheDrawer() {
        val home = AppHarness.home()
        val drawer = home.findViewById<DrawerLayout>(R.id.drawer_layout)
        val nav = home.findViewById<NavigationView>(R.id.nav_view)
        // Opens the drawer without animation, runs the item, waits for the drawer to close, then
        // returns the started intent or null.
        fun pick(id: Int): Intent? {
            drawer.openDrawer(GravityCompat.START, false)
            assertTrue(drawer.isDrawerOpen(GravityCompat.START))
            assertTrue(nav.menu.performIdentifierAction(id, 0))
            // frames: the slide advances in computeScroll, which drawing calls
            AppHarness.await { drawer.computeScroll(); !drawer.isDrawerOpen(GravityCompat.START) }
            return started()
        }
        assertEquals(MyWorkActivity::class.java.name, pick(R.id.nav_my_downloads)!!.component!!.className)
        assertEquals(FavActivity::class.java.name, pick(R.id.nav_favorite)!!.component!!.className)
        pick(R.id.nav_rateapp)!!.let {
            assertEquals(Intent.ACTION_VIEW, it.action)
            assertEquals("market://details?id=com.mellatix.boysphotoposes", it.dataString)
        }
        pick(R.id.nav_moreapp)!!.let {
            assertEquals(Intent.ACTION_VIEW, it.action)
            assertEquals("https://play.google.com/store/apps/developer?id=Example+Studio", it.dataString)
        }
        pick(R.id.nav_shareapp)!!.let {
            assertEquals(Intent.ACTION_CHOOSER, it.action)
            val send = it.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
            assertEquals("text/plain", send.type)
            assertTrue(send.getStringExtra(Intent.EXTRA_TEXT)!!
                .contains("https://play.google.com/store/apps/details?id=com.mellatix.boysphotoposes"))
        }

        // The disclaimer item starts nothing; it shows a dialog instead.
        assertNull(pick(R.id.nav_disclaimer))
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals(home.getString(R.string.disclaimer),
            dialog.findViewById<TextView>(androidx.appcompat.R.id.alertTitle)!!.text.toString())
        assertEquals(home.getString(R.string.disclaimer_desc),
            dialog.findViewById<TextView>(android.R.id.message)!!.text.toString())
        val ok = dialog.getButton(AlertDialog.BUTTON_POSITIVE)
        assertEquals("OK", ok.text.toString())
        ok.performClick()
        // Lets the dismissal run before the dialog is checked.
        AppHarness.runFor(100)
        assertFalse(dialog.isShowing)

        val privacy = pick(R.id.nav_supportus)!!
        assertEquals(PrivacyPolicyActivity::class.java.name, privacy.component!!.className)
        // Each call starts a new privacy screen, so the second sees the offline state set in
        // between.
        fun banner(): View {
            val screen = AppHarness.start(privacy)
            assertEquals("http://developer.example/privacy/bpp/",
                shadowOf(screen.findViewById<WebView>(R.id.webview1)).lastLoadedUrl)
            return screen.findViewById(R.id.layoutAdv)
        }
        banner().let { assertEquals(View.VISIBLE, it.visibility); assertTrue((it as android.view.ViewGroup).getChildAt(0) is AdView) }
        AppHarness.goOffline()
        // Offline, the banner layout is hidden and holds no ad view.
        banner().let { assertEquals(View.GONE, it.visibility); assertEquals(0, (it as android.view.ViewGroup).childCount) }
    }

    @Test
    fun backOpensTheExitScreenWithPromotedApps() {
        val home = AppHarness.home()
        // Back on home starts ExitActivity rather than finishing home.
        fun exit(): ExitActivity {
            home.onBackPressed()
            return AppHarness.follow() as ExitActivity
        }
        // Finds views by their text and requires exactly one Button among them.
        fun ExitActivity.button(text: String): View =
            ArrayList<View>().also { window.decorView.findViewsWithText(it, text, View.FIND_VIEWS_WITH_TEXT) }
                .single { it is android.widget.Button }

        val exit = exit()
        val grid = exit.getRecyclerView()!!
        AppHarness.await { grid.adapter != null }
        // Gives the grid time to lay out its rows after the adapter arrives.
        AppHarness.runFor(300)
        assertEquals(3, grid.adapter!!.itemCount)
        // Three promoted apps in a grid three columns wide.
        assertEquals(3, (grid.layoutManager as GridLayoutManager).spanCount)
        // Row 1 opens its app's store page.
        grid.row(1).performClick()
        started().let {
            assertEquals(Intent.ACTION_VIEW, it.action)
            assertEquals("market://details?id=com.example.app2", it.dataString)
        }

        // Cancel finishes only the exit screen; home stays open, so back can open a new one.
        exit.button("Cancel").performClick()
        assertTrue(exit.isFinishing)
        assertFalse(home.isFinishing)
        val again = exit()
        assertFalse(again.isFinishing)
        // Exit finishes the second exit screen.
        again.button("Exit").performClick()
        assertTrue(again.isFinishing)
    }
}
