/*
 * Keeps at most one app-open ad for a splash activity. fetchAd starts an asynchronous load, and
 * showAdIfAvailable either shows the loaded ad or, if none has loaded yet, calls LaunchApp at
 * once. An ad therefore appears only if its load finished before the show request.
 */
package com.dorvotor.rer.chest.xray.fndbas.util;

import android.util.Log;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.appopen.AppOpenAd;
import com.dorvotor.rer.chest.xray.fndbas.FndSplashActivity;

/**
 * Loads one app-open ad for the splash screen and shows it on request. When the ad closes, or
 * cannot be shown, the splash goes on with LaunchApp.
 */
public class AppOpenManager {
    private static final String TAG = "LOG_APP_OPEN";

    private final FndSplashActivity activity;
    private AppOpenAd appOpenAd = null;

    public AppOpenManager(FndSplashActivity activity) {
        this.activity = activity;
    }

    /**
     * A successful load replaces any ad already held; a failed one leaves the field as it was.
     */
    public void fetchAd(String unitId) {
        AppOpenAd.load(activity, unitId, new AdRequest.Builder().build(), new AppOpenAd.AppOpenAdLoadCallback() {
            @Override
            public void onAdLoaded(@NonNull AppOpenAd ad) {
                appOpenAd = ad;
            }

            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                Log.i(TAG, "App open ad: " + loadAdError.getMessage());
            }
        });
    }

    public boolean adsisLoaded() {
        return appOpenAd != null;
    }

    public void showAdIfAvailable() {
        if (!adsisLoaded()) {
            activity.LaunchApp();
            return;
        }
        appOpenAd.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdDismissedFullScreenContent() {
                // Cleared before continuing so a later show request cannot reuse an ad that was
                // already shown.
                appOpenAd = null;
                activity.LaunchApp();
            }

            @Override
            public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                appOpenAd = null;
                activity.LaunchApp();
            }
        });
        // The callback is set before show so neither outcome is missed.
        appOpenAd.show(activity);
    }
}
