/*
 * Gives every screen shared behaviour, set up by onCreate in a fixed order. It creates a DAO,
 * reads two tablet flags from resources and registers a default-network callback that forwards
 * changes to onOnline and onOffline on the UI thread. When the screen opts in and nothing has been
 * bought, it also preloads an interstitial that the next back press consumes. Subclasses post
 * through InvokeServer and override the four on-Invoke hooks, all keyed by the request tag.
 * Account flags, language and shown message ids are read from and written to one private
 * preferences file on every call, with no in-memory cache.
 */
package com.dorvotor.rer.chest.xray.fndbas;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.dorvotor.rer.chest.xray.R;
import com.dorvotor.rer.chest.xray.app.database.AppUtilDAO;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base of every activity. It gives each one a DAO, the tablet flags, the stored account flags, the
 * server call with its four callbacks, the banner area and the shared dialogs.
 */
public class FndActivity extends AppCompatActivity {
    private static final String TAG = "LOG_ " + FndActivity.class.getSimpleName();

    protected AppUtilDAO appDAO;
    /**
     * Read from bool resources in onCreate, so they follow the resource qualifiers of the current
     * configuration; both are false until onCreate has run.
     */
    protected boolean isTablet;
    protected boolean isTabletDialog;

    // Set by the screen that holds the banner area before LoadBannerAd is called.
    public FrameLayout adContainerView;
    public ImageView imgBottomBar;

    /**
     * Built lazily on the first InvokeServer call and reused after that; it is made from the
     * application context, so it does not hold this activity.
     */
    private RequestQueue mRequestQueue;
    /**
     * Null until a load succeeds and again once shown, so each preload serves at most one back
     * press.
     */
    private InterstitialAd interstitialAd;
    /**
     * Kept so onDestroy can unregister the very object that onCreate registered.
     */
    private ConnectivityManager.NetworkCallback networkCallback;
    Dialog noConnectionDialog;
    Dialog serverdownDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appDAO = new AppUtilDAO(this);
        isTablet = getResources().getBoolean(R.bool.isTablet);
        isTabletDialog = getResources().getBoolean(R.bool.isTabletDialog);

        // Network changes reach the screen through onOnline and onOffline on the main thread.
        networkCallback = new ConnectivityManager.NetworkCallback() {
            @Override
            public void onAvailable(@NonNull Network network) {
                // Network callbacks arrive on a ConnectivityManager thread, so UI work is posted
                // to the main thread; onAvailable also fires right after registration when a
                // default network already exists.
                runOnUiThread(() -> onOnline());
            }

            @Override
            public void onLost(@NonNull Network network) {
                runOnUiThread(() -> onOffline());
            }
        };
        ((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE)).registerDefaultNetworkCallback(networkCallback);

