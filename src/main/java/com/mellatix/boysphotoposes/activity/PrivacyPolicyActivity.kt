/*
 * Shows the privacy policy page in a WebView under an action bar with an up arrow and, when
 * AdConfig.isOnline is set, fills a reserved layout with a banner ad. The up arrow enabled in
 * onCreate is handled in onOptionsItemSelected, which closes the screen.
 */
package com.mellatix.boysphotoposes.activity

import android.graphics.Color
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.webkit.WebView
import android.widget.RelativeLayout

import androidx.appcompat.app.AppCompatActivity

import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.mellatix.boysphotoposes.R
import com.mellatix.boysphotoposes.prefs.AdConfig

class PrivacyPolicyActivity : AppCompatActivity() {

    private var adLayout: RelativeLayout? = null

    private var webView: WebView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_privacy_policy)

        // supportActionBar is asserted non-null, so the theme of this screen must provide an
        // action bar or onCreate throws.
        val actionBar = supportActionBar!!

        actionBar.setDisplayHomeAsUpEnabled(true)

        adLayout = findViewById(R.id.layoutAdv)
        webView = findViewById(R.id.webview1)

        // A transparent background lets the layout behind the page show through while it loads.
        webView?.setBackgroundColor(Color.TRANSPARENT)
        webView?.loadUrl("http://developer.example/privacy/bpp/")

        if (AdConfig.isOnline) {

            adLayout?.visibility = View.VISIBLE
            // Any views already in the container are removed so the new banner is its only child.
            adLayout?.removeAllViews()

            val adView = AdView(this)
            adView.setAdSize(AdSize.BANNER)
            adView.adUnitId = AdConfig.bannerAdUnitId
            adLayout?.addView(adView)
            val adRequest = AdRequest.Builder().build()
            adView.loadAd(adRequest)

        }

    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            // android.R.id.home is the up arrow enabled in onCreate; finishing returns to the
            // previous screen.
            android.R.id.home -> {
                finish()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }


}
