// Stand-in for the Google Mobile Ads SDK (not served here): a plain ad stand-in so the app's ad flows run.
package com.google.android.gms.ads;

public class AdSize {
    public static final AdSize BANNER = new AdSize();

    private AdSize() {}
}
