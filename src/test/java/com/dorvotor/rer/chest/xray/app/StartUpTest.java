/*
 * Drives launch, splash, login and the secured start-up activities under Robolectric against an
 * AppHost server opened for each test, whose data tests change with SetData before building an
 * activity. setUp signs out, sets static FndConfig fields and marks the Play Store as installer,
 * so each test starts from the same state. Next, DialogTexts and Splash poll with
 * AppHost.IdleUntil for a started activity or a showing dialog within a number of seconds. SignIn,
 * Offline and EMAIL are also used by MainScreensTest.
 */
package com.dorvotor.rer.chest.xray.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.OwnedPurchases;
import com.dorvotor.rer.chest.xray.AppHost;
import com.dorvotor.rer.chest.xray.R;
import com.dorvotor.rer.chest.xray.app.database.AppUtilDAO;
import com.dorvotor.rer.chest.xray.fndbas.FndConfig;
import com.dorvotor.rer.chest.xray.fndbas.FndDummyActivity;
import com.dorvotor.rer.chest.xray.fndbas.FndLoginActivity;
import com.dorvotor.rer.chest.xray.fndbas.FndSplashActivity;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.firebase.messaging.FirebaseMessaging;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Launch, splash, login and the secured start-up, against the server of stubs/server.
 */
