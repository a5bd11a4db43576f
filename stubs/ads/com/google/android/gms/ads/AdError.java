/* Stand-in for the Google Mobile Ads SDK (not served here): every load succeeds with an empty ad. See README. */
package com.google.android.gms.ads;

public class AdError {
    private final String message;

    public AdError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
