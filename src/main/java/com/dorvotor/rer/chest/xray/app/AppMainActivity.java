/*
 * Main screen that routes clicks from the learn, library and case-study adapters. An item that is
 * not free, not offered and not a promotion goes to ShowIAPDialog with its ids as string extras.
 * Any other item opens its content: a full-screen learn dialog with bookmark and notes, a pager
 * dialog over library images, or AppCaseActivity. Header and footer CSS are loaded once in
 * onCreate and wrap every learn item's HTML. Each dialog field holds the most recently built
 * dialog, and its own button listeners dismiss it through that field.
 */
package com.dorvotor.rer.chest.xray.app;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.dorvotor.rer.chest.xray.R;
import com.dorvotor.rer.chest.xray.app.adapters.AppCaseStudyAdapter;
import com.dorvotor.rer.chest.xray.app.adapters.AppLearnItemAdapter;
import com.dorvotor.rer.chest.xray.app.adapters.AppLibraryItemCardAdapter;
import com.dorvotor.rer.chest.xray.app.adapters.AppLibraryItemPageAdapter;
import com.dorvotor.rer.chest.xray.app.fragments.AppHomeFragment;
import com.dorvotor.rer.chest.xray.app.fragments.AppLearnLstFragment;
import com.dorvotor.rer.chest.xray.app.objects.CaseStudy;
import com.dorvotor.rer.chest.xray.app.objects.LearnItem;
import com.dorvotor.rer.chest.xray.app.objects.LibraryItem;
import com.dorvotor.rer.chest.xray.fndbas.FndConfig;
import com.dorvotor.rer.chest.xray.fndbas.FndMainActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AppMainActivity extends FndMainActivity implements
        AppLearnItemAdapter.OnLearnItemClickListener,
        AppLibraryItemCardAdapter.OnLibraryItemClickListener,
        AppCaseStudyAdapter.OnCaseStudyClickListener,
        AppLibraryItemPageAdapter.OnLibraryPageListener {

    /**
     * Replaced with a fresh instance each time LoadHomeFragment runs.
     */
    AppHomeFragment appHomeFragment;

    /**
     * Each of these three dialog fields is overwritten on every call that builds its dialog, so
     * the close listeners always act on the newest instance.
     */
    Dialog learnItemDialog;
    Dialog fullScreenDialog;
    Dialog noteDialog;
    /**
     * Bookmark state of the learn item in the open dialog; it is reloaded from appDAO on every
     * ShowLearnItemDialog call and flipped by the bookmark icon.
     */
    boolean fav = false;

    /**
     * Fetched once in onCreate and reused for every learn item shown afterwards.
     */
    String learnHeaderCSS;
    String learnFooterCSS;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        learnHeaderCSS = appDAO.GetStyleSheet("LEARN_HEADER");
        learnFooterCSS = appDAO.GetStyleSheet("LEARN_FOOTER");
        // The CSS is read before the home fragment loads, so it is set before any learn item can
        // be clicked.
        LoadHomeFragment();
    }

    /**
     * The search bar is toggled only on tablets; on other devices this call changes nothing.
     */
    private void ShowMainSearchbar(boolean show) {
        if (isTablet) {
            if (show)
                layoutMainSearch.setVisibility(View.VISIBLE);
            else
                layoutMainSearch.setVisibility(View.GONE);
        }
    }

    @Override
    protected void LoadHomeFragment() {
        appHomeFragment = AppHomeFragment.newInstance();
        LoadFragment(appHomeFragment);
        ShowMainSearchbar(true);
    }

    @Override
    protected void LoadFavouritesFragment() {
        // The favourites list opens only when appDAO reports bookmarks; otherwise a toast explains
        // and the home screen is loaded instead.
        if (appDAO.isBookmarkedCases()) {
            LoadFragment(AppLearnLstFragment.newInstance());
        } else {
            ShowToast(getResources().getString(R.string.fnd_no_favorites), R.drawable.fnd_fav_black);
            LoadHomeFragment();
        }
    }

    @Override
    public void onLearnItemClick(LearnItem li, int position) {
        // An item opens when any one of the three flags is true, e.g. isFree false, offered false
        // and promotion true opens it; only when all three are false are the ids and position sent
        // to the purchase dialog.
        if (!li.getIsFree() && !li.getOffered() && !li.getIsPromotion()) {
            Map<String, String> extras = new HashMap<>();
            extras.put("CASE_ID",String.valueOf(li.getCaseId()));
            extras.put("SUBCASE_ID",String.valueOf(li.getSubCaseId()));
            extras.put("POSITION",String.valueOf(position));
            ShowIAPDialog(extras);
        } else {
            ShowLearnItemDialog(li);
        }
    }

    @Override
    protected void LoadPremiumActivity(Map<String, String> extras) {

    }

    /**
     * Builds a new full-screen dialog for one learn item: header text, back, notes and bookmark
     * controls, and a WebView with the item's HTML; its dismissal is reported to this activity
     * through setOnDismissListener(this).
     */
    protected void ShowLearnItemDialog(LearnItem li) {
        learnItemDialog = new Dialog(this, R.style.fnd_FullHeightDialog);
        learnItemDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        learnItemDialog.setCancelable(true);
        learnItemDialog.setCanceledOnTouchOutside(true);
        learnItemDialog.setContentView(R.layout.app_dlg_learn_item_layout);
        learnItemDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        learnItemDialog.setOnDismissListener(this);
        Window window = learnItemDialog.getWindow();
        if (window != null) {
            WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
            layoutParams.copyFrom(window.getAttributes());
            // Width and height are set to the full display size in pixels, so the dialog covers
            // the screen.
            layoutParams.width = getResources().getDisplayMetrics().widthPixels;
            layoutParams.height = getResources().getDisplayMetrics().heightPixels;
            layoutParams.gravity = Gravity.CENTER;
            window.setAttributes(layoutParams);
        }
        TextView txtTitle = learnItemDialog.findViewById(R.id.txtTitle);
        txtTitle.setText(li.getSubCaseName());
        TextView txtSubTopic = learnItemDialog.findViewById(R.id.txtSubTopic);
        txtSubTopic.setText(li.getCaseName());
        ImageView imgBack = learnItemDialog.findViewById(R.id.imgBack);
        final ImageView imgBookmark = learnItemDialog.findViewById(R.id.imgBookmark);
        ImageView imgNote = learnItemDialog.findViewById(R.id.imgNote);

        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                learnItemDialog.dismiss();
            }
        });
        imgNote.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Notes open only when GetPremium returns true; otherwise a premium toast is shown
                // and nothing is stored.
                if (GetPremium()) {
                    ShowNotesDialog(li.getCaseId(), li.getSubCaseId());
                } else {
                    ShowToast(getResources().getString(R.string.fnd_premium_item), R.drawable.fnd_premium_black);
                }
            }
        });
        // The icon starts from the stored bookmark; each tap flips fav and immediately adds or
        // removes the bookmark, so storage follows the icon.
        fav = appDAO.IsBookMarked(li.getCaseId(), li.getSubCaseId());
        if (fav)
            imgBookmark.setImageResource(R.drawable.bookmark_a);
        else
            imgBookmark.setImageResource(R.drawable.bookmark_d);
        imgBookmark.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                fav = !fav;
                if (fav) {
                    imgBookmark.setImageResource(R.drawable.bookmark_a);
                    appDAO.AddBookmark(li.getCaseId(), li.getSubCaseId());
                } else {
                    imgBookmark.setImageResource(R.drawable.bookmark_d);
                    appDAO.RemoveBookmark(li.getCaseId(), li.getSubCaseId());
                }
            }
        });
        WebView webview = learnItemDialog.findViewById(R.id.webview);
        webview.setVisibility(View.VISIBLE);
        webview.setLongClickable(false);
        webview.getSettings().setJavaScriptEnabled(true);
        webview.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        // Returning true consumes the long press, so the WebView's default long-press handling
        // does not run.
        webview.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });
        webview.setLongClickable(false);
        webview.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Followed links load inside this same WebView, and returning true stops the
                // system from handling them.
                view.loadUrl(url);
                return true;
            }
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Any load error closes the whole learn dialog rather than showing an error page.
                learnItemDialog.dismiss();
            }
            @Override
            public void onPageFinished(WebView view, String url) {
            }
        });
        // Wraps the item's HTML between the stored header and footer CSS before it is loaded.
        String summary = FndConfig.GetContent(learnHeaderCSS, learnFooterCSS, li.getContent(), 0);
        webview.loadDataWithBaseURL(null, summary, "text/html; charset=utf-8",
                "utf-8", null);
        // Skips showing when the activity is finishing, so no dialog is attached to a window that
        // is going away.
        if (!isFinishing())
            learnItemDialog.show();
    }

    /**
     * Loads the stored note for the case and subcase pair; Close writes the current text back
     * through AddNote even if unchanged, and Cancel discards edits.
     */
    protected void ShowNotesDialog(final int case_id, final int subcase_id) {
        noteDialog = new Dialog(this, R.style.fnd_FullHeightDialog);
        noteDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        noteDialog.setCancelable(true);
        noteDialog.setCanceledOnTouchOutside(true);
        noteDialog.setContentView(R.layout.app_dlg_notes_layout);
        noteDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        final EditText etxtNote = noteDialog.findViewById(R.id.etxtNote);
        etxtNote.setText(appDAO.GetNote(case_id, subcase_id));
        etxtNote.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // The hint is cleared while the field has focus and restored from resources when
                // focus leaves.
                if (hasFocus)
                    etxtNote.setHint("");
                else
                    etxtNote.setHint(getResources().getString(R.string.app_notes_hint));
            }
        });
        Button btnClose = noteDialog.findViewById(R.id.fnd_btnClose);
        btnClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                appDAO.AddNote(case_id, subcase_id, etxtNote.getText().toString());
                if (noteDialog.isShowing())
                    noteDialog.dismiss();
            }
        });
        Button btnCancel = noteDialog.findViewById(R.id.fnd_btnCancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (noteDialog.isShowing())
                    noteDialog.dismiss();
            }
        });
        if (!isFinishing())
            noteDialog.show();
    }

    /**
     * In mode 0 the pager lists the clicked item's own library; any other mode lists items
     * selected by AppConfig.WHERE_LIBRARY_CLAUSE. Either way, only accessible items are kept.
     */
    protected void ShowFullScreenImageDialog(LibraryItem li, int position, int mode) {
        fullScreenDialog = new Dialog(this, R.style.fnd_FullHeightDialog);
        fullScreenDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        fullScreenDialog.setCancelable(true);
        fullScreenDialog.setCanceledOnTouchOutside(true);
        fullScreenDialog.setContentView(R.layout.app_dlg_library_item_layout);
        fullScreenDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        fullScreenDialog.setOnDismissListener(this);
        Window window = fullScreenDialog.getWindow();
        if (window != null) {
            WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
            layoutParams.copyFrom(window.getAttributes());
            DisplayMetrics displaymetrics = getResources().getDisplayMetrics();
            // Height follows the width ratio, capped at a share of the screen height
            if (getResources().getBoolean(R.bool.isTabletDialog)) {
                // Tablet example: a 1600 px wide and 2560 px high screen gives a width of 1200 and
                // a height of 1200 × 1.43 = 1716; that is under the cap of 2560 × 0.7 = 1792, so
                // 1716 is used.
                layoutParams.width = (int) (getResources().getDisplayMetrics().widthPixels * 0.75);
                int dialogNewHeight = (int) (layoutParams.width * 1.43);
                int dialogMaxHeight = (int) (displaymetrics.heightPixels * 0.7);
                // When both values are equal the cap is taken, which gives the same height.
                if (dialogMaxHeight > dialogNewHeight)
                    layoutParams.height = dialogNewHeight;
                else
                    layoutParams.height = dialogMaxHeight;
            } else {
                // Phone example: a 1080 × 2340 px screen gives a width of 972 and a ratio height
                // of 1817 (from 1817.64); the cap is 1872, so 1817 is used.
                layoutParams.width = (int) (getResources().getDisplayMetrics().widthPixels * 0.9);
                int dialogNewHeight = (int) (layoutParams.width * 1.87);
                int dialogMaxHeight = (int) (displaymetrics.heightPixels * 0.8);
                if (dialogMaxHeight > dialogNewHeight)
                    layoutParams.height = dialogNewHeight;
                else
                    layoutParams.height = dialogMaxHeight;
            }
            // Centring applies in both branches, after width and height are chosen.
            layoutParams.gravity = Gravity.CENTER;
            window.setAttributes(layoutParams);
        }
        List<LibraryItem> libItems = (mode == 0) ? GetLibraryItems(appDAO.GetLibraryItems(li.getLibraryId())) : GetLibraryItems(appDAO.GetLibraryItems(AppConfig.WHERE_LIBRARY_CLAUSE));
        ViewPager pager = fullScreenDialog.findViewById(R.id.pager);
        AppLibraryItemPageAdapter adapter = new AppLibraryItemPageAdapter(this, libItems);
        // With no match the pager stays on its first page; if several items match, the last one
        // wins.
        pager.setAdapter(adapter);
        // libItems holds only the accessible items, so the clicked item is looked up there.
        for (int i = 0; i < libItems.size(); i++)
            if (libItems.get(i).getLibraryId() == li.getLibraryId() && libItems.get(i).getItemId() == li.getItemId())
                pager.setCurrentItem(i);
        if (!isFinishing())
            fullScreenDialog.show();
    }

    @Override
    public void onLibraryItemClick(LibraryItem li, int position, int mode) {
        // Same access rule as learn items; a locked library item sends LIBRARY_ID, ITEM_ID and
        // POSITION to the purchase dialog.
        if (!li.getIsFree() && !li.getOffered() && !li.getIsPromotion()) {
            Map<String, String> extras = new HashMap<>();
            extras.put("LIBRARY_ID",String.valueOf(li.getLibraryId()));
            extras.put("ITEM_ID",String.valueOf(li.getItemId()));
            extras.put("POSITION",String.valueOf(position));
            ShowIAPDialog(extras);
        } else {
            ShowFullScreenImageDialog(li, position, mode);
        }
    }

    // Keeps only accessible items and resolves their drawable resource ids
    private List<LibraryItem> GetLibraryItems(List<LibraryItem> libItems) {
        // Each kept item gets its drawable id resolved by name and stored on the same object;
        // getIdentifier gives 0 when no drawable of that name exists.
        List<LibraryItem> items = new ArrayList<>();
        for (LibraryItem li : libItems) {
            if (li.getIsFree() || li.getOffered() || li.getIsPromotion()) {
                li.setImageResourceId(getResources().getIdentifier(li.getImageId(), "drawable", getPackageName()));
                items.add(li);
            }
        }
        return items;
    }

    @Override
    protected void Query(String query) {

    }

    @Override
    public void onCaseStudyClick(CaseStudy cs, int position) {
        // A locked case goes to the purchase dialog with string extras; an open case starts
        // AppCaseActivity with int extras, which that activity reads with getInt.
        if (!cs.getIsFree() && !cs.getOffered() && !cs.getIsPromotion()) {
            Map<String, String> extras = new HashMap<>();
            extras.put("CASE_ID", String.valueOf(cs.getCaseId()));
            extras.put("POSITION", String.valueOf(position));
            ShowIAPDialog(extras);
        } else {
            Intent intent = new Intent(this, AppCaseActivity.class);
            intent.putExtra("CASE_ID",cs.getCaseId());
            intent.putExtra("POSITION",position);
            startActivity(intent);
        }
    }


    @Override
    protected void RestoreFragments() {

    }

    @Override
    public void onLibraryPageCloseClick() {
        // Called from the library page adapter's close control; it dismisses the dialog built by
        // the latest ShowFullScreenImageDialog call.
        fullScreenDialog.dismiss();
    }
}
