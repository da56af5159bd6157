/*
 * Runs a fixed start-up sequence before handing control to the subclass's main screen: a server-up
 * call, a basic-info call, a store purchase check, then a full-info call. Each request goes
 * through InvokeServer with a tag. The reply for that tag comes back to onInvokeSuccess, which
 * starts the next step, so the steps run strictly one after another. The purchase check looks
 * first at one-time products, then at subscriptions, whose product ids appear in the list from the
 * basic-info reply, and passes the first purchased match (or none) to the full-info call. The
 * full-info reply fills static settings in FndConfig, may pick one custom message, and lets the
 * subclass sync its own content before LaunchMainActivity. Server failures end in a server-down
 * dialog, while an invalid status ends in an update or unauthorized dialog.
 */
package com.dorvotor.rer.chest.xray.fndbas;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryPurchasesParams;
import com.android.volley.VolleyError;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.dorvotor.rer.chest.xray.R;
import com.dorvotor.rer.chest.xray.fndbas.objects.FndCustomMessage;
import com.dorvotor.rer.chest.xray.fndbas.objects.FndResolution;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pl.droidsonroids.gif.GifImageView;

/**
 * Subclasses supply SyncAppSpecificContent and LaunchMainActivity. The activity is also the
 * purchases-updated listener for every billing client it builds, and its click and purchase-update
 * handlers do nothing.
 */
public abstract class FndSecuredActivity extends FndActivity implements View.OnClickListener, PurchasesUpdatedListener {

    private static final String TAG = FndSecuredActivity.class.getSimpleName();

    /**
     * Rebuilt at each billing step, so the subscription query replaces the client the in-app query
     * set here.
     */
    private BillingClient billingClient;
    /**
     * Product ids read from the basic-info reply's iapLst. A purchase counts only if its product
     * list contains one of these ids. Entries are appended and this class never clears them.
     */
    private List<String> IAPLst = new ArrayList<>();
    private GoogleSignInClient googleSignInClient;
    /**
     * Copied from the basic-info reply's ack flag. While false, every purchase is examined. When
     * true, only acknowledged purchases are, so an unacknowledged one is passed over.
     */
    private boolean ackPurchase = false;
    /**
     * Set only by Update later and never reset here. It is sent as skip_update and checked before
     * each update dialog, so an optional update is offered at most once in this activity.
     */
    private boolean skipUpdate = false;
    /**
     * Kept as fields so each button listener can dismiss the dialog it belongs to.
     */
    Dialog appUpdateDialog;
    Dialog unauthorizedDialog;

