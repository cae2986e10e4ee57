// Stand-in for the Google Mobile Ads SDK (not served here): a plain ad stand-in so the app's ad flows run.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {}

    public void onAdClosed() {}
}
