/*
 * Unit tests of single pieces that need no launched screen. They cover the ZoomPageTransformer's
 * scale and alpha at chosen positions and a WallpaperResponse round trip through a Parcel. They
 * also cover several a_2 helpers for bytes and text, permission checks, a JPEG PUT upload and a
 * WebView screenshot. The upload test runs a JDK HttpServer on a loopback port and records every
 * request it receives, so the assertions can see which calls actually reached the network.
 */
package com.mellatix.boysphotoposes

import android.Manifest
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Parcel
import android.util.DisplayMetrics
import android.view.View
import android.webkit.WebView
import com.google.gson.Gson
import com.mellatix.boysphotoposes.model.WallpaperResponse
import com.mellatix.boysphotoposes.viewpager.ZoomPageTransformer
import com.startapp.a.a.a.a_2
import com.sun.net.httpserver.HttpServer
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.ByteArrayOutputStream
import java.io.StringReader
import java.net.InetSocketAddress

@RunWith(RobolectricTestRunner::class)
class PartsTest {
    private val app get() = AppHarness.app

    @Test
    fun transformerShiftsByCenterOffsetAndKeepsAlphaAtZero() {
        // Alpha starts at 0.3, so the test can see whether a call changes it.
        val page = View(app).apply { alpha = 0.3f }
        val zoom = ZoomPageTransformer()
        // At 0.08 from center the page keeps full scale and its alpha. At 30 the scale is expected
        // to be 0.3 and alpha is set to 0.5.
        zoom.transformPage(page, 0.08f)
        assertEquals(1f, page.scaleX, 0f)
        assertEquals(0.3f, page.alpha, 0f)
        zoom.transformPage(page, 30f)
        assertEquals(0.3f, page.scaleX, 0f)
        assertEquals(0.5f, page.alpha, 0f)
        // With centerOffset 0 and position -0.5, the expected scaleY is 0.975 and alpha is 0.5 +
        // 0.2 / 0.7 × 0.5, about 0.643.
        zoom.centerOffset = 0f
        zoom.transformPage(page, -0.5f)
        assertEquals(0.975f, page.scaleY, 1e-6f)
        assertEquals(0.5f + 0.2f / 0.7f * 0.5f, page.alpha, 1e-6f)
    }

    @Test
    fun parcelCarriesTheWallpapersAndAZeroMarkerGivesNull() {
        val sent = Gson().fromJson("""{"success":"true","data":[{"id":"4","image":"http://x/w4.png"}]}""",
            WallpaperResponse::class.java)
        val p = Parcel.obtain()
        sent.writeToParcel(p, 0)
        // A zero int written after the object is the marker that the second createFromParcel
        // reads, and for it the creator returns null.
        p.writeInt(0)
        // Rewinds to the start, since writing left the position at the end of the data.
        p.setDataPosition(0)
        val got = WallpaperResponse.CREATOR.createFromParcel(p)!!
        assertEquals("true", got.success)
        assertEquals(listOf("4" to "http://x/w4.png"), got.data!!.map { it.id to it.image })
        assertNull(WallpaperResponse.CREATOR.createFromParcel(p))
        // recycle returns the Parcel to its pool, so it must not be used afterwards.
        p.recycle()
    }

    @Test
    fun sketchTextReaderPermissionAndBoxingHelpers() {
        // The test expects 300 from a(), exactly one set bit in each of the three 100-wide ranges,
        // an equal result when a word repeats, and a different result for another word.
        val one = a_2(3, 100).a(listOf("alpha"))
        assertEquals(300, one.a())
        for (block in 0..2) assertEquals(1, one.get(block * 100, block * 100 + 100).cardinality())
        assertEquals(one, a_2(3, 100).a(listOf("alpha", "alpha")))
        assertNotEquals(one, a_2(3, 100).a(listOf("beta")))

        assertEquals("héllo ✓", a_2.a("héllo ✓".toByteArray(Charsets.UTF_8)))
        // Null bytes give null.
        assertNull(a_2.a(null as ByteArray?))
        val long = "x".repeat(20000) + "é"
        // javaObjectType() is called as a function, which the standard library's property is not,
        // so these calls resolve to extensions on the companion. They map primitives to their
        // boxed classes and leave String as it is.
        with(a_2.Companion) {
            assertEquals(long, StringReader(long).readText())
            assertEquals(Integer::class.java, Int::class.javaObjectType())
            assertEquals(java.lang.Boolean::class.java, Boolean::class.javaObjectType())
            assertEquals(String::class.java, String::class.javaObjectType())
        }

        val perm = Manifest.permission.ACCESS_NETWORK_STATE
        // Robolectric's shadow grants and then denies the permission, and isPermissionGranted must
        // follow each change.
        shadowOf(app).grantPermissions(perm)
        assertTrue(a_2.isPermissionGranted(app, perm))
        shadowOf(app).denyPermissions(perm)
        assertFalse(a_2.isPermissionGranted(app, perm))
    }

    @Test
    fun uploadPutsJpegAndScreenshotDrawsTheWebView() {
        val got = mutableListOf<String>()
        // Port 0 lets the system pick a free port on the loopback address.
        val server = HttpServer.create(InetSocketAddress(java.net.InetAddress.getLoopbackAddress(), 0), 0)
        server.createContext("/") { ex ->
            got += "${ex.requestMethod} ${ex.requestHeaders.getFirst("Content-Type")} " + String(ex.requestBody.readAllBytes())
            // Only /ok answers 201. Any other path gets 500, and -1 sends no response body.
            ex.sendResponseHeaders(if (ex.requestURI.path == "/ok") 201 else 500, -1)
            ex.close()
        }
        server.start()
        try {
            val base = "http://localhost:${server.address.port}/"
            val data = ByteArrayOutputStream().apply { write("jpeg-bytes".toByteArray()) }
            assertTrue(a_2.uploadTo(data, base + "ok"))
            assertFalse(a_2.uploadTo(data, base + "fail"))
            assertFalse(a_2.uploadTo(data, "not a url"))
            // There are only two entries because the malformed URL fails before any request is
            // sent, and uploadTo still returns false for it rather than throwing.
            assertEquals(listOf("PUT image/jpeg jpeg-bytes", "PUT image/jpeg jpeg-bytes"), got)
        } finally {
            server.stop(0)
        }

        // Robolectric's WebView provider sets no frame; Chromium's calls super_setFrame, as here.
        val web = object : WebView(app) {
            override fun setFrame(l: Int, t: Int, r: Int, b: Int) = PrivateAccess().super_setFrame(l, t, r, b)
        }
        web.background = ColorDrawable(Color.RED)
        // The screenshot must cover the full display size and show the red background at its
        // center.
        val shot = a_2.takeScreenshot(web)
        val dm: DisplayMetrics = app.resources.displayMetrics
        assertEquals(dm.widthPixels, shot.width)
        assertEquals(dm.heightPixels, shot.height)
        assertEquals(Color.RED, shot.getPixel(shot.width / 2, shot.height / 2))
    }
}
