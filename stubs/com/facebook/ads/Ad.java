// Stand-in for the Facebook Audience Network SDK (not served here): a plain ad stand-in so the app's ad flows run.
package com.facebook.ads;

public interface Ad {
}
