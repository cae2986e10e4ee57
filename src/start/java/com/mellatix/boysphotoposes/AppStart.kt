/*
 * Runs the whole start-up under Robolectric against the stub server. It launches the launcher
 * activity, follows the splash's hand-over to NewMainActivity within 10 seconds, waits until
 * home's lists are filled, then lets 2 more seconds pass for images. It reads the adapters'
 * private reply fields to print deck image file names, category names and the first five latest
 * and popular images. Finally it draws the window's decor view into a bitmap and saves it as
 * target/start-screen.png.
 */
package com.mellatix.boysphotoposes

import android.graphics.Bitmap
import android.graphics.Canvas
import com.mellatix.boysphotoposes.activity.NewMainActivity
import com.mellatix.boysphotoposes.model.AppWallpapersResponse
import com.mellatix.boysphotoposes.model.CategoryList
import com.mellatix.boysphotoposes.prefs.AdConfig
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File

/**
 * The start: the stub server, then the app from its launcher intent, past the splash to the home
 * screen once the replies are in. Prints what the home screen shows and writes a PNG of it.
 */
@RunWith(RobolectricTestRunner::class)
class AppStart {
    @Test
    fun start() {
        AppHarness.setUp()
        println("Stub server on " + AdConfig.apiBaseUrl)
        val splash = AppHarness.launch()
        println("Launched " + splash.javaClass.simpleName)
        val home = (AppHarness.follow(10000) as NewMainActivity).loaded()
        AppHarness.runFor(2000)
        println("On screen: " + home.javaClass.simpleName)
        val deck = field<CategoryList>(home.deckAdapter!!, "homeItem")
        println("Deck pages: " + deck.wallpapers!!.map { it.image!!.substringAfterLast('/') })
        println("Categories: " + deck.categories!!.map { it.name })
        println("Latest: " + field<AppWallpapersResponse>(home.latestAdapter!!, "newWallPaperItem").data!!.take(5).map { it.image!!.substringAfterLast('/') })
        println("Popular: " + field<AppWallpapersResponse>(home.popularAdapter!!, "newWallPaperItem").data!!.take(5).map { it.image!!.substringAfterLast('/') })
        val view = home.window.decorView
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        val png = File("target/start-screen.png")
        png.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screen written to " + png.absolutePath)
        AppHarness.tearDown()
    }

    /**
     * getDeclaredField searches only owner's own class, not superclasses; the cast to T is
     * unchecked, so a wrong T fails only where the value is used.
     */
    @Suppress("UNCHECKED_CAST")
    private fun <T> field(owner: Any, name: String): T =
        owner.javaClass.getDeclaredField(name).apply { isAccessible = true }.get(owner) as T
}
