// Stand-in for the Google Mobile Ads SDK (not served here): a plain ad stand-in so the app's ad flows run.
package com.google.android.gms.ads;

public class AdRequest {
    private AdRequest() {}

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
