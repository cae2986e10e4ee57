/*
 * Tests the splash start in three cases. On the first start of a day the token is read, kept in
 * AdConfig and saved in AppPrefs together with the current date. A later start that day uses the
 * cached token. A failed read still opens home but saves no date.
 */
package com.mellatix.boysphotoposes

import android.os.Looper
import com.mellatix.boysphotoposes.activity.NewMainActivity
import com.mellatix.boysphotoposes.activity.SplashActivity
import com.mellatix.boysphotoposes.prefs.AdConfig
import com.mellatix.boysphotoposes.prefs.AppPrefs
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class StartTest {
    @Before fun setUp() = AppHarness.setUp()
    @After fun tearDown() = AppHarness.tearDown()

    @Test
    fun firstStartOfTheDayReadsTheTokenThenOpensHome() {
        assertTrue(AppHarness.launch() is SplashActivity)
        // Waiting for today's date in prefs marks the end of the token read.
        AppHarness.await { AppPrefs.prefs!!.getString(AppPrefs.currDateKey, null) == AppHarness.today }
        assertEquals(AppHarness.TOKEN, AdConfig.secureToken)
        assertEquals(AppHarness.TOKEN, AppPrefs.prefs!!.getString(AppPrefs.tokanKey, null))

        // After 1400 ms of looper time the splash has still started nothing. Home arrives only
        // through the later nextStarted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1400))
        assertNull(shadowOf(AppHarness.app).nextStartedActivity)
        assertEquals(NewMainActivity::class.java.name, AppHarness.nextStarted().component!!.className)
    }

    @Test
    fun laterStartTheSameDayUsesTheCachedToken() {
        AppHarness.cacheToken("cached")
        // The harness is down before launch, so the token can only come from the cache.
        AppHarness.tearDown()

        AppHarness.launch()
        assertEquals("cached", AdConfig.secureToken)
        assertEquals(NewMainActivity::class.java.name, AppHarness.nextStarted().component!!.className)
    }

    @Test
    fun aFailedTokenReadStillOpensHomeAndReadsAgainNextTime() {
        AppHarness.tearDown()
        AppHarness.launch()
        assertEquals(NewMainActivity::class.java.name, AppHarness.nextStarted().component!!.className)
        // No date is saved, so the next start finds no date for today and reads the token again.
        assertNull(AppPrefs.prefs!!.getString(AppPrefs.currDateKey, null))
    }
}
