// Stand-in for the StartApp SDK (not served here): a plain ad stand-in so the app's ad flows run.
package com.startapp.android.publish.adsCommon;

import android.content.Context;

public final class StartAppSDK {
    private StartAppSDK() {}

    public static void init(Context context, String appId, SDKAdPreferences preferences) {
        // Nothing to set up in the stand-in.
    }
}
