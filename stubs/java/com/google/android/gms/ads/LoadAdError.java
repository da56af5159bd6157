// Stand-in for AdMob (no ad network here): every load fails with "no fill", so the app's own
// fallbacks run.
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

public class LoadAdError extends AdError {
    public LoadAdError(String message) {
        super(message);
    }

    // Calls back with "no fill" on the main thread, as a request that found no ad.
    static void NoFill(final Callback callback) {
        new Handler(Looper.getMainLooper()).post(() -> callback.onFailed(new LoadAdError("No fill.")));
    }

    interface Callback {
        void onFailed(LoadAdError error);
    }
}
