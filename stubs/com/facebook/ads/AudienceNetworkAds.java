// Stand-in for the Facebook Audience Network SDK (not served here): a plain ad stand-in so the app's ad flows run.
package com.facebook.ads;

import android.content.Context;

public final class AudienceNetworkAds {
    private AudienceNetworkAds() {}

    public static void initialize(Context context) {
        // Nothing to set up in the stand-in.
    }
}
