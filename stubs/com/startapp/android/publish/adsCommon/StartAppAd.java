// Stand-in for the StartApp SDK (not served here): a plain ad stand-in so the app's ad flows run.
package com.startapp.android.publish.adsCommon;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import com.startapp.android.publish.adsCommon.adListeners.AdDisplayListener;

/** An ad that is displayed and hidden at once; the listener is told on the main looper. */
public class StartAppAd extends Ad {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public StartAppAd(Context context) {
    }

    public static void disableSplash() {
        // The stand-in has no splash ad.
    }

    public boolean showAd(AdDisplayListener listener) {
        mainHandler.post(() -> {
            if (listener != null) {
                listener.adDisplayed(this);
                listener.adHidden(this);
            }
        });
        return true;
    }
}
