/*
 * Robolectric tests of the downloads screen, reached from the home navigation drawer, and of its
 * detail screen. They use small JPEG files written straight into the BoysPhotoPoses folder on
 * external storage. The downloads list is expected to reread the folder on resume, so after
 * changing files each test pauses and resumes the controller that AppHarness keeps for the
 * activity. The detail screen is checked for its banner, a share chooser built on a content URI, a
 * delete guarded by a confirmation dialog, and its back button.
 */
package com.mellatix.boysphotoposes

import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Environment
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.facebook.ads.AdView
import com.google.android.material.navigation.NavigationView
import com.mellatix.boysphotoposes.activity.MyWorkActivity
import com.mellatix.boysphotoposes.activity.MyWorkDetailActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import java.io.File

@RunWith(RobolectricTestRunner::class)
class MyDownloadsTest {
    /**
     * A getter, so the external storage directory is looked up on each use rather than once when
     * the test object is built.
     */
    private val folder get() = File(Environment.getExternalStorageDirectory(), "BoysPhotoPoses")

    private fun save(name: String): File {
        folder.mkdirs()
        val file = File(folder, name)
        // An 8 by 8 bitmap compressed as JPEG gives a real, decodable image file for the list and
        // the detail screen to load.
        file.outputStream().use { Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 100, it) }
        return file
    }

    private fun openDownloads(): MyWorkActivity {
        AppHarness.home().findViewById<NavigationView>(R.id.nav_view).menu.performIdentifierAction(R.id.nav_my_downloads, 0)
        return AppHarness.follow() as MyWorkActivity
    }

    private fun openDetail(downloads: MyWorkActivity): MyWorkDetailActivity {
        // Taps the image in row 0. With one file saved, that row is that file.
        downloads.findViewById<RecyclerView>(R.id.listImages).row(0).findViewById<View>(R.id.image).performClick()
        return AppHarness.follow() as MyWorkDetailActivity
    }

    @Before fun setUp() = AppHarness.setUp()
    @After fun tearDown() = AppHarness.tearDown()

    @Test
    fun downloadsListTheSavedFilesAndShareThroughTheFileProvider() {
        val downloads = openDownloads()
        // With no file saved yet, the empty-state layout shows.
        assertEquals(View.VISIBLE, downloads.findViewById<View>(R.id.layoutConnection).visibility)

        val file = save("BoysPhotoPoses1.jpg")
        // The file is written after the screen opened, so pause and resume make the screen reread
        // the folder.
        AppHarness.controllers[downloads]!!.pause().resume()
        assertEquals(View.GONE, downloads.findViewById<View>(R.id.layoutConnection).visibility)
        assertEquals(1, downloads.findViewById<RecyclerView>(R.id.listImages).adapter!!.itemCount)

        val detail = openDetail(downloads)
        // The detail screen receives the full path of the tapped file.
        assertEquals(file.path, detail.getLink())
        assertTrue(detail.findViewById<ViewGroup>(R.id.layoutAdv).getChildAt(0) is AdView)
        AppHarness.await { detail.findViewById<ImageView>(R.id.img).drawable != null }
        detail.findViewById<View>(R.id.btn_share).performClick()
        val chooser = AppHarness.nextStarted()
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        // The chooser wraps the send intent. Its stream is a FileProvider content URI rather than
        // a file path, and its last segment is the file name.
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        val uri = send.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!
        assertEquals("content", uri.scheme)
        assertEquals("com.mellatix.boysphotoposes.fileprovider", uri.authority)
        assertEquals(file.name, uri.lastPathSegment)
    }

    @Test
    fun deleteAsksFirstAndOnlyOkRemovesTheFile() {
        val file = save("BoysPhotoPoses2.jpg")
        val downloads = openDownloads()
        val detail = openDetail(downloads)

        // Cancelling the dialog must leave both the file and the screen in place.
        detail.findViewById<View>(R.id.btn_delete).performClick()
        (ShadowDialog.getLatestDialog() as android.app.AlertDialog).getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        assertTrue(file.exists())
        assertFalse(detail.isFinishing)

        // Confirming deletes the file and closes the screen. await polls until the screen is
        // finishing.
        detail.findViewById<View>(R.id.btn_delete).performClick()
        (ShadowDialog.getLatestDialog() as android.app.AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        AppHarness.await { detail.isFinishing }
        assertFalse(file.exists())

        // Resuming after the delete brings the empty state back. A new file and another resume
        // make row 0 openable again.
        AppHarness.controllers[downloads]!!.pause().resume()
        assertEquals(View.VISIBLE, downloads.findViewById<View>(R.id.layoutConnection).visibility)
        save("BoysPhotoPoses3.jpg")
        AppHarness.controllers[downloads]!!.pause().resume()
        val again = openDetail(downloads)
        again.findViewById<View>(R.id.btn_back).performClick()
        assertTrue(again.isFinishing)
    }
}
