/*
 * Drives the app's main screen under Robolectric against content read from stubs/server/data.json,
 * asserting what its tabs, lists, searches, dialogs and push handling show after taps and typing.
 * setUp stores that content through AppSecuredActivity.SyncAppSpecificContent while offline, then
 * builds a PremiumMain whose premium hook only records its extras. The helpers Tab, List, Row and
 * Type act on the screen and then run the main looper, so posted work has finished before each
 * assertion. A StrictMode listener gathers leaked SQLite object messages into leaks, and tearDown
 * forces collection and expects that list to be empty.
 */
package com.dorvotor.rer.chest.xray.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.StrictMode;
import android.os.strictmode.SqliteObjectLeakedViolation;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.dorvotor.rer.chest.xray.AppHost;
import com.dorvotor.rer.chest.xray.R;
import com.dorvotor.rer.chest.xray.app.adapters.AppLearnItemAdapter;
import com.dorvotor.rer.chest.xray.app.database.AppUtilDAO;
import com.dorvotor.rer.chest.xray.app.objects.LearnItem;
import com.dorvotor.rer.chest.xray.fndbas.FndConfig;
import com.dorvotor.rer.chest.xray.fndbas.FndNotificationService;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.messaging.RemoteMessage;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

/**
 * The main screen, its sections, dialogs and push messages on the server's content, driven with taps
 * and typing.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1600dp")
public class MainScreensTest {
    Context context;
    AppUtilDAO dao;
    PremiumMain main;
    /**
     * Filled by the StrictMode penalty listener set in setUp and checked in tearDown; it starts
     * empty for each test because JUnit builds a new instance per test.
     */
    List<String> leaks = new ArrayList<>();

    // The main screen with LoadPremiumActivity recorded, as the premium screen is not in scope.
    public static class PremiumMain extends AppMainActivity {
        /**
         * Stays null until a premium button reaches LoadPremiumActivity;
         * lockedItemsOpenThePremiumDialog reads SUBCASE_ID and CASE_ID from it.
         */
        Map<String, String> premiumExtras;

        @Override
        protected void LoadPremiumActivity(Map<String, String> extras) {
            // Only records the extras and starts nothing, which is why the locked-items test can
            // assert that no activity was started after a premium tap.
            premiumExtras = extras;
        }
    }

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        // With Runnable::run as the executor, each violation reaches the listener on the thread
        // that reports it, and only SqliteObjectLeakedViolation messages are kept.
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().detectLeakedSqlLiteObjects()
                .penaltyListener(Runnable::run, violation -> {
                    if (violation instanceof SqliteObjectLeakedViolation)
                        leaks.add(violation.getMessage());
                }).build());
        FndConfig.LANGUAGE_CODE = "en";
        // With banners on, the first test can check that the bottom bar stays visible and the ad
        // container stays GONE when no banner loads.
        FndConfig.ADMOB_BANNER = true;
        AppConfig.WHERE_CASES_CLAUSE = "";
        AppConfig.WHERE_LEARN_CLAUSE = "";
        AppConfig.WHERE_LIBRARY_CLAUSE = "";
        JSONObject data = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/server/data.json")), StandardCharsets.UTF_8));
        // Clears the active network before AppSecuredActivity is built, so its setup runs offline;
        // the content is then stored by the direct sync call, which must return true.
        StartUpTest.Offline(context);
        assertTrue(Robolectric.buildActivity(AppSecuredActivity.class).setup().get()
                .SyncAppSpecificContent(data.getJSONObject("content").put("ausculAppUrl", "").put("ecgAppUrl", "")));
        // Drops dialogs shown by the secured activity, so ShadowDialog.getLatestDialog in the
        // tests only returns dialogs opened on the main screen.
        ShadowDialog.reset();
        dao = new AppUtilDAO(context);
        main = Robolectric.buildActivity(PremiumMain.class).setup().get();
        Idle();
    }

    // Every test's reads close their cursors: none is found open when it is collected.
    @After
    public void tearDown() {
        // Three rounds of collection and finalization give unclosed cursors the chance to be
        // finalized and reported to the listener before the assertion below.
        for (int i = 0; i < 3; i++) {
            System.gc();
            System.runFinalization();
        }
        // Comparing with an empty list makes a failure print the leaked messages.
        assertEquals(new ArrayList<String>(), leaks);
    }

    static void Idle() {
        // Runs the tasks queued on the main looper, so clicks, text changes and adapter updates
        // settle before anything is read.
        shadowOf(Looper.getMainLooper()).idle();
    }

    void Tab(int id) {
        // The id is looked up inside chip_navigator, so a view with the same id elsewhere in the
        // layout is not clicked.
        main.findViewById(R.id.chip_navigator).findViewById(id).performClick();
        Idle();
    }

    RecyclerView List() {
        // Several lists can be attached at once; the first one shown with an on-screen rectangle
        // is taken, otherwise the first found, and an empty result throws
        // IndexOutOfBoundsException.
        List<RecyclerView> lists = AppHost.Shown(main.getWindow().getDecorView(), RecyclerView.class);
        for (RecyclerView rv : lists)
            if (rv.isShown() && rv.getGlobalVisibleRect(new android.graphics.Rect()))
                return rv;
        return lists.get(0);
    }

    static View Row(RecyclerView rv, int position) {
        Idle();
        // findViewHolderForAdapterPosition returns null for rows that are not laid out, so
        // itemView would throw; the tall w400dp-h1600dp screen keeps rows 0 to 3 laid out.
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    static String Text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    static int Visibility(View row, int id) {
        return row.findViewById(id).getVisibility();
    }

    void Type(String text) {
        // Sets the text on every shown EditText whose id is txtSearch, then idles so the filter
        // has run before the list is read.
        for (EditText search : AppHost.Shown(main.getWindow().getDecorView(), EditText.class))
            if (search.getId() == R.id.txtSearch)
                search.setText(text);
        Idle();
    }

    static int ResId(ImageView view) {
        // The drawable's resource id shows which image was set, for example ap_01 before and ap_03
        // after a tap in the explore test.
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void mainScreenSwitchesTabsAndShowsTheBottomBarWhenNoBannerLoads() {
        assertEquals(View.VISIBLE, main.findViewById(R.id.imgBottomBar).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.ad_view_container).getVisibility());
        assertEquals(1, ((ViewGroup) main.findViewById(R.id.ad_view_container)).getChildCount());
        // commit writes synchronously, so the AppMainActivity built next already reads PURCHASED
        // as true and adds no child to the ad container (0 against 1 for the free screen).
        context.getSharedPreferences(FndConfig.SHARED_PREFERENCE, 0).edit().putBoolean("PURCHASED", true).commit();
        AppMainActivity purchased = Robolectric.buildActivity(AppMainActivity.class).setup().get();
        Idle();
        assertEquals(0, ((ViewGroup) purchased.findViewById(R.id.ad_view_container)).getChildCount());
        assertEquals(View.VISIBLE, purchased.findViewById(R.id.imgBottomBar).getVisibility());

        Tab(R.id.menu_cases);
        assertTrue(main.findViewById(R.id.menu_cases).isSelected());
        assertNotNull(main.findViewById(R.id.imgSetting));
        Tab(R.id.menu_library);
        assertEquals(2, ((TabLayout) main.findViewById(R.id.tablayout)).getTabCount());

        // With one bookmark present, favourites opens layoutFav; with none it only shows a toast,
        // as favouritesListBookmarkedAccessibleItemsOrGoHome checks.
        dao.AddBookmark(1, 1);
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_favourites, 0);
        Idle();
        assertEquals(View.VISIBLE, main.findViewById(R.id.layoutFav).getVisibility());
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_home, 0);
        Idle();
        // Going home removes the favourites layout, so the lookup returns null and explore is
        // selected again.
        assertNull(main.findViewById(R.id.layoutFav));
        assertTrue(main.findViewById(R.id.menu_explore).isSelected());
    }

    @Test
    public void exploreTapSwapsTheMaskAndHighlightsTheRow() {
        RecyclerView list = List();
        assertEquals(4, list.getAdapter().getItemCount());
        assertEquals(R.drawable.ap_01, ResId(main.findViewById(R.id.imgMask)));
        // Tapping row 2 swaps the mask from ap_01 to ap_03 and gives only that row the selected
        // background; row 0 keeps the plain one.
        Row(list, 2).performClick();
        Idle();
        assertEquals(R.drawable.ap_03, ResId(main.findViewById(R.id.imgMask)));
        assertEquals(R.drawable.app_simple_lst_item_selected, shadowOf(Row(list, 2).findViewById(R.id.layoutItem).getBackground()).getCreatedFromResId());
        assertEquals(R.drawable.app_simple_list_item, shadowOf(Row(list, 0).findViewById(R.id.layoutItem).getBackground()).getCreatedFromResId());
    }

    @Test
    public void casesListMarksSearchesAndSwitchesDiagnosis() {
        Tab(R.id.menu_cases);
        RecyclerView list = List();
        assertEquals(4, list.getAdapter().getItemCount());
        View first = Row(list, 0);
        assertEquals("Case 01", Text(first, R.id.txtTag));
        assertEquals("Fever and cough", Text(first, R.id.txtPromt));
        assertEquals(View.GONE, Visibility(first, R.id.txtTitle));
        assertEquals(View.GONE, Visibility(first, R.id.imgLock));
        assertEquals(View.VISIBLE, Visibility(Row(list, 1), R.id.imgOffered));
        assertEquals(View.VISIBLE, Visibility(Row(list, 2), R.id.imgPromo));
        assertEquals(View.VISIBLE, Visibility(Row(list, 3), R.id.imgLock));

        // A single letter leaves all 4 rows, while "sudden" narrows the list to one row whose
        // prompt gets one colour span from 0 to 6, the length of the typed word.
        Type("s");
        assertEquals(4, list.getAdapter().getItemCount());
        Type("sudden");
        assertEquals(1, list.getAdapter().getItemCount());
        Spanned promt = (Spanned) ((TextView) Row(list, 0).findViewById(R.id.txtPromt)).getText();
        ForegroundColorSpan[] spans = promt.getSpans(0, promt.length(), ForegroundColorSpan.class);
        assertEquals(1, spans.length);
        assertEquals(0, promt.getSpanStart(spans[0]));
        assertEquals(6, promt.getSpanEnd(spans[0]));

        // The search is cleared before the settings menu opens; switching to diagnosis then shows
        // txtTitle in place of txtPromt, and "pneumo" matches a title.
        Type("");
        main.findViewById(R.id.imgSetting).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        assertEquals(context.getString(R.string.app_show_diagnosis), popup.getMenu().findItem(R.id.menu_showDiagnosis).getTitle().toString());
        // The menu is not clicked on screen; the listener that ShadowPopupMenu recorded is called
        // with the diagnosis item.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(R.id.menu_showDiagnosis));
        Idle();
        assertEquals(View.VISIBLE, Visibility(Row(list, 0), R.id.txtTitle));
        assertEquals(View.GONE, Visibility(Row(list, 0), R.id.txtPromt));
        Type("pneumo");
        assertEquals("Right lower lobe pneumonia", Text(Row(list, 0), R.id.txtTitle));
    }

    @Test
    public void freeCaseOpensWithItsTwoTabs() {
        Tab(R.id.menu_cases);
        Row(List(), 0).performClick();
        // Row 0 carries no lock, so tapping it starts AppCaseActivity, and that activity is then
        // built from the same intent.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(AppCaseActivity.class.getName(), intent.getComponent().getClassName());

        AppCaseActivity caseActivity = Robolectric.buildActivity(AppCaseActivity.class, intent).setup().get();
        Idle();
        assertEquals("Case 01", Text(caseActivity.getWindow().getDecorView(), R.id.txtSubTopic));
        assertEquals("Fever and cough", Text(caseActivity.getWindow().getDecorView(), R.id.txtTitle));
        TabLayout tabs = caseActivity.findViewById(R.id.tabLayout);
        assertEquals("Clinical question", tabs.getTabAt(0).getText().toString());
        assertEquals("Explanation", tabs.getTabAt(1).getText().toString());
        String page = shadowOf((WebView) caseActivity.findViewById(R.id.webview)).getLastLoadDataWithBaseURL().data;
        // The case page is loaded with a 15px body style, while a learn item's page uses 14px.
        assertTrue(page.contains("<style>body { font-size: 15px; }</style>") && page.contains("most likely diagnosis for case 1"));
        caseActivity.findViewById(R.id.imgBack).performClick();
        assertTrue(caseActivity.isFinishing());
    }

    /**
     * Opens the learn tab and taps the row at position; the dialog returned is the item's own for
     * a free row and the premium dialog for locked row 3.
     */
    Dialog OpenLearnItem(int position) {
        Tab(R.id.menu_learn);
        Idle();
        Row(List(), position).performClick();
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void learnItemOpensWithBookmarkAndPremiumNotes() {
        Dialog dialog = OpenLearnItem(0);
        assertEquals("Lobar consolidation", Text(dialog.getWindow().getDecorView(), R.id.txtTitle));
        String page = shadowOf((WebView) dialog.findViewById(R.id.webview)).getLastLoadDataWithBaseURL().data;
        assertTrue(page.contains("<style>body { font-size: 14px; }</style>") && page.contains("<h3>Lobar consolidation</h3>"));

        // Each tap on the bookmark icon toggles the stored bookmark for (1, 1); the first tap also
        // sets the bookmark_a image.
        dialog.findViewById(R.id.imgBookmark).performClick();
        assertTrue(dao.IsBookMarked(1, 1));
        assertEquals(R.drawable.bookmark_a, ResId(dialog.findViewById(R.id.imgBookmark)));
        dialog.findViewById(R.id.imgBookmark).performClick();
        assertFalse(dao.IsBookMarked(1, 1));

        // Without PREMIUM the note icon only shows the premium toast; after the preference is set
        // it opens the notes dialog.
        dialog.findViewById(R.id.imgNote).performClick();
        assertEquals(context.getString(R.string.fnd_premium_item), Text(ShadowToast.getLatestToast().getView(), R.id.txtToastText));

        context.getSharedPreferences(FndConfig.SHARED_PREFERENCE, 0).edit().putBoolean("PREMIUM", true).commit();
        dialog.findViewById(R.id.imgNote).performClick();
        Dialog notes = ShadowDialog.getLatestDialog();
        ((EditText) notes.findViewById(R.id.etxtNote)).setText("air bronchograms");
        // Close keeps the typed note, so reopening shows it; Cancel closes the dialog and drops
        // "discarded", leaving the stored note unchanged.
        notes.findViewById(R.id.fnd_btnClose).performClick();
        dialog.findViewById(R.id.imgNote).performClick();
        notes = ShadowDialog.getLatestDialog();
        assertEquals("air bronchograms", Text(notes.getWindow().getDecorView(), R.id.etxtNote));
        ((EditText) notes.findViewById(R.id.etxtNote)).setText("discarded");
        notes.findViewById(R.id.fnd_btnCancel).performClick();
        assertFalse(notes.isShowing());
        assertEquals("air bronchograms", dao.GetNote(1, 1));
    }

    @Test
    public void learnTabsAndSearchWithHighlights() {
        Tab(R.id.menu_learn);
        TabLayout tabs = main.findViewById(R.id.tablayout);
        assertEquals(3, tabs.getTabCount());
        assertEquals("Heart", tabs.getTabAt(1).getText().toString());
        // One letter keeps the search results hidden, while "mass" shows them with 2 rows; row 1's
        // title has one highlight starting at 0 and carries its tab name as tag.
        Type("m");
        assertEquals(View.GONE, main.findViewById(R.id.layoutSearchAdapter).getVisibility());
        Type("mass");
        assertEquals(View.VISIBLE, main.findViewById(R.id.layoutSearchAdapter).getVisibility());
        RecyclerView results = main.findViewById(R.id.layoutSearchAdapter).findViewById(R.id.baseItemRv);
        assertEquals(2, results.getAdapter().getItemCount());
        Spanned title = (Spanned) ((TextView) Row(results, 1).findViewById(R.id.txtTitle)).getText();
        assertEquals("Mass behind the heart", title.toString());
        ForegroundColorSpan[] spans = title.getSpans(0, title.length(), ForegroundColorSpan.class);
        assertEquals(1, spans.length);
        assertEquals(0, title.getSpanStart(spans[0]));
        assertEquals("Heart", Text(Row(results, 1), R.id.txtTag));

        // ad slots (case id -1) whose ads fail drop out, and only they
        ArrayList<LearnItem> slots = new ArrayList<>(Arrays.asList(new LearnItem(), new LearnItem(), dao.GetSubCase(1, 1)));
        slots.get(0).setCaseId(-1);
        slots.get(1).setCaseId(-1);
        // The adapter changes the list it is given: after idling, both ad slots with case id -1
        // have been removed from slots, leaving the one real item.
        results.setAdapter(new AppLearnItemAdapter(main, slots, -1));
        Idle();
        assertEquals(1, slots.size());
        assertEquals(1, slots.get(0).getCaseId());
    }

    @Test
    public void freeLibraryItemOpensThePagerAtThatItem() {
        Tab(R.id.menu_library);
        RecyclerView grid = List();
        assertEquals(3, grid.getAdapter().getItemCount());
        assertEquals("01", Text(Row(grid, 0), R.id.txtTitle));
        // Tapping grid row 1 opens the pager dialog, whose current item is 0.
        Row(grid, 1).performClick();
        Dialog pager = ShadowDialog.getLatestDialog();
        Idle();
        ViewPager viewPager = pager.findViewById(R.id.pager);
        View page = null;
        // ViewPager also keeps neighbouring pages as children, so the page on screen is the child
        // whose left edge equals the scroll position.
        for (int i = 0; i < viewPager.getChildCount(); i++)
            if (viewPager.getAdapter().isViewFromObject(viewPager.getChildAt(i), viewPager.getChildAt(i))
                    && viewPager.getChildAt(i).getLeft() == viewPager.getScrollX())
                page = viewPager.getChildAt(i);
        assertEquals(0, viewPager.getCurrentItem());
        assertEquals("Air bronchogram", Text(page, R.id.txtTitle));
        assertEquals("Signs", Text(page, R.id.txtLibrary));
        assertTrue(Text(page, R.id.txtContent).startsWith("Airways show against filled alveoli. It means the process is in the lung. \n\n"));
        assertEquals(R.drawable.lib_1_2, ResId(page.findViewById(R.id.imgDisplay)));
        page.findViewById(R.id.imgClose).performClick();
        assertFalse(pager.isShowing());

        // Library search results list library names; "sign" gives 2 rows, the first titled
        // "Signs".
        Type("sign");
        RecyclerView results = main.findViewById(R.id.layoutSearchAdapter).findViewById(R.id.baseItemRv);
        assertEquals(2, results.getAdapter().getItemCount());
        assertEquals("Signs", Text(Row(results, 0), R.id.txtTitle));
    }

    @Test
    public void favouritesListBookmarkedAccessibleItemsOrGoHome() {
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_favourites, 0);
        Idle();
        // With no bookmarks the favourites entry only shows the no-favourites toast and explore
        // stays selected.
        assertEquals(context.getString(R.string.fnd_no_favorites), Text(ShadowToast.getLatestToast().getView(), R.id.txtToastText));
        assertTrue(main.findViewById(R.id.menu_explore).isSelected());

        // Two bookmarks are stored but only one row is listed, and the bottom bar stays visible on
        // the favourites screen.
        dao.AddBookmark(2, 1);
        dao.AddBookmark(1, 4);
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_favourites, 0);
        Idle();
        RecyclerView list = main.findViewById(R.id.baseItemRv);
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("Cardiomegaly", Text(Row(list, 0), R.id.txtTitle));
        assertEquals(View.VISIBLE, main.findViewById(R.id.imgBottomBar).getVisibility());
    }

    @Test
    public void lockedItemsOpenThePremiumDialog() {
        Dialog dialog = OpenLearnItem(3);
        // The locked row's button reads unlock; the premium button closes the dialog and passes
        // SUBCASE_ID 4 to the recorded extras.
        assertEquals(context.getString(R.string.fnd_unlock), Text(Row(List(), 3), R.id.btnExplore));
        dialog.findViewById(R.id.fnd_btnPremium).performClick();
        assertFalse(dialog.isShowing());
        assertEquals("4", main.premiumExtras.get("SUBCASE_ID"));

        Tab(R.id.menu_library);
        Row(List(), 0).performClick();
        // Library row 0 opens a dialog whose cancel button closes it.
        ShadowDialog.getLatestDialog().findViewById(R.id.fnd_btnCancel).performClick();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        Tab(R.id.menu_cases);
        Row(List(), 3).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.fnd_btnPremium).performClick();
        // The locked case row passes CASE_ID 4, and no activity is started because PremiumMain
        // only records the extras.
        assertEquals("4", main.premiumExtras.get("CASE_ID"));
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void pushMessageBecomesANotificationAndANewTokenIsStored() throws Exception {
        FndNotificationService service = Robolectric.setupService(FndNotificationService.class);
        Bundle bundle = new Bundle();
        bundle.putString("gcm.notification.title", "New case");
        bundle.putString("gcm.notification.body", "A pneumothorax to read");
        // A message carrying title and body becomes notification 1 on channel CH_APP; the empty
        // message that follows adds nothing, so the count stays 1.
        service.onMessageReceived(new RemoteMessage(bundle));
        Notification notification = shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
        assertEquals("New case", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("A pneumothorax to read", notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals("CH_APP", notification.getChannelId());
        service.onMessageReceived(new RemoteMessage(new Bundle()));
        assertEquals(1, shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).size());

        try (AppHost host = new AppHost()) {
            // A GET_BASICINFO POST for the test email must answer 200 before the token calls.
            HttpURLConnection post = (HttpURLConnection) new URL(host.url).openConnection();
            post.setDoOutput(true);
            try (OutputStream out = post.getOutputStream()) {
                out.write("tag=GET_BASICINFO&email=learner%40example.com".getBytes(StandardCharsets.UTF_8));
            }
            assertEquals(200, post.getResponseCode());
            // A token sent while signed out comes first; the check only looks for token-2, sent
            // after SignIn.
            service.onNewToken("not-signed-in");
            StartUpTest.SignIn();
            service.onNewToken("token-2");
            // Polls for up to 10 seconds until the host's account record for EMAIL holds token-2;
            // read errors count as not yet.
            assertTrue(AppHost.IdleUntil(() -> {
                try {
                    return "token-2".equals(host.Accounts().getJSONObject(StartUpTest.EMAIL).getString("token"));
                } catch (Exception e) {
                    return false;
                }
            }, 10));
        } finally {
            // Clears the signed-in account that SignIn set, so later tests start signed out.
            FndConfig.mGoogleSignInAccount = null;
        }
    }
}
