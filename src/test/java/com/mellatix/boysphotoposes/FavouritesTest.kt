/*
 * Checks stars against FavRepository's table, which the tests both query and fill directly before
 * launching. One test stars a thumbnail on home and finds the same star in a category grid. The
 * others open favourites from the drawer, then open a detail and share it, or unstar rows until
 * the empty state shows.
 */
package com.mellatix.boysphotoposes

import android.content.Intent
import android.net.Uri
import android.os.Environment
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.facebook.ads.AdView
import com.google.android.material.navigation.NavigationView
import com.like.LikeButton
import com.mellatix.boysphotoposes.activity.FavActivity
import com.mellatix.boysphotoposes.activity.FavDetailActivity
import com.mellatix.boysphotoposes.activity.ListWallpaperByCategoryActivity
import com.mellatix.boysphotoposes.prefs.AdConfig
import com.mellatix.boysphotoposes.prefs.FavRepository
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.File

@RunWith(RobolectricTestRunner::class)
class FavouritesTest {
    /**
     * A new helper on each read, over the same favorites.db file that the app writes.
     */
    private val favorites get() = FavRepository(AppHarness.app)
    /**
     * Rows are stored under the stub server's full image URL, so the tests build the same string
     * to query.
     */
    private fun image(name: String) = AdConfig.apiBaseUrl + "images/" + name
    private fun star(list: RecyclerView, position: Int) =
        list.row(position).findViewById<LikeButton>(R.id.star_button)

    @Before fun setUp() = AppHarness.setUp()
    @After fun tearDown() = AppHarness.tearDown()

    @Test
    fun aStarIsStoredByImageUrlAndShownInEveryList() {
        val home = AppHarness.home()
        // Stars the first latest thumbnail, wallpaper 10, stored as w10.png's URL.
        star(home.latestList!!, 0).performClick()
        assertEquals(1, favorites.getFavoriteCount(image("w10.png")))

        // tap(0) opens the first category, Casual, whose first grid item is the same w10 image.
        home.categoryList!!.tap(0)
        val casual = AppHarness.follow() as ListWallpaperByCategoryActivity
        val grid = casual.recyclerView!!
        // The star is looked up by URL, so it shows as liked in a list other than the one it was
        // set from.
        assertTrue(star(grid, 0).isLiked)
        assertFalse(star(grid, 1).isLiked)
        star(grid, 0).performClick()
        // Clicking a liked star deletes the row again.
        assertEquals(0, favorites.getFavoriteCount(image("w10.png")))
    }

    @Test
    fun favouritesOpenFromTheDrawerAndShareTheImage() {
        favorites.addFavorite(image("w1.png"))
        favorites.addFavorite(image("w2.png"))
        val home = AppHarness.home()
        // performIdentifierAction runs the menu item as a tap on it would.
        home.findViewById<NavigationView>(R.id.nav_view).menu.performIdentifierAction(R.id.nav_favorite, 0)
        val fav = AppHarness.follow() as FavActivity
        val grid = fav.findViewById<RecyclerView>(R.id.list_fav)
        assertEquals(2, grid.adapter!!.itemCount)
        // With rows present, the empty-state layout stays hidden.
        assertEquals(View.GONE, fav.findViewById<View>(R.id.layoutConnection).visibility)

        grid.tap(1)
        val detail = AppHarness.follow() as FavDetailActivity
        // Rows come back in rowid order, so the second row is w2.
        assertEquals(image("w2.png"), detail.link)
        assertEquals(View.GONE, detail.findViewById<View>(R.id.btn_delete).visibility)
        AppHarness.await { detail.findViewById<ImageView>(R.id.img).drawable != null }

        assertTrue(detail.findViewById<ViewGroup>(R.id.layoutAdv).getChildAt(0) is AdView)

        detail.findViewById<View>(R.id.btn_share).performClick()
        val share = AppHarness.nextStarted()
        assertEquals(Intent.ACTION_SEND, share.action)
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT)!!.contains("Boys Photo Poses"))
        val uri = share.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!
        assertEquals("com.mellatix.boysphotoposes.fileprovider", uri.authority)
        assertTrue(share.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION != 0)
        val folder = File(Environment.getExternalStorageDirectory(), "BoysPhotoPoses")
        // The shared file's first byte is 0xFF, as in a JPEG.
        assertEquals(0xFF, File(folder, uri.lastPathSegment!!).readBytes()[0].toInt() and 0xFF)

        // A file where the folder should be: nothing is sent, and the user is told.
        folder.deleteRecursively()
        folder.writeText("")
        detail.findViewById<View>(R.id.btn_share).performClick()
        AppHarness.await { ShadowToast.getTextOfLatestToast() == "Image could not be saved" }
        assertNull(shadowOf(AppHarness.app).nextStartedActivity)
    }

    @Test
    fun unstarringDropsTheRowAndTheLastOneLeavesTheEmptyState() {
        favorites.addFavorite(image("w1.png"))
        favorites.addFavorite(image("w2.png"))
        AppHarness.home().findViewById<NavigationView>(R.id.nav_view).menu.performIdentifierAction(R.id.nav_favorite, 0)
        val fav = AppHarness.follow() as FavActivity
        val grid = fav.findViewById<RecyclerView>(R.id.list_fav)

        star(grid, 0).performClick()
        // Unstarring row 0 removes w1 from the table, leaving only w2.
        assertEquals(listOf(image("w2.png")), favorites.getFavorites().map { it.url })
        assertEquals(1, grid.adapter!!.itemCount)
        star(grid, 0).performClick()
        assertEquals(0, grid.adapter!!.itemCount)
        // The last unstar empties the list and shows the empty-state layout.
        assertEquals(View.VISIBLE, fav.findViewById<View>(R.id.layoutConnection).visibility)
    }
}