    public FndSecuredActivity() {
        super();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fnd_secured_layout);
        // Only the first server step starts here; every later step is started from the server
        // callbacks below.
        LaunchApp();
    }

    protected abstract boolean SyncAppSpecificContent(JSONObject jsonObject) throws JSONException;

    /**
     * Launch app.
     */
    private void LaunchApp() {
        // Sends just the version code under SERVER_UP. A successful reply leads to GetBasicInfo,
        // while an error response or exception shows the server-down dialog.
        if (isNetworkAvailable()) {
            Map<String, String> params = new HashMap<>();
            params.put("version_code",String.valueOf(GetAppVersionCode()));
            InvokeServer("SERVER_UP", FndConfig.ACCESS_URL, params);
        } else {
            showNoConnectionDialog();
        }
    }

    /**
     * Invoke server to get the basic app and account status
     */
    private void GetBasicInfo() {
        // Runs after SERVER_UP succeeds and again from Update later, where skip_update goes out as
        // 1 because the field was set first.
        if (isNetworkAvailable()) {
            Map<String, String> params = new HashMap<>();
            params.put("version", String.valueOf(GetAppVersion()));
            params.put("version_code",String.valueOf(GetAppVersionCode()));
            params.put("installer", GetInstallerId());
            params.put("device", GetDeviceName());
            params.put("os", Build.VERSION.RELEASE);
            params.put("language", FndConfig.LANGUAGE_CODE);
            params.put("skip_update", skipUpdate?"1":"0");
            params.put("referrer",FndConfig.REFERRER);
            params.put("firebase_token",FndConfig.FIREBASE_TOKEN);
            InvokeServer("GET_BASICINFO", FndConfig.ACCESS_URL, params);
        } else {
            showNoConnectionDialog();
        }
    }

    /**
     * Invoke server to get feature related info
     */
    private void GetAllInfo(Purchase purchase) {
        // Reached only from the two billing steps, with the matched purchase or null.
        if (isNetworkAvailable()) {
            Map<String, String> params = new HashMap<>();
            // The tag is also sent as a request parameter here, which the other two requests do
            // not do.
            params.put("tag","GET_ALLINFO");
            params.put("version", String.valueOf(GetAppVersion()));
            params.put("version_code", String.valueOf(GetAppVersionCode()));
            params.put("skip_update", skipUpdate ? "1" : "0");
            params.put("device", GetDeviceName());
            params.put("os", Build.VERSION.RELEASE);
            params.put("language", FndConfig.LANGUAGE_CODE);
            // With no purchase, the five purchase fields are still sent as empty strings, so the
            // request always carries the same keys.
            if (purchase == null) {
                params.put("order_id", "");
                params.put("sku", "");
                params.put("package", "");
                params.put("token", "");
                params.put("signature", "");
            } else {
                params.put("order_id", purchase.getOrderId());
                // The products list is sent in its string form, so a single product goes out
                // wrapped in square brackets rather than as the bare id.
                params.put("sku", String.valueOf(purchase.getProducts()));
                params.put("package", purchase.getPackageName());
                params.put("token", purchase.getPurchaseToken());
                params.put("signature", purchase.getSignature());
            }
            InvokeServer("GET_ALLINFO", FndConfig.ACCESS_URL, params);
        } else {
            showNoConnectionDialog();
        }
    }

    /**
     * The in-app products are checked first, then subscriptions.
     */
    private void ValidatePurchase() {
        QueryForInAppPurchases();
    }

    private void QueryForInAppPurchases() {
        if (isNetworkAvailable()) {
            // Built per call with this activity as the purchases-updated listener; the connection
            // result arrives asynchronously below.
            billingClient = BillingClient.newBuilder(this).enablePendingPurchases().setListener(FndSecuredActivity.this).build();
            billingClient.startConnection(new BillingClientStateListener() {
                @Override
                public void onBillingSetupFinished(BillingResult billingResult) {
                    // Only an OK setup result goes on. A ready client queries owned in-app
                    // purchases; a client that is not ready skips straight to the subscription
                    // step.
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        if (billingClient.isReady()) {
                            billingClient.queryPurchasesAsync(
                                QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build(),
                                new PurchasesResponseListener() {
                                    @Override
                                    public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> list) {
                                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && list != null) {
                                            for (Purchase purchase : list) {
                                                // Example: with ackPurchase true, an unacknowledged
                                                // purchase is skipped. With it false, the
                                                // acknowledgement state does not matter and every
                                                // purchase is checked.
                                                if (purchase.isAcknowledged() || ackPurchase == false) {
                                                    for (int i = 0; i < IAPLst.size(); i++) {
                                                        // Each configured id is tested against the
                                                        // purchase's product list, in the order the server
                                                        // listed them.
                                                        if (purchase.getProducts().contains(IAPLst.get(i))) {
                                                            if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                                                                Log.i("LOG_PURCHASED_SKU", IAPLst.get(i));
                                                                // The whole purchase goes on so GetAllInfo can send
                                                                // its order id, token and signature. The return ends
                                                                // both loops and skips the subscription step.
                                                                GetAllInfo(purchase);
                                                                return;
                                                            } else if (purchase.getPurchaseState() == Purchase.PurchaseState.PENDING) {
                                                                // Handle pending purchases, e.g. confirm with users about the pending
                                                                // purchases.
                                                            } else if (purchase.getPurchaseState() == Purchase.PurchaseState.UNSPECIFIED_STATE) {
                                                                // Handle mark purchases as invalid
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                        // Reached when the query was not OK, returned null or
                                        // found no purchased match, so subscriptions are checked
                                        // next.
                                        QueryForSubscriptions();
                                    }
                                }
                            );
                        } else {
                            QueryForSubscriptions();
                        }
                    }
                }

                @Override
                public void onBillingServiceDisconnected() {
                    // A lost billing connection still lets start-up go on, with empty purchase
                    // fields.
                    GetAllInfo(null);
                    Log.e("LOG_BILLING", "onBillingServiceDisconnected");
                }
            });
        } else {
            showNoConnectionDialog();
        }
    }

    /**
     * Uses the same matching as the in-app step, but on subscriptions. As the last billing step,
     * every outcome except a non-OK setup result ends in a GetAllInfo call.
     */
    private void QueryForSubscriptions() {
        if (isNetworkAvailable()) {
            billingClient = BillingClient.newBuilder(this).enablePendingPurchases().setListener(this).build();
            billingClient.startConnection(new BillingClientStateListener() {
                @Override
                public void onBillingSetupFinished(BillingResult billingResult) {
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        // A client that is not ready skips the query and sends the full-info
                        // request with no purchase.
                        if (billingClient.isReady()) {
                            billingClient.queryPurchasesAsync(
                                QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.SUBS).build(),
                                new PurchasesResponseListener() {
                                    @Override
                                    public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> list) {
                                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && list != null) {
                                            for (Purchase purchase : list) {
                                                if (purchase.isAcknowledged() || ackPurchase == false) {
                                                    for (int i = 0; i < IAPLst.size(); i++) {
                                                        if (purchase.getProducts().contains(IAPLst.get(i))) {
                                                            if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                                                                Log.i("LOG_PURCHASED_SKU", IAPLst.get(i));
                                                                // The first purchased subscription match is sent,
                                                                // and the return skips the fallback call below.
                                                                GetAllInfo(purchase);
                                                                return;
                                                            } else if (purchase.getPurchaseState() == Purchase.PurchaseState.PENDING) {
                                                                // Handle pending purchases, e.g. confirm with users about the pending
                                                                // purchases.
                                                            } else if (purchase.getPurchaseState() == Purchase.PurchaseState.UNSPECIFIED_STATE) {
                                                                // Handle mark purchases as invalid
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                        // No purchased subscription matched, so the full-info
                                        // request goes out with empty purchase fields.
                                        GetAllInfo(null);
                                    }
                                }
                            );
                        } else {
                            GetAllInfo(null);
                        }
                    }
                }

                @Override
                public void onBillingServiceDisconnected() {
                    GetAllInfo(null);
                    Log.e("LOG_BILLING", "onBillingServiceDisconnected");
                }
            });
        } else {
            showNoConnectionDialog();
        }
    }

    /**
     * Shows the app update dialog
     * @param version The version number
     * @param mandatory 0 - not mandatory, 1 - mandatory
     */
    protected void ShowAppUpdateDialog(String version, int mandatory) {
        // The dialog cannot be cancelled by back press or an outside touch, so the user must
        // choose one of the visible buttons.
        appUpdateDialog = new Dialog(this, R.style.fnd_FullHeightDialog);
        appUpdateDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        appUpdateDialog.setCancelable(false);
        appUpdateDialog.setCanceledOnTouchOutside(false);
        appUpdateDialog.setContentView(R.layout.fnd_dlg_appupdate_layout);
        appUpdateDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        GifImageView gifImageView = appUpdateDialog.findViewById(R.id.gifImageView);
        TextView txtTopic = appUpdateDialog.findViewById(R.id.txtTopic);
        TextView txtContent = appUpdateDialog.findViewById(R.id.txtContent);
        // The content comes from a format string filled with the app name and the version string
        // from the server reply.
        txtContent.setText(getResources().getString(R.string.fnd_appupdate,getResources().getString(R.string.fnd_app_name),version));
        Button btnUpdate = appUpdateDialog.findViewById(R.id.fnd_btnUpdate);
        Button btnUpdateLater = appUpdateDialog.findViewById(R.id.fnd_btnUpdateLater);
        Button btnExit = appUpdateDialog.findViewById(R.id.fnd_btnExit);
        btnUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Uri uri = Uri.parse("market://details?id=" + getResources().getString(R.string.fnd_package_name));
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                // These flags open the store in a separate task that is not kept on the back stack
                // once the user leaves it.
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                        Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                        Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                // The store app's market link is tried first. If no activity can handle it, the
                // catch opens the web store page for the same package.
                try{
                    startActivity(intent);
                }catch (ActivityNotFoundException anfe){
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("https://play.google.com/store/apps/details?id=" + getResources().getString(R.string.fnd_package_name))));
                }
            }
        });
        // Example: mandatory 1 hides Update later and shows Exit, leaving only update or quit.
        // Mandatory 0 shows Update later and hides Exit. Any value above 0 counts as mandatory.
        if(mandatory>0){
            btnUpdateLater.setVisibility(View.GONE);
            btnExit.setVisibility(View.VISIBLE);
            txtTopic.setText(getResources().getString(R.string.fnd_app_update_required_topic));
            gifImageView.setImageResource(R.drawable.fnd_app_update_required_gif);
        } else {
            btnUpdateLater.setVisibility(View.VISIBLE);
            btnExit.setVisibility(View.GONE);
            txtTopic.setText(getResources().getString(R.string.fnd_app_update_available_topic));
            gifImageView.setImageResource(R.drawable.fnd_app_update_gif);
        }

        btnUpdateLater.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Setting skipUpdate before GetBasicInfo restarts the chain at the basic-info step
                // with skip_update 1. Both update checks then pass over the dialog, so iapLst is
                // read and the purchase check runs.
                skipUpdate = true;
                appUpdateDialog.dismiss();
                GetBasicInfo();
            }
        });

        btnExit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Exit dismisses before finishing, so the dialog is not left attached to a
                // finishing activity.
                appUpdateDialog.dismiss();
                finish();
            }
        });
        // A server reply can arrive after the activity has begun finishing. Showing a dialog then
        // could fail, so it is skipped.
        if(!isFinishing())
            appUpdateDialog.show();
    }

    protected void ShowUnauthorizedDialog(String result, int reason) {
        // Like the update dialog, this one can only be left through its buttons.
        unauthorizedDialog = new Dialog(this, R.style.fnd_FullHeightDialog);
        unauthorizedDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        unauthorizedDialog.setCancelable(false);
        unauthorizedDialog.setCanceledOnTouchOutside(false);
        unauthorizedDialog.setContentView(R.layout.fnd_dlg_unauthorized_layout);
        unauthorizedDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        GifImageView gifImageView = unauthorizedDialog.findViewById(R.id.gifImageView);
        TextView txtTopic = unauthorizedDialog.findViewById(R.id.txtTopic);
        TextView txtContent = unauthorizedDialog.findViewById(R.id.txtContent);
        Button btnExit = unauthorizedDialog.findViewById(R.id.fnd_btnExit);
        Button btnSignin = unauthorizedDialog.findViewById(R.id.fnd_btnSignin);
        Button btnContact = unauthorizedDialog.findViewById(R.id.fnd_btnContact);
        // The reason picks the content. 1 is suspended (Exit and Contact), 3 is suspicious (Sign
        // in and Contact, with result placed in the text), and 2 is unauthorized (Exit only). Any
        // other value sets no text or image and leaves button visibility as the layout has it.
        // This class calls it only with 1 or 2 and an empty result.
        if(reason==1) {
            btnExit.setVisibility(View.VISIBLE);
            btnSignin.setVisibility(View.GONE);
            btnContact.setVisibility(View.VISIBLE);
            txtTopic.setText(getResources().getString(R.string.fnd_suspended_topic));
            txtContent.setText(getResources().getString(R.string.fnd_suspended));
            gifImageView.setImageResource(R.drawable.fnd_account_suspended_gif);
        }else if(reason==3){
            btnExit.setVisibility(View.GONE);
            btnSignin.setVisibility(View.VISIBLE);
            btnContact.setVisibility(View.VISIBLE);
            txtTopic.setText(getResources().getString(R.string.fnd_suspicious_topic));
            txtContent.setText(getResources().getString(R.string.fnd_suspicious,result));
            gifImageView.setImageResource(R.drawable.fnd_suspicious_gif);
        }else if(reason==2) {
            btnExit.setVisibility(View.VISIBLE);
            btnSignin.setVisibility(View.GONE);
            btnContact.setVisibility(View.GONE);
            txtTopic.setText(getResources().getString(R.string.fnd_unauthorized_topic));
            txtContent.setText(getResources().getString(R.string.fnd_unauthorized));
            gifImageView.setImageResource(R.drawable.fnd_unauthorized_app_gif);
        }
        btnSignin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sign in opens the login screen with SIGNOUT set to true and closes this
                // activity.
                unauthorizedDialog.dismiss();
                Intent intent = new Intent(FndSecuredActivity.this, FndLoginActivity.class);
                intent.putExtra("SIGNOUT", true);
                FndSecuredActivity.this.startActivity(intent);
                FndSecuredActivity.this.finish();
            }
        });

        btnContact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                unauthorizedDialog.dismiss();
                // Builds a plain-text send intent to the support address, with the dialog topic as
                // its subject.
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_EMAIL, new String[] { "contact@support.example" });
                // The subject includes the signed-in email only when the signed-in account is set.
                if(FndConfig.mGoogleSignInAccount!=null)
                    intent.putExtra(Intent.EXTRA_SUBJECT, txtTopic.getText() + " - " + FndConfig.mGoogleSignInAccount.getEmail());
                else
                    intent.putExtra(Intent.EXTRA_SUBJECT, txtTopic.getText());
                intent.putExtra(Intent.EXTRA_TEXT,"");
                // The chooser has an empty title, and this activity finishes right after starting
                // it without waiting for the send.
                FndSecuredActivity.this.startActivity(Intent.createChooser(intent, ""));
                FndSecuredActivity.this.finish();
            }
        });

        btnExit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                unauthorizedDialog.dismiss();
                finish();
            }
        });
        if(!isFinishing())
            unauthorizedDialog.show();
    }

    protected void GenerateReferralLink(String code) {
        // The code and then the package name are appended straight onto FIREBASE_SHARE_LINK, so
        // the base string must be built to take the code directly after it.
        String shareLink = FndConfig.FIREBASE_SHARE_LINK + code + "&apn=" + getPackageName();
        Uri uri = Uri.parse(shareLink);
        // The short link is made asynchronously, and SHARE_LINK keeps its previous value until the
        // task completes. The listener is tied to this activity and is dropped once the activity
        // stops.
        FirebaseDynamicLinks.getInstance().createDynamicLink()
                .setLongLink(uri)
               .buildShortDynamicLink()
               .addOnCompleteListener(this, task -> {
                   if (task.isSuccessful()) {
                       // Short link created
                       FndConfig.SHARE_LINK = task.getResult().getShortLink().toString();
                       Log.i("LOG_SHARELINK",FndConfig.SHARE_LINK);
                   } else {
                       // Error: fall back to the store page
                       Log.e("LOG_SHARELINK"," error " + task.getException());
                       FndConfig.SHARE_LINK = "https://play.google.com/store/apps/details?id=" + getResources().getString(R.string.fnd_package_name);
                   }
               });
    }

    /**
     * On invoke success
     */
    @Override
    protected void onInvokeSuccess(String tag,JSONObject jsonObject) throws JSONException {
        // The base class sees the reply first, then the tag picks the next start-up step.
        super.onInvokeSuccess(tag,jsonObject);
        switch(tag){
            case "SERVER_UP":
                GetBasicInfo();
                break;
            case "GET_BASICINFO":
                // Any required key that is missing makes getBoolean, getString or getInt throw
                // JSONException out of this method. Only the iapLst entries, resolutionLst and
                // customMsgLst reads have their own catch.
                SetRegister(true);
                // Installer validity is checked first; a failure shows reason 2. Account validity
                // comes next; a failure shows reason 1.
                if(jsonObject.getBoolean("valid_installer")) {
                    if (jsonObject.getBoolean("valid")) {
                        // ack is stored before the update check, so it is set even when the update
                        // dialog interrupts this step.
                        ackPurchase = jsonObject.getBoolean("ack");
                        // An update offer stops the step here: iapLst is not read and no purchase
                        // check starts until Update later runs the basic-info step again.
                        if(jsonObject.getBoolean("update")&&skipUpdate==false) {
                            ShowAppUpdateDialog(jsonObject.getString("version"), jsonObject.getInt("mandatory"));
                        } else {
                            boolean ex = false;
                            JSONArray jsonArray = jsonObject.getJSONArray("iapLst");
                            // A bad entry is logged and skipped, but it sets ex, which blocks
                            // ValidatePurchase below, so no full-info request is sent from this
                            // reply.
                            for (int i = 0; i < jsonArray.length(); i++) {
                                try {
                                    JSONObject jo = jsonArray.getJSONObject(i);
                                    IAPLst.add(jo.getString("name"));
                                } catch (JSONException e) {
                                    ex = true;
                                    e.printStackTrace();
                                }
                            }
                            try {
                                JSONArray resolutionArray = jsonObject.getJSONArray("resolutionLst");
                                // Only the first resolution entry is kept. An empty list leaves
                                // FndConfig.RESOLUTION unchanged, and a parse error is logged and
                                // ignored.
                                if(resolutionArray.length()>0) {
                                    JSONObject jo = resolutionArray.getJSONObject(0);
                                    FndConfig.RESOLUTION = new FndResolution(jo.getInt("id"),jo.getString("subject"),jo.getString("message"),jo.getString("resolution"),jo.getInt("resolved"));
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            if(ex==false)
                                ValidatePurchase();
                        }
                    } else {
                        ShowUnauthorizedDialog("",1);
                    }
                } else {
                    ShowUnauthorizedDialog("",2);
                }
                break;
            case "GET_ALLINFO":
                // A false valid flag shows the reason 1 dialog instead of applying any setting.
                if (jsonObject.getBoolean("valid")) {
                    // These keys are read in order. A missing one throws partway through and
                    // leaves the fields written before it already changed.
                    SetAppOpenAd(jsonObject.getBoolean("admobAppOpen"));
                    FndConfig.ADMOB_BANNER = jsonObject.getBoolean("admobBanner");
                    FndConfig.ADMOB_REWARDS = jsonObject.getBoolean("admobRewards");
                    FndConfig.ADMOB_INTERSTITIAL = jsonObject.getBoolean("admobInterstitial");
                    FndConfig.ADMOB_NATIVE = jsonObject.getBoolean("admobNative");
                    FndConfig.ADMOB_NATIVE_INTERVAL = jsonObject.getInt("admobNativeInterval");
                    FndConfig.GOOGLE_REVIEW_ENABLED = jsonObject.getBoolean("googleReview");
                    FndConfig.LOGINS_FOR_RATE_APP = jsonObject.getInt("loginsForRateApp");
                    FndConfig.APP_BOTTOM_BANNER = jsonObject.getBoolean("appBottomBanner");
                    FndConfig.SS_ENABLED = jsonObject.getBoolean("ssenabled");
                    FndConfig.CHAT_ENABLED = jsonObject.getBoolean("chatenabled");
                    FndConfig.SHOW_MONTHLY_SUBSCRIPTION = jsonObject.getBoolean("showMothlySubscription");
                    FndConfig.SHOW_YEARLY_SUBSCRIPTION = jsonObject.getBoolean("showYearlySubscription");
                    FndConfig.DIRECT_PURCHASE_FLOW = jsonObject.getBoolean("directPurchaseFlow");

                    boolean update = jsonObject.getBoolean("update");
                    boolean purchaseDone = jsonObject.getBoolean("purchased");
                    boolean premium = jsonObject.getBoolean("premium");
                    FndConfig.REFERRAL_PROGRAM = jsonObject.getBoolean("referral_program");
                    FndConfig.REFERRAL_CODE = jsonObject.getString("referral_code");
                    FndConfig.REFERRER_COUNT = jsonObject.getInt("referrer_count");
                    // The referral link is requested as soon as the code is known; its result
                    // arrives later through the Firebase callback.
                    GenerateReferralLink(FndConfig.REFERRAL_CODE);
                    FndConfig.CURRENT_TOKENS = jsonObject.getInt("current_tokens");
                    FndConfig.REWARD_AD_TOKENS = jsonObject.getInt("reward_ad_tokens");
                    FndConfig.REWARD_REFERRER_TOKENS = jsonObject.getInt("referrer_tokens");
                    FndConfig.FREE_PREMIUM_DAYS = jsonObject.getInt("free_premium_days");
                    FndConfig.FREE_PREMIUM_TOKENS = jsonObject.getInt("free_premium_tokens");
                    FndConfig.LOAD_REWARD_AD = jsonObject.getBoolean("load_reward_ad");

                    FndConfig.WEBSITE_URL = jsonObject.getString("websiteUrl");
                    FndConfig.WHATSAPP_URL = jsonObject.getString("whatsappUrl");
                    FndConfig.YOUTUBE_URL = jsonObject.getString("youtubeUrl");

                    // Premium and purchase status come from the server reply, not from the local
                    // billing query.
                    SetPremium(premium);
                    SetPurchased(purchaseDone);
                    // Offer fields are read only when nothing was purchased, so for purchasers
                    // they keep their earlier values.
                    if (!purchaseDone) {
                        FndConfig.SUBSCRIPTION_MSG = jsonObject.getString("SubscriptionMsg");
                        FndConfig.OFFER_IAP = jsonObject.getString("offer_iap");
                        FndConfig.OFFER_EXPIRES_IN = jsonObject.getInt("offer_expires_in");
                        FndConfig.OFFER_TOPIC = jsonObject.getString("offer_topic");
                        FndConfig.OFFER_SUBTOPIC = jsonObject.getString("offer_subtopic");
                        Log.i("LOG_TPOPIC", jsonObject.getString("offer_topic"));
                    }
                    // This second update check uses the full-info flag. As in the basic-info step,
                    // skipUpdate set by Update later bypasses it.
                    if (update&&skipUpdate==false) {
                        ShowAppUpdateDialog(jsonObject.getString("version"), jsonObject.getInt("mandatory"));
                    } else {
                        try {
                            JSONArray jsonArray = jsonObject.getJSONArray("customMsgLst");
                            for(int i=0;i<jsonArray.length();i++) {
                                JSONObject jo = jsonArray.getJSONObject(i);
                                // By Java precedence this reads (not yet shown and onetime 1) or
                                // onetime 0. A one-time message is picked once; a repeating one is
                                // picked on every reply; any other onetime value is never picked.
                                // Example: for entries id 5 onetime 1 already shown and id 7
                                // onetime 0, id 5 is logged as shown and id 7 is picked.
                                if(IsMessageShown(jo.getInt("id"))==false && jo.getInt("onetime")==1 || jo.getInt("onetime")==0){
                                    // The id is recorded as shown before the message is built, and
                                    // the break below keeps only the first eligible message in
                                    // each reply.
                                    SetShownMsgIds(jo.getInt("id"));
                                    Log.i("LOG_CUSTOM_MESSAGE", jo.getInt("id") + "  is ready to show");
                                    // The bool resource chooses between the tablet and mobile
                                    // height from the same entry; all other arguments are the
                                    // same.
                                    if(getResources().getBoolean(R.bool.isTabletForCustomMsg)) {
                                        FndConfig.CUSTOM_MESSAGE = new FndCustomMessage(jo.getString("content"), jo.getInt("btn_ok"), jo.getInt("btn_cancel"),
                                                jo.getInt("btn_explore"), jo.getInt("btn_premium"), jo.getInt("btn_visit"), jo.getInt("btn_download"), jo.getInt("btn_invite"),
                                                jo.getInt("case_subcase_id"), jo.getString("iap"), jo.getString("navigate_url"), jo.getInt("tablet_height"));
                                    } else {
                                        FndConfig.CUSTOM_MESSAGE = new FndCustomMessage(jo.getString("content"), jo.getInt("btn_ok"), jo.getInt("btn_cancel"),
                                                jo.getInt("btn_explore"), jo.getInt("btn_premium"), jo.getInt("btn_visit"), jo.getInt("btn_download"), jo.getInt("btn_invite"),
                                                jo.getInt("case_subcase_id"), jo.getString("iap"), jo.getString("navigate_url"), jo.getInt("mobile_height"));
                                    }
                                    break;
                                } else {
                                    Log.i("LOG_CUSTOM_MESSAGE", jo.getInt("id") + "  is already shown");
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // The subclass reads its own keys from the same reply. Returning false
                        // keeps this screen open without calling LaunchMainActivity.
                        if(SyncAppSpecificContent(jsonObject)) {
                            LaunchMainActivity();
                        }
                    }
                } else {
                    ShowUnauthorizedDialog("",1);
                }
                break;
            default: break;
        }
    }

    /**
     * Called only after the full-info reply was valid, no update dialog was shown and the subclass
     * sync returned true.
     */
    protected abstract void LaunchMainActivity();

    /**
     * The dialogs use their own listeners, so clicks routed here do nothing.
     */
    @Override
    public void onClick(View view) {

    }

    /**
     * Required because this activity is set as the listener on each billing client; updates
     * delivered here change no state.
     */
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> list) {

    }

    @Override
    protected void onInvokeException(String tag, Exception e) {
        // SERVER_UP failures show the server-down dialog, and so do those of the two info
        // requests after they are logged, so the start-up does not stop without a word.
        switch(tag){
            case "SERVER_UP":
                ShowServerdownDialog(0);
                break;
            case "GET_BASICINFO": e.printStackTrace(); ShowServerdownDialog(0); break;
            case "GET_ALLINFO": e.printStackTrace(); ShowServerdownDialog(0); break;
            // Tags other than the three start-up requests go to the base class.
            default: super.onInvokeException(tag,e); break;
        }
    }

    @Override
    protected void onInvokeErrorResponse(String tag, VolleyError error) {
        // All three start-up tags show the same server-down dialog, with argument 0.
        switch(tag){
            case "SERVER_UP":
            case "GET_BASICINFO":
            case "GET_ALLINFO":
                ShowServerdownDialog(0); break;
            default: super.onInvokeErrorResponse(tag,error); break;
        }
    }

    @Override
    protected void onInvokeUnsuccess(String tag, JSONObject jsonObject) throws JSONException {
        // Only SERVER_UP is special-cased, and it shows the server-down dialog with argument 1.
        // Unsuccessful basic-info and full-info replies go to the base class.
        switch(tag){
            case "SERVER_UP":
                ShowServerdownDialog(1);
                break;
            default: super.onInvokeUnsuccess(tag,jsonObject); break;
        }
    }
}
