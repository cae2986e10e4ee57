// Stand-in for the Google Mobile Ads SDK (not served here): a plain ad stand-in so the app's ad flows run.
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

/** An empty banner view, a grey strip 50 dp high. */
public class AdView extends View {
    private String adUnitId;

    public AdView(Context context) {
        super(context);
        setBackgroundColor(0xFFEEEEEE);
    }

    public void setAdSize(AdSize adSize) {
        // The stand-in banner is always 50 dp high.
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void loadAd(AdRequest request) {
        // The stand-in banner has nothing to load.
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), Math.round(50 * getResources().getDisplayMetrics().density));
    }
}
