package com.mellatix.boysphotoposes

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.net.ConnectivityManager
import android.os.Looper
import android.view.View
import androidx.core.content.FileProvider
import com.bumptech.glide.Glide
import androidx.recyclerview.widget.RecyclerView
import com.mellatix.boysphotoposes.activity.NewMainActivity
import androidx.test.core.app.ApplicationProvider
import com.mellatix.boysphotoposes.prefs.AdConfig
import com.mellatix.boysphotoposes.prefs.AppPrefs
import com.sun.net.httpserver.HttpServer
import okhttp3.OkHttpClient
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import wallpaperserver.WallpaperServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URI
import java.nio.file.Path
import java.nio.file.Paths
import java.text.SimpleDateFormat
import java.time.Duration
import java.util.Date

/**
 * Runs the app as a user would: the stub server on the app's own API address, the launcher
 * intent from the manifest, and the activities that the app starts, one after another.
 */
object AppHarness {
    const val TOKEN = "stub-token-4f2a"
    var server: WallpaperServer? = null
    private var broken: HttpServer? = null

    val app: MyApplication get() = ApplicationProvider.getApplicationContext()

    /** Starts a fresh server and forgets what earlier tests stored, as a new install would. */
    fun setUp() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_NETWORK_STATE)
        AppPrefs.instance = null
        AppPrefs.prefs = null
        AppPrefs.editor = null
        (MyApplication.retrofit!!.callFactory() as OkHttpClient).connectionPool().evictAll()
        // FileProvider and Glide keep the folders and images of the first test; each test has its own.
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
        Glide.tearDown()
        startServer()
    }

    /** The stub server, serving [dir], on the address the app's native library gives. */
    fun startServer(dir: Path = Paths.get("stubs/wallpaperserver")) {
        broken?.stop(0)
        server = WallpaperServer.start(URI(AdConfig.apiBaseUrl).port, dir)
    }

    /** In the stub server's place, a server that answers every request with HTTP 500. */
    fun failServer() {
        server?.stop()
        server = null
        broken = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), URI(AdConfig.apiBaseUrl).port), 0)
        broken!!.createContext("/") { it.sendResponseHeaders(500, -1); it.close() }
        broken!!.start()
        (MyApplication.retrofit!!.callFactory() as OkHttpClient).connectionPool().evictAll()
    }

    /** Runs the app until no API call is under way. */
    fun awaitCalls() {
        val calls = (MyApplication.retrofit!!.callFactory() as OkHttpClient).dispatcher()
        await { calls.runningCallsCount() == 0 }
        runFor(200)
    }

    /** The splash's day key: a token stored under it is used without a read. */
    val today: String get() = SimpleDateFormat("dd/MM/yyyy").format(Date())

    /** Stores [token] as today's, as an earlier start of the day did. */
    fun cacheToken(token: String) {
        app.getSharedPreferences(AppPrefs.PREF_NAME, 0).edit()
            .putString(AppPrefs.currDateKey, today).putString(AppPrefs.tokanKey, token).commit()
    }

    /** No active network, as with the device offline. */
    fun goOffline() = shadowOf(app.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)

    fun tearDown() {
        controllers.clear()
        server?.stop()
        server = null
        broken?.stop(0)
        broken = null
    }

    fun launch(): Activity {
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        return start(intent)
    }

    @Suppress("UNCHECKED_CAST")
    fun start(intent: Intent): Activity {
        val type = Class.forName(intent.component!!.className) as Class<Activity>
        val controller = Robolectric.buildActivity(type, intent).setup()
        controllers[controller.get()] = controller
        return controller.get()
    }

    /** The controller of each activity started here, to pause and resume it as the system does. */
    val controllers = mutableMapOf<Activity, ActivityController<out Activity>>()

    /** Home as a user reaches it: the launcher, then the splash's hand-over. */
    fun home(): NewMainActivity {
        launch()
        return follow() as NewMainActivity
    }

    /** Runs the main looper, time passing, until the app has started an activity. */
    fun nextStarted(timeoutMs: Long = 5000): Intent {
        var next: Intent? = null
        await(timeoutMs) { next = shadowOf(app).nextStartedActivity; next != null }
        return next!!
    }

    /** Starts the activity that the app asked for last, as the system would. */
    fun follow(timeoutMs: Long = 5000): Activity = start(nextStarted(timeoutMs))

    /** Lets the app run for a while, e.g. while images arrive. */
    fun runFor(ms: Long) {
        val until = System.currentTimeMillis() + ms
        await(ms + 1000) { System.currentTimeMillis() >= until }
    }

    fun await(timeoutMs: Long = 5000, done: () -> Boolean) {
        val deadline = System.currentTimeMillis() + timeoutMs
        while (!done()) {
            check(System.currentTimeMillis() < deadline) { "timed out" }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
            Thread.sleep(10)
        }
    }
}

/** Waits until the home screen's four lists are filled and laid out. */
internal fun NewMainActivity.loaded(): NewMainActivity {
    AppHarness.await { deckAdapter != null && latestAdapter != null && popularAdapter != null && categoryList!!.adapter != null }
    AppHarness.runFor(300)
    return this
}

/** The row at [i] once the list holds it and is laid out. */
internal fun RecyclerView.row(i: Int): View {
    AppHarness.await { findViewHolderForAdapterPosition(i) != null }
    return findViewHolderForAdapterPosition(i)!!.itemView
}

internal fun RecyclerView.tap(i: Int) = row(i).findViewById<View>(R.id.icon).performClick()
