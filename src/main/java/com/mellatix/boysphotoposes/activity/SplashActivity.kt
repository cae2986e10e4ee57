/*
 * Runs at launch: it sets up the ad SDKs, fills AdConfig with a string from the native library and
 * a token, then moves on to NewMainActivity. The token is read from AppPrefs when the stored date
 * equals today's date; otherwise loadRemoteConfig reads it from the Firebase "users" node and
 * caches it with today's date. Every path ends in proceedToMain, which either opens the main
 * screen after a delay or first requests the network-state permission, whose result callback opens
 * it as well.
 */
package com.mellatix.boysphotoposes.activity

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.os.Handler
import android.view.Window
import android.view.WindowManager

import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

import com.google.android.gms.ads.MobileAds
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import com.mellatix.boysphotoposes.R
import com.mellatix.boysphotoposes.prefs.AdConfig
import com.mellatix.boysphotoposes.prefs.AppPrefs
import com.startapp.android.publish.adsCommon.SDKAdPreferences
import com.startapp.android.publish.adsCommon.StartAppAd
import com.startapp.android.publish.adsCommon.StartAppSDK

import java.text.SimpleDateFormat
import java.util.Date

class SplashActivity : AppCompatActivity() {

    private var usersRef: DatabaseReference? = null
    private var context: Context? = null
    var prefs: AppPrefs? = null
        private set
    var today: String? = null
        private set


    private var permissions: Array<String>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        setContentView(R.layout.activity_main)

        // stringFromJNI depends on the native library loaded in the companion object, which is
        // initialised with the class before onCreate runs.
        AdConfig.apiBaseUrl = stringFromJNI()

        MobileAds.initialize(this, AdConfig.adMobAppId)
        context = this

        prefs = AppPrefs.getOrCreate(this)
        prefs?.resetDefaults()

        StartAppSDK.init(this, "YOUR_STARTAPP_APP_ID", SDKAdPreferences()
            .setAge(14))
        StartAppAd.disableSplash()

        val database = FirebaseDatabase.getInstance()
        usersRef = database.getReference("users")

        permissions = arrayOf("android.permission.ACCESS_NETWORK_STATE")

        // Without an explicit locale or time zone, the date string follows the device defaults and
        // clock.
        val sdf = SimpleDateFormat("dd/MM/yyyy")
        today = sdf.format(Date())


        // The strings are compared in dd/MM/yyyy form, so a token cached on a given day is reused
        // for the rest of that calendar day.
        val tokenCachedToday: Boolean = prefs?.getString(AppPrefs.currDateKey, "01/01/2000")?.equals(today)!!



        if (tokenCachedToday) {
            AdConfig.secureToken = prefs?.getString(AppPrefs.tokanKey, "tokan")!!

            proceedToMain()
        } else {
            loadRemoteConfig()
        }


    }

    private fun loadRemoteConfig() {

        // A single-value listener reads the node once and detaches, so later changes in Firebase
        // do not run this callback again.
        usersRef!!.addListenerForSingleValueEvent(object : ValueEventListener {
            override fun onDataChange(dataSnapshot: DataSnapshot) {
                // The stored value is wrapped: drop the 7-character prefix and the closing character
                AdConfig.secureToken = dataSnapshot.getValue()!!.toString().subSequence(7, dataSnapshot.getValue()!!.toString().length - 1).toString()



                // Stores the same trimmed token together with today's date, which lets onCreate
                // skip this read on later launches that day.
                prefs?.putString(AppPrefs.tokanKey, dataSnapshot.getValue()!!.toString().subSequence(7, dataSnapshot.getValue()!!.toString().length - 1).toString())
                prefs?.putString(AppPrefs.currDateKey, today!!)

                proceedToMain()
            }

            // On cancellation nothing is stored, so the next launch reads again; the app still
            // goes on to the main screen.
            override fun onCancelled(error: DatabaseError) {
                proceedToMain()
            }
        })
    }

    /**
     * Opens the main screen after the splash delay, or first asks for the missing permissions;
     * their result continues to the main screen too.
     */
    private fun proceedToMain() {
        if (isPermissionGranted()) {
            navigateToMainDelayed()
        } else {
            // 111 is the request code that onRequestPermissionsResult matches.
            ActivityCompat.requestPermissions(this, permissions!!, 111)
        }
    }

    private fun isPermissionGranted(): Boolean {
        // Returns false at the first permission not granted; an empty array would count as all
        // granted.
        for (perm in permissions!!) {
            if (ContextCompat.checkSelfPermission(context!!, perm) != PackageManager.PERMISSION_GRANTED) {
                return false
            }
        }
        return true
    }

    private fun navigateToMainDelayed(){
        val handler = Handler()
        // The delay is 1500 ms; finish() removes the splash so that Back from the main screen does
        // not return here.
        handler.postDelayed({
            val intent = Intent(this@SplashActivity, NewMainActivity::class.java)
            startActivity(intent)
            finish()

        }, 1500)
    }

    override fun onBackPressed() {
        // To do nothing on back press
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        // Any result for request 111 continues to the main screen, whether granted or denied,
        // since grantResults is not checked.
        if (requestCode == 111){
            navigateToMainDelayed()
        }
    }

    companion object {

        // Used to load the 'native-lib' library.
        init {
            System.loadLibrary("native-lib")
        }
    }

    /**
     * A native method that is implemented by the 'native-lib' native library,
     * which is packaged with this application.
     */
    private external fun stringFromJNI(): String
}
