/*
 * Checks the three ways into a wallpaper detail screen: a deck page on home, a latest-row
 * thumbnail, and a wallpaper in a category list. Each test waits for count to report the opened
 * wallpaper's views at an expected number, then hands the screen to downloadAndShare. That helper
 * walks permission refusal, a granted download, a swipe and share, a blocked folder and a failed
 * fetch, in that order, because each later step counts the files the earlier ones left.
 */
package com.mellatix.boysphotoposes

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.BitmapFactory
import android.graphics.Color
import android.net.Uri
import android.os.Environment
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.bumptech.glide.Glide
import com.mellatix.boysphotoposes.activity.DetailActivity
import com.mellatix.boysphotoposes.activity.HomeDetailActivity
import com.mellatix.boysphotoposes.activity.ListWallpaperByCategoryActivity
import com.mellatix.boysphotoposes.activity.NewDetailActivity
import com.mellatix.boysphotoposes.prefs.AdConfig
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
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File
import kotlin.concurrent.thread
import kotlin.math.abs

@RunWith(RobolectricTestRunner::class)
class DetailTest {
    /**
     * Wallpaper ids in the order the deck and latest row show them, so page index 2 is id 6 and
     * index 1 is id 9.
     */
    private val latest = listOf("10", "9", "6", "8", "4", "7", "5", "2", "3", "1")
    /**
     * Recomputed on each read rather than stored.
     */
    private val dir get() = File(Environment.getExternalStorageDirectory(), "BoysPhotoPoses")

    @Before fun setUp() = AppHarness.setUp()
    @After fun tearDown() = AppHarness.tearDown()

    @Test
    fun homeDeckPageOpensHomeDetailAtThatPage() {
        val deck = AppHarness.home().findViewById<ViewPager>(R.id.deck_pager)
        AppHarness.await { deck.adapter != null }
        // Passing false jumps straight to page 2, so no scroll animation has to play out first.
        deck.setCurrentItem(2, false)
        AppHarness.runFor(100)
        // The current page is the child whose left edge equals the pager's scroll offset; single
        // fails if no child or more than one matches.
        val page = (0 until deck.childCount).map { deck.getChildAt(it) }.single { it.left == deck.scrollX }
        page.findViewById<View>(R.id.img_wallpaper).performClick()
        val next = AppHarness.nextStarted()
        assertEquals(HomeDetailActivity::class.java.name, next.component!!.className)
        // 211 is the view count of wallpaper 6 the test expects once the open has been reported.
        AppHarness.await { count("6", "views") == 211 }
        // The detail opens at index 2 (id 6) and the swipe goes to index 4 (id 4).
        downloadAndShare(AppHarness.start(next), 2, latest, 4)
    }

    @Test
    fun latestRowItemOpensNewDetailAfterTheAd() {
        // tap(1) opens the second thumbnail, id 9, which is index 1 in latest.
        AppHarness.home().findViewById<RecyclerView>(R.id.list_latest).tap(1)
        val next = openedAfterAd(NewDetailActivity::class.java, 1)
        AppHarness.await { count("9", "views") == 61 }
        downloadAndShare(AppHarness.start(next), 1, latest, 3)
    }

    @Test
    fun homeCategoryRowListsThatCategoryAndItsDetailOpensAtTheTappedWallpaper() {
        // tap(2) opens the third category; the list screen's title must then read Outdoor.
        AppHarness.home().findViewById<RecyclerView>(R.id.list_category).tap(2)
        val screen = AppHarness.follow() as ListWallpaperByCategoryActivity
        assertEquals("Outdoor", screen.supportActionBar!!.title)
        val list = screen.findViewById<RecyclerView>(R.id.listWallpaper)
        // The stub's Outdoor category holds three wallpapers, so the wait ends once all three are
        // in the adapter.
        AppHarness.await { list.adapter?.itemCount == 3 }
        list.tap(1)
        val outdoor = listOf("9", "6", "5")
        // After the tap, AdConfig.categoryWallpapers holds Outdoor's ids in list order, the same
        // order passed to downloadAndShare.
        assertEquals(outdoor, AdConfig.categoryWallpapers!!.data!!.map { it.id })
        val next = openedAfterAd(DetailActivity::class.java, 1)
        AppHarness.await { count("6", "views") == 211 }
        // Opened at index 1 (id 6); the swipe goes to index 2 (id 5).
        downloadAndShare(AppHarness.start(next), 1, outdoor, 2)
    }

