/*
 * Fills a tab strip and a swipeable pager with two image pages, one per film view, each an
 * AppImageFragment built from the view key "AP" or "LATERAL". The pager adapter is the one nested
 * in AppCaseActivity. The tab strip is tied to the pager, so tapping a tab and swiping stay in
 * step.
 */
package com.dorvotor.rer.chest.xray.app.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.dorvotor.rer.chest.xray.R;
import com.dorvotor.rer.chest.xray.app.AppCaseActivity;
import com.dorvotor.rer.chest.xray.fndbas.FndBaseFragment;

/**
 * Explore tab: the AP and the lateral chest film, one AppImageFragment tab each.
 */
public class AppExploreFragment extends FndBaseFragment {

    public static AppExploreFragment newInstance() {
        return new AppExploreFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_app_explore_layout, container, false);

        ViewPager viewPager = view.findViewById(R.id.viewPager);
        // Uses the child fragment manager because the image pages are nested in this fragment and
        // must follow its lifecycle rather than the activity's.
        AppCaseActivity.ViewPagerAdapter adapter = new AppCaseActivity.ViewPagerAdapter(getChildFragmentManager());
        adapter.addFragment(AppImageFragment.newInstance("AP"), getString(R.string.tab_postero));
        adapter.addFragment(AppImageFragment.newInstance("LATERAL"), getString(R.string.tab_lateral));
        viewPager.setAdapter(adapter);
        TabLayout tabLayout = view.findViewById(R.id.tabLayout);
        tabLayout.setupWithViewPager(viewPager);
        return view;
    }
}
