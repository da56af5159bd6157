// Stand-in for AdMob (no ad network here): every load fails with "no fill", so the app's own
// fallbacks run.
package com.google.android.gms.ads;

public class AdRequest {
    public static final class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
