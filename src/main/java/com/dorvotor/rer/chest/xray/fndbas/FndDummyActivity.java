/*
 * Startup activity that sets the app language, starts resolving a referral dynamic link, resets
 * messaging topic subscriptions and then launches the splash activity. It forwards the launch
 * intent's extras when there are any. The language is set first because Subscribe builds the
 * current topic name from it. The link lookup and the topic calls are not waited for before the
 * splash launch.
 */
package com.dorvotor.rer.chest.xray.fndbas;

import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.PendingDynamicLinkData;
import com.google.firebase.messaging.FirebaseMessaging;
import com.dorvotor.rer.chest.xray.R;

public class FndDummyActivity extends FndActivity {
    private static final String TAG = "LOG_ " + FndDummyActivity.class.getSimpleName();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fnd_dummy_layout);

        FndConfig.LANGUAGE_CODE = GetDefaultLanguage();
        SetReferLink();
        Subscribe();

        Bundle extras = getIntent().getExtras();

        if (extras != null) {
            // Extras are forwarded only when present, so the splash activity receives whatever
            // data the launch intent carried.
            LaunchActivity(FndSplashActivity.class, extras);
        } else {
            LaunchActivity(FndSplashActivity.class);
        }
    }

    private void SetReferLink() {
        // Asynchronous. REFERRER is set only when the link resolves, which may be after the splash
        // activity has already launched. The listeners are not tied to this activity, which
        // finishes at once, so a late result is still recorded.
        FirebaseDynamicLinks.getInstance()
                .getDynamicLink(getIntent())
                .addOnSuccessListener(new OnSuccessListener<PendingDynamicLinkData>() {
                    @Override
                    public void onSuccess(PendingDynamicLinkData pendingDynamicLinkData) {
                        // Get deep link from result (may be null if no link is found)
                        Uri deepLink = null;
                        // A launch without a dynamic link yields null data or a null link, and
                        // REFERRER then keeps its earlier value.
                        if (pendingDynamicLinkData != null && pendingDynamicLinkData.getLink() != null) {
                            deepLink = pendingDynamicLinkData.getLink();
                            Log.d("TAG", "Referer Link " + deepLink.toString());
                            String link = deepLink.toString();
                            try {
                                Log.e("REFER LINK", link);
                                // Keeps the text after the last '=': '...?code=ABC' gives 'ABC'.
                                // With no '=', lastIndexOf returns -1 and the whole link is kept.
                                FndConfig.REFERRER = link.substring(link.lastIndexOf("=") + 1);
                            } catch (Exception ex) {
                                Log.e(TAG, " error " + ex.toString());
                            }
                        }
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        Log.e(TAG, "getDynamicLink:onFailure", e);
                    }
                });
    }

    /**
     * The subscribe for the current language topic is issued after all seven unsubscribe calls,
     * including the one for the same topic when the code is among them. None of the returned tasks
     * is awaited.
     */
    private void Subscribe() {
        FirebaseMessaging.getInstance().subscribeToTopic("global");
        // Unsubscribe
        FirebaseMessaging.getInstance().unsubscribeFromTopic("app_en");
        FirebaseMessaging.getInstance().unsubscribeFromTopic("app_es");
        FirebaseMessaging.getInstance().unsubscribeFromTopic("app_de");
        FirebaseMessaging.getInstance().unsubscribeFromTopic("app_pt");
        FirebaseMessaging.getInstance().unsubscribeFromTopic("app_zh");
        FirebaseMessaging.getInstance().unsubscribeFromTopic("app_ru");
        FirebaseMessaging.getInstance().unsubscribeFromTopic("app_fr");
        // Current
        FirebaseMessaging.getInstance().subscribeToTopic("app_" + FndConfig.LANGUAGE_CODE);
    }
}
