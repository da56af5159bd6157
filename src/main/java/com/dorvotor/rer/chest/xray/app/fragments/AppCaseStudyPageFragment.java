/*
 * Shows one case study's HTML in a WebView. newInstance stores the text in the fragment arguments
 * and onCreate reads it back. onCreateView then wraps the text with the CASE_HEADER and
 * CASE_FOOTER style sheets fetched through appDAO and loads the result into the page.
 */
package com.dorvotor.rer.chest.xray.app.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dorvotor.rer.chest.xray.R;
import com.dorvotor.rer.chest.xray.fndbas.FndBaseFragment;
import com.dorvotor.rer.chest.xray.fndbas.FndConfig;

public class AppCaseStudyPageFragment extends FndBaseFragment {
    private static final String ARG_CONTENT = "content";

    private String content;

    /**
     * Keeping the text in the arguments Bundle lets Android rebuild the fragment with the same
     * content after the fragment is recreated.
     */
    public static AppCaseStudyPageFragment newInstance(String content) {
        AppCaseStudyPageFragment fragment = new AppCaseStudyPageFragment();
        Bundle args = new Bundle();
        args.putString(ARG_CONTENT, content);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, content stays null and is passed on as null to GetTranslatedContent.
        if (getArguments() != null) {
            content = getArguments().getString(ARG_CONTENT);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View view =  inflater.inflate(R.layout.fragment_app_case_study_page_layout, container, false);
        WebView webView= view.findViewById(R.id.webview);

        webView.setVisibility(View.VISIBLE);
        // Long clicks are disabled here and again further down, and the listener also consumes
        // them, so a long press starts no text selection.
        webView.setLongClickable(false);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        //Consume long clicks so no text selection is started
        webView.setOnLongClickListener(new View.OnLongClickListener()
        {
            @Override
            public boolean onLongClick(View v)
            {
                return true;
            }
        });
        webView.setLongClickable(false);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
            }
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            }
        });
        // With a null base URL, relative paths in the content have no page to resolve against.
        webView.loadDataWithBaseURL(null, FndConfig.GetTranslatedContent(appDAO.GetStyleSheet("CASE_HEADER"), appDAO.GetStyleSheet("CASE_FOOTER"), content, 0), "text/html; charset=utf-8", "utf-8", null);
        return view;
    }
}
