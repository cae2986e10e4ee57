// Stand-in for the Facebook Audience Network SDK (not served here): a plain ad stand-in so the app's ad flows run.
package com.facebook.ads;

import android.content.Context;
import android.view.View;

/** An empty banner view, a grey strip 50 dp high. */
public class AdView extends View {
    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
        setBackgroundColor(0xFFEEEEEE);
    }

    public void loadAd() {
        // The stand-in banner has nothing to load.
    }

    public void destroy() {
        // Nothing to release.
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), Math.round(50 * getResources().getDisplayMetrics().density));
    }
}