        // Screens that take part in interstitial ads load one up front; it is shown on back.
        if (InterstitialAdEnabled() && !GetPurchased() && FndConfig.ADMOB_INTERSTITIAL) {
            // All three conditions must hold: the screen opted in, nothing has been bought, and
            // the config switch is on. InterstitialAdEnabled is called here, during the base
            // onCreate, so an override must not depend on fields the subclass sets in its own
            // onCreate.
            InterstitialAd.load(this, getString(R.string.admob_interstitial_ad), new AdRequest.Builder().build(),
                    new InterstitialAdLoadCallback() {
                        @Override
                        public void onAdLoaded(@NonNull InterstitialAd ad) {
                            // The load is asynchronous; a back press before this runs finds null
                            // and simply goes back.
                            interstitialAd = ad;
                        }

                        @Override
                        public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                            Log.i(TAG, "Interstitial: " + loadAdError.getMessage());
                        }
                    });
        }
    }

    @Override
    protected void onDestroy() {
        ((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE)).unregisterNetworkCallback(networkCallback);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        if (interstitialAd != null) {
            interstitialAd.show(this);
            // Cleared after showing so a second back press does not reuse the same ad; back
            // navigation proceeds either way.
            interstitialAd = null;
        }
        super.onBackPressed();
    }

    /**
     * Screens that show an interstitial ad override this to return true.
     */
    protected boolean InterstitialAdEnabled() {
        return false;
    }

    /**
     * Fills adContainerView with a banner whose width is the given share of the screen. Without a
     * banner (purchased, banners off or no ad) the bottom bar image shows instead.
     */
    public void LoadBannerAd(float widthShare) {
        // adContainerView and imgBottomBar must be set before this call; both branches touch them,
        // so a null field throws NullPointerException.
        if (!GetPurchased() && FndConfig.ADMOB_BANNER) {
            AdView adView = new AdView(this);
            adView.setAdUnitId(getString(R.string.admob_banner_ad));
            float density = getResources().getDisplayMetrics().density;
            // Banner width in dp from a share of the screen: 1080 pixels wide at density 2.75 with
            // widthShare 1.0 gives 1080 / 2.75 = 392 dp after truncation, and 0.5 gives 196.
            int widthDp = (int) (getResources().getDisplayMetrics().widthPixels * widthShare / density);
            // The ads SDK picks the banner height for this width and the current orientation.
            adView.setAdSize(AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, widthDp));
            // Clears any earlier banner so repeated calls do not stack views.
            adContainerView.removeAllViews();
            adContainerView.addView(adView);
            adView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    // The container is shown only once an ad has actually loaded, and it replaces
                    // the bottom bar image.
                    adContainerView.setVisibility(View.VISIBLE);
                    imgBottomBar.setVisibility(View.GONE);
                }

                @Override
                public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                    Log.i(TAG, "Banner: " + loadAdError.getMessage());
                    adContainerView.setVisibility(View.GONE);
                    imgBottomBar.setVisibility(View.VISIBLE);
                }
            });
            adView.loadAd(new AdRequest.Builder().build());
        } else {
            adContainerView.setVisibility(View.GONE);
            imgBottomBar.setVisibility(View.VISIBLE);
        }
    }

    public boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // A snapshot taken at call time; live changes come through the network callback instead.
        return info != null && info.isConnected();
    }

    /**
     * Posts params with the tag, and the signed-in account's email when there is one, to url. A
     * reply with success true goes to onInvokeSuccess, false to onInvokeUnsuccess; a reply that is
     * no JSON object, or a JSONException in a handler, goes to onInvokeException; a network or HTTP
     * error goes to onInvokeErrorResponse.
     */
    protected void InvokeServer(final String tag, String url, final Map<String, String> params) {
        // Volley delivers both listeners on the main thread, so the hooks may touch views.
        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    // A reply such as {"success":false} goes to onInvokeUnsuccess. Plain text, or
                    // JSON with no success key, throws here and reaches onInvokeException. So does
                    // a JSONException thrown inside either hook, since both run inside this try.
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.getBoolean("success"))
                        onInvokeSuccess(tag, jsonObject);
                    else
                        onInvokeUnsuccess(tag, jsonObject);
                } catch (JSONException e) {
                    onInvokeException(tag, e);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                onInvokeErrorResponse(tag, error);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // Copies params so the caller's map is left as is; tag and email are put
                // afterwards and overwrite same-named keys. A null params map throws
                // NullPointerException here, when Volley builds the body, not when InvokeServer is
                // called.
                Map<String, String> p = new HashMap<>(params);
                p.put("tag", tag);
                if (FndConfig.mGoogleSignInAccount != null)
                    p.put("email", FndConfig.mGoogleSignInAccount.getEmail());
                return p;
            }
        };
        // Sets an 8000 ms first timeout instead of Volley's 2500 ms default, with one retry and
        // backoff multiplier 1 by default. The retry's timeout becomes 8000 + 8000 × 1 = 16000 ms,
        // so an unreachable server reports an error after about 24 seconds.
        request.setRetryPolicy(new DefaultRetryPolicy(8000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        request.setTag(tag);
        if (mRequestQueue == null)
            mRequestQueue = Volley.newRequestQueue(getApplicationContext());
        mRequestQueue.add(request);
    }

    /**
     * Does nothing by default; a screen must override it to use successful replies.
     */
    protected void onInvokeSuccess(String tag, JSONObject jsonObject) throws JSONException {
    }

    protected void onInvokeUnsuccess(String tag, JSONObject jsonObject) throws JSONException {
        Log.e(TAG, tag + " unsuccessful: " + jsonObject);
    }

    /**
     * Receives the JSONException from parsing or from the success and unsuccess hooks.
     */
    protected void onInvokeException(String tag, Exception e) {
        Log.e(TAG, tag + " exception", e);
    }

    /**
     * Called for timeouts, lost connections and HTTP error statuses, after the retries above.
     */
    protected void onInvokeErrorResponse(String tag, VolleyError error) {
        Log.e(TAG, tag + " error " + error);
    }

    protected void onOnline() {
        // Dismisses only the dialog last built by showNoConnectionDialog, and only if it is still
        // up.
        if (noConnectionDialog != null && noConnectionDialog.isShowing())
            noConnectionDialog.dismiss();
    }

    protected void onOffline() {
        showNoConnectionDialog();
    }

    /**
     * Retry starts the screen again; exit closes it.
     */
    protected void showNoConnectionDialog() {
        noConnectionDialog = BuildDialog(R.layout.fnd_dlg_no_internet, R.string.fnd_no_internet_topic, R.string.fnd_no_internet_content);
        noConnectionDialog.findViewById(R.id.fnd_btnRetry).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                noConnectionDialog.dismiss();
                // recreate destroys and rebuilds this activity, so onDestroy unregisters the
                // network callback and the new onCreate registers a fresh one.
                recreate();
            }
        });
        // Showing a dialog on a finishing activity can fail with a window token error, so the
        // dialog is skipped then.
        if (!isFinishing())
            noConnectionDialog.show();
    }

    /**
     * reason 1: the server answered that it is down for maintenance; 0: it could not be reached or
     * its reply was unreadable.
     */
    protected void ShowServerdownDialog(int reason) {
        // Any reason other than 1, not only 0, gets the server-down texts.
        if (reason == 1)
            serverdownDialog = BuildDialog(R.layout.fnd_dlg_maintainance_layout, R.string.fnd_maintainance_topic, R.string.fnd_maintainance);
        else
            serverdownDialog = BuildDialog(R.layout.fnd_dlg_maintainance_layout, R.string.fnd_serverdown_topic, R.string.fnd_serverdown);
        if (!isFinishing())
            serverdownDialog.show();
    }

    // A dialog with topic, content and an exit button that closes this screen.
    private Dialog BuildDialog(int layout, int topic, int content) {
        final Dialog dialog = new Dialog(this, R.style.fnd_FullHeightDialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Not cancelable, so back cannot close it; only its buttons can.
        dialog.setCancelable(false);
        dialog.setContentView(layout);
        // Transparent window background so only the layout's own shape shows.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        ((TextView) dialog.findViewById(R.id.txtTopic)).setText(topic);
        ((TextView) dialog.findViewById(R.id.txtContent)).setText(content);
        // The layout must contain txtTopic, txtContent and fnd_btnExit, or these lookups give null
        // and the calls on them throw.
        Button btnExit = dialog.findViewById(R.id.fnd_btnExit);
        btnExit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                finish();
            }
        });
        return dialog;
    }

    /**
     * Starts the next screen with the given extras (none when null) and closes this one.
     */
    public void LaunchActivity(Class<?> activity, Bundle extras) {
        Intent intent = new Intent(this, activity);
        if (extras != null)
            intent.putExtras(extras);
        startActivity(intent);
        // Finishing here means back from the new screen does not return to this one.
        finish();
    }

    public void LaunchActivity(Class<?> activity) {
        LaunchActivity(activity, null);
    }

    public void NavigateURL(String url) {
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException e) {
            // With no app to handle the link, the failure is only logged and the user sees
            // nothing.
            Log.e(TAG, "No app opens " + url);
        }
    }

    public void ShowToast(String text, int drawable) {
        View layout = getLayoutInflater().inflate(R.layout.fnd_custom_toast, null);
        ((ImageView) layout.findViewById(R.id.imgToastImage)).setImageResource(drawable);
        ((TextView) layout.findViewById(R.id.txtToastText)).setText(text);
        Toast toast = new Toast(getApplicationContext());
        // The 100 offset is in pixels, so its visible distance varies with screen density.
        toast.setGravity(Gravity.BOTTOM, 0, 100);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setView(layout);
        toast.show();
    }

    public String GetAppVersion() {
        return GetPackageInfo().versionName;
    }

    public int GetAppVersionCode() {
        return GetPackageInfo().versionCode;
    }

    private PackageInfo GetPackageInfo() {
        try {
            return getPackageManager().getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            // An app can always look up its own package, so this path is treated as impossible and
            // rethrown unchecked.
            throw new IllegalStateException(e);
        }
    }

    // Empty when the app was not installed by a store.
    public String GetInstallerId() {
        String installer = getPackageManager().getInstallerPackageName(getPackageName());
        // A null from the package manager is turned into an empty string so callers need no null
        // check.
        return installer == null ? "" : installer;
    }

    public String GetDeviceName() {
        return Build.MANUFACTURER + " " + Build.MODEL;
    }

    private SharedPreferences GetPreferences() {
        return getSharedPreferences(FndConfig.SHARED_PREFERENCE, Context.MODE_PRIVATE);
    }

    public Boolean GetPurchased() {
        // False when never set, so a fresh install counts as not purchased.
        return GetPreferences().getBoolean("PURCHASED", false);
    }

    public void SetPurchased(boolean value) {
        // commit writes synchronously on the calling thread, so the value is stored by the time
        // this returns.
        GetPreferences().edit().putBoolean("PURCHASED", value).commit();
    }

    public Boolean GetPremium() {
        return GetPreferences().getBoolean("PREMIUM", false);
    }

    public void SetPremium(boolean value) {
        GetPreferences().edit().putBoolean("PREMIUM", value).commit();
    }

    public Boolean GetRegister() {
        return GetPreferences().getBoolean("REGISTER", false);
    }

    public void SetRegister(boolean value) {
        GetPreferences().edit().putBoolean("REGISTER", value).commit();
    }

    // App-open ads stay off until the server has switched them on.
    public Boolean GetAdmobAppOpen() {
        return GetPreferences().getBoolean("ADMOB_APP_OPEN", false);
    }

    public void SetAppOpenAd(boolean value) {
        GetPreferences().edit().putBoolean("ADMOB_APP_OPEN", value).commit();
    }

    public String GetDefaultLanguage() {
        // Defaults to en until a language is stored.
        return GetPreferences().getString("LANGUAGE", "en");
    }

    public void SetDefaultLanguage(String languageCode) {
        GetPreferences().edit().putString("LANGUAGE", languageCode).commit();
    }

    public boolean IsMessageShown(int id) {
        // Ids are stored as strings in a set, so 7 is looked up as "7"; with nothing stored the
        // set is empty and the answer is false.
        return GetPreferences().getStringSet("SHOWN_MSG_IDS", new HashSet<String>()).contains(String.valueOf(id));
    }

    public void SetShownMsgIds(int id) {
        // Copies the stored set before adding, because the set from getStringSet must not be
        // modified; adding an id that is already present leaves it unchanged.
        Set<String> ids = new HashSet<>(GetPreferences().getStringSet("SHOWN_MSG_IDS", new HashSet<String>()));
        ids.add(String.valueOf(id));
        GetPreferences().edit().putStringSet("SHOWN_MSG_IDS", ids).commit();
    }
}
