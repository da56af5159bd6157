/*
 * Shows one case study. It reads CASE_ID and POSITION from the launching intent, loads the
 * CaseStudy through appDAO, and fills the header. It then builds a two-tab pager whose first page
 * shows the case question and whose second shows the answer. The title shows either the case name
 * or its prompt, depending on the SHOW_DIAGNOSIS preference. Banner-ad setup runs after the extras
 * block, whether or not extras were supplied.
 */
package com.dorvotor.rer.chest.xray.app;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.dorvotor.rer.chest.xray.R;
import com.dorvotor.rer.chest.xray.app.fragments.AppCaseStudyPageFragment;
import com.dorvotor.rer.chest.xray.app.objects.CaseStudy;
import com.dorvotor.rer.chest.xray.fndbas.FndActivity;
import com.dorvotor.rer.chest.xray.fndbas.FndConfig;

import java.util.ArrayList;
import java.util.List;

public class AppCaseActivity extends FndActivity {

    /**
     * Case id from the CASE_ID extra; it is used once, to load cs.
     */
    int caseId;

    /**
     * The clicked list position that AppMainActivity.onCaseStudyClick puts in the POSITION extra.
     */
    int position;

    CaseStudy cs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_case_layout);
        Bundle extras = getIntent().getExtras();
        // Without extras no case is loaded, so the header and pager keep their layout defaults and
        // only the ad setup below runs.
        if (extras != null) {
            position = extras.getInt("POSITION");
            caseId = extras.getInt("CASE_ID");
            cs = appDAO.GetCaseStudy(caseId);
            TextView txtSubTopic = findViewById(R.id.txtSubTopic);
            TextView txtTitle = findViewById(R.id.txtTitle);
            ImageView imgBack = findViewById(R.id.imgBack);
            // The case's own position is zero-padded to two digits before going into the tag
            // string, e.g. 3 becomes "03" and 12 stays "12".
            txtSubTopic.setText(getString(R.string.app_case_tag, String.format("%02d", cs.getPosition())));
            // The preference defaults to false, so the prompt is shown until SHOW_DIAGNOSIS has
            // been stored as true.
            if (GetShowDiagnosis())
                txtTitle.setText(cs.getName());
            else
                txtTitle.setText(cs.getPromt());
            imgBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            final ViewPager viewPager = findViewById(R.id.viewPager);
            // The order of addFragment calls fixes the tab order: index 0 is the question under
            // the clinical title, and index 1 is the answer under the explanation title.
            ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());
            adapter.addFragment(AppCaseStudyPageFragment.newInstance(cs.getQuestion()), getResources().getString(R.string.tab_casestudy_clinical));
            adapter.addFragment(AppCaseStudyPageFragment.newInstance(cs.getAnswer()), getResources().getString(R.string.tab_casestudy_explanation));
            viewPager.setAdapter(adapter);
            TabLayout tabLayout = findViewById(R.id.tabLayout);
            // The tabs take their labels from the adapter's getPageTitle, so the adapter must be
            // set on the pager before this call.
            tabLayout.setupWithViewPager(viewPager);
        }
        adContainerView = findViewById(R.id.ad_view_container);
        imgBottomBar = findViewById(R.id.imgBottomBar);
        LoadBannerAd(1.0f);
    }

    /**
     * Returns false when the key has never been written to FndConfig.SHARED_PREFERENCE.
     */
    private boolean GetShowDiagnosis() {
        SharedPreferences settings = getSharedPreferences(FndConfig.SHARED_PREFERENCE, MODE_PRIVATE);
        return settings.getBoolean("SHOW_DIAGNOSIS",false);
    }

    @Override
    protected boolean InterstitialAdEnabled() {
        return true;
    }

    /**
     * The two lists are parallel, and addFragment keeps them the same length, so index i in both
     * describes one page; with BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT only the visible page reaches
     * the resumed state.
     */
    public static class ViewPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> fragmentList = new ArrayList<>();
        private final List<String> fragmentTitleList = new ArrayList<>();

        public ViewPagerAdapter(FragmentManager fm) {
            super(fm, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        }

        @Override
        public Fragment getItem(int position) {
            // Every fragment is created up front and held here; a position at or beyond getCount
            // throws IndexOutOfBoundsException.
            return fragmentList.get(position);
        }

        @Override
        public int getCount() {
            return fragmentList.size();
        }

        public void addFragment(Fragment fragment, String title) {
            fragmentList.add(fragment);
            fragmentTitleList.add(title);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return fragmentTitleList.get(position);
        }
    }
}
