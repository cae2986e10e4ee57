/*
 * Checks that one caching OkHttpClient backs both the Retrofit instance and Picasso, and that its
 * disk cache answers requests once the network is gone. The cache is built once per process, so
 * its size and directory are fixed by whichever test created it first. The image request moves
 * through three stages: a fresh fetch online, a failed call once the cached copy is stale and the
 * harness is down, and a cache hit after goOffline.
 */
package com.mellatix.boysphotoposes

import com.mellatix.boysphotoposes.prefs.AdConfig
import com.squareup.picasso.Picasso
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.After
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File
import java.io.IOException
import kotlin.concurrent.thread

@RunWith(RobolectricTestRunner::class)
class NetworkTest {
    @Before fun setUp() = AppHarness.setUp()
    @After fun tearDown() = AppHarness.tearDown()

    @Test
    fun oneCachingClientServesRetrofitAndPicassoAndCachedRepliesOffline() {
        val retrofit = MyApplication.retrofit!!
        assertEquals(System.getenv("WALLPAPER_API_URL"), retrofit.baseUrl().toString())
        val client = retrofit.callFactory() as OkHttpClient
        val cache = client.cache()!!
        // 10 MiB, that is 10485760 bytes.
        assertEquals(10L * 1024 * 1024, cache.maxSize())
        assertEquals("wallpaper-cache", cache.directory().name)
        // Built once per process: under the cacheDir of the first test's application here.
        assertEquals("cache", cache.directory().parentFile!!.name)

        val before = cache.requestCount()
        var bitmap: Any? = null
        // Picasso's get() must not run on the main thread, so the load runs on a worker thread
        // that is joined before the check. The cache request count rising by one shows the load
        // went through the same client.
        thread { bitmap = Picasso.get().load(AdConfig.apiBaseUrl + "images/w1.png").get() }.join()
        assertNotNull(bitmap)
        assertEquals(before + 1, cache.requestCount())

        val image = Request.Builder().url(AdConfig.apiBaseUrl + "images/w2.png").build()
        client.newCall(image).execute().use {
            assertEquals(200, it.code())
            assertEquals("max-age=2", it.header("Cache-Control"))
            assertNull(it.request().header("Cache-Control"))
        }
        AppHarness.tearDown()
        // 2100 ms passes the 2-second max-age, so the cached copy is stale. With the harness down,
        // the call is expected to throw.
        AppHarness.runFor(2100)
        assertThrows(IOException::class.java) { client.newCall(image).execute() }

        AppHarness.goOffline()
        client.newCall(image).execute().use {
            assertEquals(200, it.code())
            assertNull(it.networkResponse())
            // 30 days is 2592000 seconds. A null networkResponse shows the body came from the
            // cache, and it is matched byte for byte against the file on disk.
            assertEquals(30 * 24 * 3600, it.request().cacheControl().maxStaleSeconds())
            assertArrayEquals(File("stubs/wallpaperserver/images/w2.png").readBytes(), it.body()!!.bytes())
        }
    }
}