    /**
     * On a detail screen opened at [pos] over the wallpapers [ids]: without the storage permission
     * download and share do nothing; with it, download saves the image on screen and, after a
     * swipe to [to], download and share take the swiped one. Each is reported to the server. When
     * the file can't be written or the image fetched, nothing is saved or sent and the user is told.
     */
    private fun downloadAndShare(detail: Activity, pos: Int, ids: List<String>, to: Int) {
        val pager = detail.findViewById<ViewPager>(R.id.pager)
        assertEquals(pos, pager.currentItem)
        // Counts before any tap, so the later waits compare against these rather than against
        // fixed numbers.
        val shown = count(ids[pos], "downloads")
        val swiped = count(ids[to], "downloads")
        detail.findViewById<View>(R.id.lblDownload).performClick()
        detail.findViewById<View>(R.id.lblSet).performClick()
        AppHarness.runFor(1000)
        // The taps only ask the system for the permission.
        val asked = generateSequence { shadowOf(AppHarness.app).nextStartedActivity }.map { it.action }.toSet()
        assertEquals(setOf("android.content.pm.action.REQUEST_PERMISSIONS"), asked)
        assertTrue(Manifest.permission.WRITE_EXTERNAL_STORAGE in shadowOf(detail).lastRequestedPermission.requestedPermissions)
        // A missing folder counts as zero files.
        assertEquals(0, dir.list()?.size ?: 0)
        assertNull(ShadowToast.getTextOfLatestToast())
        assertEquals(shown, count(ids[pos], "downloads"))

        shadowOf(AppHarness.app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        assertShows(ids[pos], download(detail, 1))
        assertEquals("Image saved successfully", ShadowToast.getTextOfLatestToast())
        AppHarness.await { count(ids[pos], "downloads") == shown + 1 }

        // Setting currentItem stands in for a swipe; download and share must now use the page at
        // to.
        pager.currentItem = to
        assertShows(ids[to], download(detail, 2))
        detail.findViewById<View>(R.id.lblSet).performClick()
        // Share saves a further file of the swiped image and sends it.
        val send = AppHarness.nextStarted()
        assertEquals(Intent.ACTION_SEND, send.action)
        val uri = send.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!
        assertEquals("com.mellatix.boysphotoposes.fileprovider", uri.authority)
        assertTrue(send.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION != 0)
        assertShows(ids[to], File(dir, uri.lastPathSegment!!))
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT)!!
            .contains("https://play.google.com/store/apps/details?id=com.mellatix.boysphotoposes"))
        // Plus 2 because the second download and the share each report a download of the swiped
        // wallpaper.
        AppHarness.await { count(ids[to], "downloads") == swiped + 2 }

        // A file where the folder should be: nothing is saved or sent, and the user is told.
        val saved = File(dir.parentFile, "saved")
        // The real folder moves aside and an empty plain file takes its name, so the app can
        // neither create the folder nor write into it.
        assertTrue(dir.renameTo(saved))
        dir.writeText("")
        for (button in listOf(R.id.lblDownload, R.id.lblSet)) {
            ShadowToast.reset()
            detail.findViewById<View>(button).performClick()
            // Each button must end with the failure toast and with its progress dialog closed.
            AppHarness.await { ShadowToast.getTextOfLatestToast() == "Image could not be saved" }
            assertFalse(ShadowDialog.getLatestDialog().isShowing)
        }
        assertNull(shadowOf(AppHarness.app).nextStartedActivity)
        dir.delete()
        // Restores the folder with the files saved so far.
        saved.renameTo(dir)

        // An image not fetched before, that can't be fetched now: the wait ends, and the user is told.
        pager.currentItem = (ids.indices - pos - to).first()
        AppHarness.failServer()
        // Glide's clearDiskCache must not run on the main thread, so it runs on a joined thread;
        // with the disk cache gone and the server answering 500, the fetch fails.
        thread { Glide.get(AppHarness.app).clearDiskCache() }.join()
        ShadowToast.reset()
        detail.findViewById<View>(R.id.lblDownload).performClick()
        AppHarness.await { ShadowToast.getTextOfLatestToast() == "Image could not be saved" }
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
        // The two downloads and the share left three files; the failed download added none.
        assertEquals(3, dir.list()!!.size)
    }

    /** Taps download and waits for the [n]th saved file. */
    private fun download(detail: Activity, n: Int): File {
        // Waits until the folder holds exactly n files and returns the one with the greatest name,
        // relying on the newest file having that name.
        detail.findViewById<View>(R.id.lblDownload).performClick()
        AppHarness.await { dir.list()?.size == n }
        return dir.listFiles()!!.maxBy { it.name }
    }

    /** [file] is a JPEG of wallpaper [id]'s image (each one plain, in its own colour). */
    private fun assertShows(id: String, file: File) {
        val jpeg = file.readBytes()
        // Bytes 0xFF 0xD8 open every JPEG stream.
        assertTrue(file.name.endsWith(".jpg") && jpeg.take(2) == listOf(0xFF.toByte(), 0xD8.toByte()))
        val png = File("stubs/wallpaperserver/images/w$id.png").readBytes()
        // The stub PNG is one colour, so its top-left pixel stands for the whole image; the JPEG's
        // centre pixel must be within 9 per channel to allow for lossy compression.
        val want = BitmapFactory.decodeByteArray(png, 0, png.size).getPixel(0, 0)
        val got = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.size).let { it.getPixel(it.width / 2, it.height / 2) }
        for (c in listOf(Color::red, Color::green, Color::blue)) assertTrue("w$id", abs(c(want) - c(got)) < 10)
    }
}
