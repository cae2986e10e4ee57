// Stand-in for the StartApp SDK (not served here): a plain ad stand-in so the app's ad flows run.
package com.startapp.android.publish.adsCommon;

public class Ad {
}
