// Stand-in for the Facebook Audience Network SDK (not served here): a plain ad stand-in so the app's ad flows run.
package com.facebook.ads;

public class AdError {
    private final String errorMessage;

    public AdError(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
