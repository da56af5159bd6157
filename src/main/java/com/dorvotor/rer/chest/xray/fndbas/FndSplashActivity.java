/*
 * Runs the launch screen: it may wait up to three seconds for an app-open ad, or otherwise pauses
 * three seconds, and then asks the server for APP_INIT. The reply comes back through the onInvoke
 * callbacks, keyed by that service name. A successful reply either opens FndLoginActivity or shows
 * one server-supplied message in a WebView dialog, and failures show the server-down dialog. The
 * handler and the countdown timer hold the shared timing state, and onDestroy cancels both so
 * nothing fires after the screen is gone. Messages are picked against the shown-id record read
 * through IsMessageShown and written through SetShownMsgIds.
 */
package com.dorvotor.rer.chest.xray.fndbas;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.android.volley.VolleyError;
import com.dorvotor.rer.chest.xray.R;
import com.dorvotor.rer.chest.xray.fndbas.objects.FndCustomMessage;
import com.dorvotor.rer.chest.xray.fndbas.util.AppOpenManager;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//Splash
public class FndSplashActivity extends FndActivity {
    /**
     * Built in ShowCustomDialog; the WebView callbacks show it once the page loads and dismiss it
     * on a load error.
     */
    Dialog customDialog;
    /**
     * Set only in the ad path, so it stays null when the plain delay is used.
     */
    CountDownTimer countDownTimer;
    AppOpenManager appOpenManager ;
    /**
     * Runs the delayed LaunchApp in the no-ad path.
     */
    Handler handler = new Handler();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fnd_splash_layout);
        // The ad path needs all three: nothing purchased, app-open ads enabled and a network; if
        // any is false, the plain three-second delay runs instead.
        if(!GetPurchased()&&GetAdmobAppOpen()&&isNetworkAvailable() )
        {
            FndConfig.IS_TABLET = getResources().getBoolean(R.bool.isTablet);
            appOpenManager = new AppOpenManager(this);
            appOpenManager.fetchAd(getResources().getString(R.string.admob_app_open_ad));
            // Polls about once a second for three seconds; as soon as an ad is loaded it is shown
            // and the timer is cancelled, so onFinish does not run.
            countDownTimer = new  CountDownTimer(3000, 1000) {
                @Override
                public void onTick(long millisecondsUntilDone)
                {
                    if(appOpenManager.adsisLoaded())
                    {
                        appOpenManager.showAdIfAvailable();
                        countDownTimer.cancel();
                    }
                }
                @Override
                public void onFinish()
                {
                    // In the ad path LaunchApp is reached only when no ad loaded by the deadline;
                    // when an ad is shown, neither callback here calls LaunchApp.
                    if(!appOpenManager.adsisLoaded())
                        LaunchApp();
                    else {
                        appOpenManager.showAdIfAvailable();
                        countDownTimer.cancel();
                    }
                }
            }.start();
        }
        else{
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                LaunchApp();
            }
        }, 3000);
        }

    }
    @Override
    protected void onDestroy() {
        // Leaving within the wait drops the pending start, so no server call or screen follows.
        handler.removeCallbacksAndMessages(null);
        if (countDownTimer != null)
            countDownTimer.cancel();
        super.onDestroy();
    }
    /**
     * Only valid after the ad path has created the timer, since countDownTimer is null in the
     * delay path.
     */
    public void stopCountdown()
    {
        countDownTimer.cancel();
    }
    public void LaunchApp(){
        // With no network the server call is skipped and the no-connection dialog is shown; the
        // empty map means APP_INIT sends no parameters, and its result arrives in the onInvoke
        // callbacks below.
        if(isNetworkAvailable())
            InvokeServer("APP_INIT", FndConfig.ACCESS_URL, new HashMap<String, String>());
        else
            showNoConnectionDialog();
    }
    @Override
    protected void onInvokeSuccess(String service, JSONObject data) throws JSONException {
        switch (service)
        {
            case "APP_INIT":
                FndCustomMessage msg=null;

                try {
                    JSONArray jData= data.getJSONArray("customMsgLst");

                    for (int i=0; i<jData.length();i++)
                    {
                        JSONObject joData = jData.getJSONObject(i);

                        // Takes the first entry that is either repeating (onetime 0) or one-time
                        // and not yet shown. For example, with [id 5 onetime 1 already shown, id 7
                        // onetime 0], 5 is skipped and 7 is taken. Any other onetime value falls
                        // to the already-shown branch.
                        if((!IsMessageShown(joData.getInt("id"))&&joData.getInt("onetime")==1)||joData.getInt("onetime")==0){
                            // The id is recorded before the message is built, so repeating
                            // messages are recorded too, and so is an entry whose later fields
                            // fail to parse.
                            SetShownMsgIds(joData.getInt("id"));
                            Log.i("LOG_CUSTOM_MESSAGE",joData.getInt("id")+"  is ready to show") ;
                            // The resource flag picks tablet_height or mobile_height as the dialog
                            // height; every other argument is the same in both calls.
                            if(getResources().getBoolean(R.bool.isTabletForCustomMsg))
                                msg= new FndCustomMessage(joData.getString("content"),joData.getInt("btn_ok"),joData.getInt("btn_cancel"),joData.getInt("btn_explore"),joData.getInt("btn_premium"),joData.getInt("btn_visit"),joData.getInt("btn_download"),joData.getInt("btn_invite"),joData.getInt("case_subcase_id"),joData.getString("iap"),joData.getString("navigate_url"),joData.getInt("tablet_height"));
                            else
                                msg= new FndCustomMessage(joData.getString("content"),joData.getInt("btn_ok"),joData.getInt("btn_cancel"),joData.getInt("btn_explore"),joData.getInt("btn_premium"),joData.getInt("btn_visit"),joData.getInt("btn_download"),joData.getInt("btn_invite"),joData.getInt("case_subcase_id"),joData.getString("iap"),joData.getString("navigate_url"),joData.getInt("mobile_height"));
                            // Stops at the first match, so at most one message appears per launch.
                            break;
                        }
                        else{
                            Log.i("LOG_CUSTOM_MESSAGE",joData.getInt("id")+"  is already shown") ;
                        }

                    }
                } catch (JSONException e) {
                    // A missing customMsgLst or a bad field ends up here; msg stays null unless it
                    // was already assigned, so startup goes on to login.
                    e.printStackTrace();
                }
                // The launching intent's extras are passed on to the login screen.
                if(msg==null)
                    LaunchActivity(FndLoginActivity.class, getIntent().getExtras());
                else
                    ShowCustomDialog(msg);
                break;
            default:
                super.onInvokeSuccess(service,data);
        }
    }
    protected void ShowCustomDialog(FndCustomMessage EmergencyMsg){
        customDialog = new Dialog(this,R.style.fnd_FullHeightDialog);
        customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Back and outside touches cannot close the dialog, so the user has to use its buttons.
        customDialog.setCancelable(false);
        customDialog.setCanceledOnTouchOutside(false);
        customDialog.setContentView(R.layout.fnd_dlg_custom_message_layout);
        customDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        Window bwindow = customDialog.getWindow();
        if (bwindow != null) {
            WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
            lp.copyFrom(bwindow.getAttributes());
            // Phones get 90% of the screen width, so a 1080 px screen gives 972 px; tablets wrap
            // content.
            if(!isTabletDialog)
                lp.width =(int) (getResources().getDisplayMetrics().widthPixels * 0.9);
            else
                lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
            // A height of 0, or one at least the screen height, falls back to wrap content. On a
            // 1920 px screen, 800 gives 800 px and 2000 wraps.
            if(EmergencyMsg.GetHeight()==0)
                lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            else if(getResources().getDisplayMetrics().heightPixels>EmergencyMsg.GetHeight()) {
                lp.height = EmergencyMsg.GetHeight();
            }
            else
                lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            lp.gravity= Gravity.CENTER;
            bwindow.setAttributes(lp);
        }
        final WebView webview 	= customDialog.findViewById(R.id.webview);
        webview.setLongClickable(false);
        webview.getSettings().setJavaScriptEnabled(true);
        webview.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        // Consuming long presses keeps the selection menu from opening over the message.
        webview.setOnLongClickListener(new View.OnLongClickListener() {

            public boolean onLongClick(View v) {
                return true;
            }
        });
        webview.setLongClickable(false);
        webview.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url)
            {
                view.loadUrl(url);
                return true;
            }
            @Override
            public void onPageFinished(WebView view, String url) {

                webview.setVisibility(View.VISIBLE);
                if(!isFinishing())
                    customDialog.show();
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                if(customDialog.isShowing())
                    customDialog.dismiss();
            }
        });
        if(EmergencyMsg!=null)
            webview.loadDataWithBaseURL(null, FndConfig.GetTranslatedContent(EmergencyMsg.GetContent()), "text/html; charset=utf-8","utf-8", null);


        Button btnOk = customDialog.findViewById(R.id.fnd_cust_btnOk);
        Button btnCancel = customDialog.findViewById(R.id.fnd_cust_btnCancel);
        Button btnExploreCase = customDialog.findViewById(R.id.fnd_cust_btnExploreCase);
        Button btnGoPremium = customDialog.findViewById(R.id.fnd_cust_btnGoPremium);
        Button btnVisit = customDialog.findViewById(R.id.fnd_cust_btnVisit);
        Button btnDownload = customDialog.findViewById(R.id.fnd_cust_btnDownload);
        Button btnInvite = customDialog.findViewById(R.id.fnd_cust_btnInvite);

        // Only OK, Visit and Download follow the message flags; Cancel, Explore, Premium and
        // Invite are always hidden below, whatever the server sends.
        if(EmergencyMsg.GetOK())
            btnOk.setVisibility(View.VISIBLE);
        else
            btnOk.setVisibility(View.GONE);


        if(EmergencyMsg.GetVisit())
            btnVisit.setVisibility(View.VISIBLE);
        else
            btnVisit.setVisibility(View.GONE);

        if(EmergencyMsg.GetDownload())
            btnDownload.setVisibility(View.VISIBLE);
        else
            btnDownload.setVisibility(View.GONE);


        btnCancel.setVisibility(View.GONE);
        btnExploreCase.setVisibility(View.GONE);
        btnGoPremium.setVisibility(View.GONE);
        btnInvite.setVisibility(View.GONE);

        btnOk.setOnClickListener( new View.OnClickListener() {
            public void onClick(View v) {
                // OK ends the splash activity instead of going on to login.
                finish();
            }
        });

        // Visit and Download both open the message's navigate_url.
        btnVisit.setOnClickListener( new View.OnClickListener() {
            public void onClick(View v) {
                NavigateURL(EmergencyMsg.GetURL());
            }
        });
        btnDownload.setOnClickListener( new View.OnClickListener() {
            public void onClick(View v) {
                NavigateURL(EmergencyMsg.GetURL());
            }
        });
    }
    @Override
    protected void onInvokeUnsuccess(String service, JSONObject result) throws JSONException {
        switch (service)
        {
            case "APP_INIT":
                // An unsuccessful APP_INIT reply passes 1 to ShowServerdownDialog, while
                // exceptions and Volley error responses pass 0; other services go to the base
                // class.
                ShowServerdownDialog(1);
                break;

            default:
                super.onInvokeUnsuccess(service,result);
        }
    }
    @Override
    protected void onInvokeException(String service, Exception e) {
        switch (service)
        {
            case "APP_INIT":
                ShowServerdownDialog(0);
                break;

            default:
                super.onInvokeException(service,e);
        }
    }
    @Override
    protected void onInvokeErrorResponse(String service, VolleyError error) {
        switch (service)
        {
            case "APP_INIT":
                ShowServerdownDialog(0);
                break;

            default:
                super.onInvokeErrorResponse(service,error);
        }
    }
    @Override
    protected void onOffline() {
        super.onOffline();
    }
    @Override
    protected void onOnline() {
        super.onOnline();
    }
}