@RunWith(RobolectricTestRunner.class)
public class StartUpTest {
    /**
     * The account used by SignIn, by the login result in the tests and by the host's account
     * records.
     */
    static final String EMAIL = "learner@example.com";
    AppHost host;
    Context context;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        // A new host per test, closed in tearDown, so changes made with SetData do not carry into
        // the next test.
        host = new AppHost();
        // Signs out and clears FndConfig.mGoogleSignInAccount, so a sign-in from an earlier test
        // does not carry over.
        GoogleSignIn.getClient(null, null).signOut();
        FndConfig.mGoogleSignInAccount = null;
        FndConfig.LANGUAGE_CODE = "en";
        FndConfig.REFERRER = "";
        // unauthorizedReasons swaps this for another installer name and expects the unauthorized
        // dialog.
        context.getPackageManager().setInstallerPackageName(context.getPackageName(), "com.android.vending");
    }

    @After
    public void tearDown() {
        host.close();
    }

    static void SignIn() throws Exception {
        // Builds the account from an intent with the email extra, the same extra the login test
        // returns as its sign-in result.
        FndConfig.mGoogleSignInAccount = GoogleSignIn.getSignedInAccountFromIntent(new Intent().putExtra("email", EMAIL)).getResult();
    }

    static Intent Next(Activity activity, int seconds) {
        // An array holds the intent so the lambda can store it; the result is null if nothing
        // starts within the given seconds, which loginBranches uses with 1 second to assert that
        // login stays.
        Intent[] next = new Intent[1];
        AppHost.IdleUntil(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null, seconds);
        return next[0];
    }

    static List<String> DialogTexts(int seconds) {
        // Waits until the latest dialog is showing; if no dialog appeared at all, an empty list is
        // returned.
        AppHost.IdleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(), seconds);
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog == null ? Arrays.asList() : AppHost.Texts(dialog.getWindow().getDecorView());
    }

    static void Offline(Context context) {
        // A null active network makes the device count as offline.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    @Test
    public void launchSetsLanguageReferrerAndTopicsThenOpensTheSplash() throws Exception {
        // The stored LANGUAGE "de" sets LANGUAGE_CODE to de and leads to the topics global and
        // app_de; the code parameter of the link sets REFERRER to AB12, and the FROM extra is
        // passed on to the splash.
        context.getSharedPreferences(FndConfig.SHARED_PREFERENCE, 0).edit().putString("LANGUAGE", "de").commit();
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://links.vendor.example/?link=http://www.apps.vendor.example?code%3DAB12&apn=x"))
                .putExtra("FROM", "push");
        // the link resolves after this screen has handed on and stopped
        Activity dummy = Robolectric.buildActivity(FndDummyActivity.class, intent).create().start().stop().get();
        Intent next = Next(dummy, 5);

        assertEquals(FndSplashActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("push", next.getStringExtra("FROM"));
        assertEquals("de", FndConfig.LANGUAGE_CODE);
        assertEquals("AB12", FndConfig.REFERRER);
        // Reads the instance's private topics set by reflection and compares it as a set, so order
        // does not count.
        Field topics = FirebaseMessaging.class.getDeclaredField("topics");
        topics.setAccessible(true);
        assertEquals(new HashSet<>(Arrays.asList("global", "app_de")), new HashSet<>((java.util.Set<?>) topics.get(FirebaseMessaging.getInstance())));
    }

    static JSONObject Message(int id, int onetime, String content) throws Exception {
        // Only the OK and Visit buttons are enabled, and navigate_url is what Splash expects the
        // Visit button to open.
        return new JSONObject().put("id", id).put("onetime", onetime).put("content", "<p>" + content + "</p>").put("btn_ok", 1)
                .put("btn_cancel", 0).put("btn_explore", 0).put("btn_premium", 0).put("btn_visit", 1).put("btn_download", 0)
                .put("btn_invite", 0).put("case_subcase_id", 0).put("iap", "").put("navigate_url", "http://localhost/news")
                .put("tablet_height", 0).put("mobile_height", 0);
    }

    /**
     * Removes sign-in requests left by earlier activities, so the next activity's checks on
     * started activities see only its own.
     */
    static void Drain(Activity activity) {
        while (shadowOf(activity).getNextStartedActivityForResult() != null)
            shadowOf(activity).getNextStartedActivity();
    }

    // Runs a splash; returns the message it shows, or null when it went on to login.
    String Splash() throws Exception {
        // Waits up to 10 seconds until the private customDialog is set or an activity is started;
        // a started activity must be FndLoginActivity and gives null.
        FndSplashActivity splash = Robolectric.buildActivity(FndSplashActivity.class).setup().get();
        Field field = FndSplashActivity.class.getDeclaredField("customDialog");
        field.setAccessible(true);
        Intent[] next = new Intent[1];
        AppHost.IdleUntil(() -> {
            try {
                return field.get(splash) != null || (next[0] = shadowOf(splash).getNextStartedActivity()) != null;
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        }, 10);
        if (next[0] != null) {
            assertEquals(FndLoginActivity.class.getName(), next[0].getComponent().getClassName());
            return null;
        }
        Dialog dialog = (Dialog) field.get(splash);
        WebView webview = dialog.findViewById(R.id.webview);
        // The page-finished callback is fired by hand, after which the dialog must be showing.
        shadowOf(webview).getWebViewClient().onPageFinished(webview, null);
        assertTrue(dialog.isShowing());
        String shown = shadowOf(webview).getLastLoadDataWithBaseURL().data;
        dialog.findViewById(R.id.fnd_cust_btnVisit).performClick();
        // Visit opens navigate_url from Message, and OK then finishes the splash.
        assertEquals(Uri.parse("http://localhost/news"), shadowOf(splash).getNextStartedActivity().getData());
        dialog.findViewById(R.id.fnd_cust_btnOk).performClick();
        assertTrue(splash.isFinishing());
        return shown;
    }

    @Test
    public void splashShowsTheServersMessageOnceThenGoesToLogin() throws Exception {
        // A message with onetime 1 shows on the first splash, and the second splash goes straight
        // to login.
        host.SetData(host.Data().put("messages", new JSONObject().put("APP_INIT", new JSONArray().put(Message(7, 1, "New cases")))
                .put("GET_ALLINFO", new JSONArray())));
        assertTrue(Splash().contains("New cases"));
        assertNull(Splash());
    }

    @Test
    public void splashPicksTheFirstQualifyingMessage() throws Exception {
        // In order 7, 8, 9 the first run shows 7 (onetime 1), and later runs skip it and show 8
        // (onetime 0) each time; 9 (onetime 2) is never shown.
        host.SetData(host.Data().put("messages", new JSONObject().put("APP_INIT", new JSONArray()
                .put(Message(7, 1, "once")).put(Message(8, 0, "always")).put(Message(9, 2, "never"))).put("GET_ALLINFO", new JSONArray())));
        assertTrue(Splash().contains("once"));
        assertTrue(Splash().contains("always"));
        assertTrue(Splash().contains("always"));
    }

    @Test
    public void appOpenPathGoesOnWhenNoAdLoads() throws Exception {
        // With app-open ads on and no ad loading, the splash still reaches login.
        context.getSharedPreferences(FndConfig.SHARED_PREFERENCE, 0).edit().putBoolean("ADMOB_APP_OPEN", true).commit();
        assertNull(Splash());
    }

    @Test
    public void splashReportsServerFailures() throws Exception {
        // Each case resets dialogs first, so DialogTexts reads the new splash's dialog:
        // maintenance data, an ACCESS_URL away from the host (given 30 seconds), then no network.
        host.SetData(host.Data().put("maintenance", true));
        Robolectric.buildActivity(FndSplashActivity.class).setup();
        assertTrue(DialogTexts(10).contains(context.getString(R.string.fnd_maintainance)));

        ShadowDialog.reset();
        FndConfig.ACCESS_URL = "http://127.0.0.1:9/fnd_index.php";
        Robolectric.buildActivity(FndSplashActivity.class).setup();
        assertTrue(DialogTexts(30).contains(context.getString(R.string.fnd_serverdown)));

        ShadowDialog.reset();
        Offline(context);
        Robolectric.buildActivity(FndSplashActivity.class).setup();
        assertTrue(DialogTexts(10).contains(context.getString(R.string.fnd_no_internet_content)));
    }

    @Test
    public void loginSignsInAndGoesToTheSecuredStart() {
        FndLoginActivity login = Robolectric.buildActivity(FndLoginActivity.class).setup().get();
        login.findViewById(R.id.fnd_btnSignIn).performClick();
        // Tapping sign-in starts an ACTION_SIGN_IN request; the plain queue entry is popped too,
        // and the result with the email leads to AppSecuredActivity and stores the Firebase token.
        org.robolectric.shadows.ShadowActivity.IntentForResult forResult = shadowOf(login).getNextStartedActivityForResult();
        assertEquals(GoogleSignInClient.ACTION_SIGN_IN, forResult.intent.getAction());
        shadowOf(login).getNextStartedActivity();
        shadowOf(login).receiveResult(forResult.intent, Activity.RESULT_OK, new Intent().putExtra("email", EMAIL));

        assertEquals(AppSecuredActivity.class.getName(), Next(login, 5).getComponent().getClassName());
        assertEquals(EMAIL, FndConfig.mGoogleSignInAccount.getEmail());
        assertEquals(FirebaseMessaging.getInstance().getToken().getResult(), FndConfig.FIREBASE_TOKEN);
    }

    @Test
    public void languagePickerSavesAndSwapsTheTexts() {
        FndLoginActivity login = Robolectric.buildActivity(FndLoginActivity.class).setup().get();
        // Choosing French stores "fr" and swaps caption, button text, caption image and the
        // highlight colours of both language buttons.
        login.findViewById(R.id.txt_fr).performClick();

        assertEquals("fr", context.getSharedPreferences(FndConfig.SHARED_PREFERENCE, 0).getString("LANGUAGE", ""));
        assertEquals(context.getString(R.string.fnd_login_caption_fr), ((TextView) login.findViewById(R.id.txtCaption)).getText().toString());
        assertEquals(context.getString(R.string.fnd_btnSignIn_fr), ((TextView) login.findViewById(R.id.fnd_btnSignIn)).getText().toString());
        assertEquals(R.drawable.fnd_language_title_fr, shadowOf(((android.widget.ImageView) login.findViewById(R.id.imgCaption)).getDrawable()).getCreatedFromResId());
        assertEquals(context.getColor(R.color.fnd_language_selected), ((TextView) login.findViewById(R.id.txt_fr)).getCurrentTextColor());
        assertEquals(context.getColor(R.color.fnd_blackwhite), ((TextView) login.findViewById(R.id.txt_en)).getCurrentTextColor());
        assertNotNull(login.findViewById(R.id.layout_fr).getBackground());
    }

    @Test
    public void loginBranches() throws Exception {
        // a returning, registered user goes straight on; an unregistered one stays
        SignIn();
        FndLoginActivity login = Robolectric.buildActivity(FndLoginActivity.class).setup().get();
        // Signed in but without REGISTER, nothing starts within 1 second; with REGISTER the
        // secured start opens.
        assertNull(Next(login, 1));
        context.getSharedPreferences(FndConfig.SHARED_PREFERENCE, 0).edit().putBoolean("REGISTER", true).commit();
        login = Robolectric.buildActivity(FndLoginActivity.class).setup().get();
        assertEquals(AppSecuredActivity.class.getName(), Next(login, 1).getComponent().getClassName());

        // SIGNOUT signs out and stays
        login = Robolectric.buildActivity(FndLoginActivity.class, new Intent().putExtra("SIGNOUT", true)).setup().get();
        assertNull(GoogleSignIn.getLastSignedInAccount(login));
        assertNull(Next(login, 1));

        // silent login asks for the account at once
        Drain(login);
        login = Robolectric.buildActivity(FndLoginActivity.class, new Intent().putExtra("SILENT_LOGIN", true)).setup().get();
        Intent silent = shadowOf(login).getNextStartedActivityForResult().intent;
        assertEquals(GoogleSignInClient.ACTION_SIGN_IN, silent.getAction());
        // While the silent request is pending the sign-in button is not yet inflated.
        assertNull(login.findViewById(R.id.fnd_btnSignIn));
        // a cancelled one, or SILENT_LOGIN false, shows the sign-in screen
        shadowOf(login).receiveResult(silent, Activity.RESULT_CANCELED, null);
        assertNotNull(login.findViewById(R.id.fnd_btnSignIn));
        login = Robolectric.buildActivity(FndLoginActivity.class, new Intent().putExtra("SILENT_LOGIN", false)).setup().get();
        assertNotNull(login.findViewById(R.id.fnd_btnSignIn));

        // without network the button only tells so
        Offline(context);
        Drain(login);
        login = Robolectric.buildActivity(FndLoginActivity.class).setup().get();
        login.findViewById(R.id.fnd_btnSignIn).performClick();
        // Offline, the button starts no request and only shows the no-connection toast.
        assertNull(shadowOf(login).getNextStartedActivityForResult());
        assertEquals(context.getString(R.string.fnd_no_connection),
                ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.txtToastText)).getText().toString());
    }

    @Test
    public void securedStartStoresTheContentAndOpensTheMainScreen() throws Exception {
        SignIn();
        AppSecuredActivity secured = Robolectric.buildActivity(AppSecuredActivity.class).setup().get();
        // Polls up to 20 seconds for AppMainActivity, then checks that the content is stored, the
        // host holds the account and REGISTER is set.
        assertEquals(AppMainActivity.class.getName(), Next(secured, 20).getComponent().getClassName());

        AppUtilDAO dao = new AppUtilDAO(context);
        assertEquals(3, dao.GetCases().size());
        assertEquals(4, dao.GetSubCases(1).size());
        assertEquals(2, dao.GetLibraries().size());
        assertEquals(4, dao.GetCaseStudies().size());
        assertEquals(4, dao.GetExploreItems("AP").size());
        assertNotNull(dao.GetStyleSheet("CASE_FOOTER"));
        assertTrue(host.Accounts().has(EMAIL));
        assertTrue(context.getSharedPreferences(FndConfig.SHARED_PREFERENCE, 0).getBoolean("REGISTER", false));
        // The default of true means the check passes only if PURCHASED was stored as false.
        assertFalse(context.getSharedPreferences(FndConfig.SHARED_PREFERENCE, 0).getBoolean("PURCHASED", true));
    }

    @Test
    public void aPurchaseTheStoreHoldsIsSentButNotGranted() throws Exception {
        // Seeds the store with an acknowledged lifetime purchase; the secured start sends its
        // order id and product list to the host but PURCHASED stays false.
        OwnedPurchases.Put(BillingClient.ProductType.INAPP, "{\"orderId\":\"GPA.1\",\"productIds\":[\"lifetime\"],"
                + "\"purchaseState\":1,\"acknowledged\":true,\"purchaseToken\":\"t1\"}");
        try {
            SignIn();
            AppSecuredActivity secured = Robolectric.buildActivity(AppSecuredActivity.class).setup().get();
            assertEquals(AppMainActivity.class.getName(), Next(secured, 20).getComponent().getClassName());
            JSONObject claimed = host.Accounts().getJSONObject(EMAIL).getJSONObject("claimed");
            assertEquals("GPA.1", claimed.getString("order_id"));
            assertEquals("[lifetime]", claimed.getString("sku"));
            assertFalse(context.getSharedPreferences(FndConfig.SHARED_PREFERENCE, 0).getBoolean("PURCHASED", true));
        } finally {
            // Clears the seeded purchase so later tests find none in the store.
            OwnedPurchases.Clear();
        }
    }

    /**
     * The activity is returned through the one-element array, and the dialog is whatever is latest
     * after waiting up to 20 seconds.
     */
    Dialog SecuredDialog(AppSecuredActivity[] secured) throws Exception {
        SignIn();
        ShadowDialog.reset();
        secured[0] = Robolectric.buildActivity(AppSecuredActivity.class).setup().get();
        DialogTexts(20);
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void optionalUpdateAsksAgainWithSkipAndGoesOn() throws Exception {
        // With only latest_version_code raised, the update is optional: Later is shown, Exit
        // hidden, and Later continues to the main screen.
        host.SetData(host.Data().put("latest_version_code", 13));
        AppSecuredActivity[] secured = new AppSecuredActivity[1];
        Dialog dialog = SecuredDialog(secured);
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.fnd_btnUpdateLater).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.fnd_btnExit).getVisibility());
        dialog.findViewById(R.id.fnd_btnUpdateLater).performClick();
        assertEquals(AppMainActivity.class.getName(), Next(secured[0], 20).getComponent().getClassName());
    }

    @Test
    public void mandatoryUpdateOnlyExits() throws Exception {
        // Raising min_version_code as well makes the update required: Later is hidden and Exit
        // finishes the secured activity.
        host.SetData(host.Data().put("latest_version_code", 13).put("min_version_code", 13));
        AppSecuredActivity[] secured = new AppSecuredActivity[1];
        Dialog dialog = SecuredDialog(secured);
        assertTrue(AppHost.Texts(dialog.getWindow().getDecorView()).contains(context.getString(R.string.fnd_app_update_required_topic)));
        assertEquals(View.GONE, dialog.findViewById(R.id.fnd_btnUpdateLater).getVisibility());
        dialog.findViewById(R.id.fnd_btnExit).performClick();
        assertTrue(secured[0].isFinishing());
    }

    @Test
    public void unauthorizedReasons() throws Exception {
        AppSecuredActivity[] secured = new AppSecuredActivity[1];
        // A suspended email shows the suspended text with a Contact button; a different installer
        // then shows the unauthorized text without it.
        host.SetData(host.Data().put("suspended", new JSONArray().put(EMAIL)));
        Dialog dialog = SecuredDialog(secured);
        assertTrue(AppHost.Texts(dialog.getWindow().getDecorView()).contains(context.getString(R.string.fnd_suspended)));
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.fnd_btnContact).getVisibility());

        context.getPackageManager().setInstallerPackageName(context.getPackageName(), "com.example.sideload");
        dialog = SecuredDialog(secured);
        assertTrue(AppHost.Texts(dialog.getWindow().getDecorView()).contains(context.getString(R.string.fnd_unauthorized)));
        assertEquals(View.GONE, dialog.findViewById(R.id.fnd_btnContact).getVisibility());
        dialog.findViewById(R.id.fnd_btnExit).performClick();
        assertTrue(secured[0].isFinishing());
    }

    @Test
    public void securedStartReportsAServerInMaintenance() throws Exception {
        // The secured start shows the maintenance text as the splash does.
        host.SetData(host.Data().put("maintenance", true));
        AppSecuredActivity[] secured = new AppSecuredActivity[1];
        Dialog dialog = SecuredDialog(secured);
        assertTrue(AppHost.Texts(dialog.getWindow().getDecorView()).contains(context.getString(R.string.fnd_maintainance)));
    }

    @Test
    public void syncStoresEveryArrayAndReportsAMalformedRow() throws Exception {
        JSONObject data = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/server/data.json")), "UTF-8"));
        JSONObject all = data.getJSONObject("content").put("ausculAppUrl", "").put("ecgAppUrl", "");
        // Offline keeps the secured activity's setup from syncing, so only the direct calls store
        // content.
        Offline(context);
        AppSecuredActivity secured = Robolectric.buildActivity(AppSecuredActivity.class).setup().get();
        assertTrue(secured.SyncAppSpecificContent(all));

        // A library item with only library_id makes the sync return false; the counts below show
        // the other arrays were still stored.
        all.getJSONArray("libraryItemlst").put(new JSONObject().put("library_id", 2));
        assertFalse(secured.SyncAppSpecificContent(all));
        AppUtilDAO dao = new AppUtilDAO(context);
        assertEquals(3, dao.GetCases().size());
        assertEquals(10, dao.GetAllSubCases("").size());
        assertEquals(2, dao.GetLibraries().size());
        assertEquals(3, dao.GetLibraryItems(2).size());
        assertNotNull(dao.GetStyleSheet("LEARN_HEADER"));
        assertEquals(4, dao.GetCaseStudies().size());
        assertEquals(3, dao.GetExploreItems("LATERAL").size());
    }
}
