// Stand-in for AdMob (no ad network here): every load fails with "no fill", so the app's own
// fallbacks run.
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
