/*
 * Hosts a bottom chip navigation bar and swaps the child fragment in frame_layout each time a tab
 * is chosen. onCreateView registers this fragment as the bar's listener and marks the explore tab
 * as selected. It also hands the ad container and bottom bar views to the hosting FndActivity and
 * asks that activity to load a banner. Each selection creates a new instance of the tab's fragment
 * and replaces the current one, so a tab keeps no state once the user leaves it.
 */
package com.dorvotor.rer.chest.xray.app.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.ismaeldivita.chipnavigation.ChipNavigationBar;
import com.dorvotor.rer.chest.xray.R;
import com.dorvotor.rer.chest.xray.fndbas.FndActivity;
import com.dorvotor.rer.chest.xray.fndbas.FndBaseFragment;

public class AppHomeFragment extends FndBaseFragment implements ChipNavigationBar.OnItemSelectedListener{
    ChipNavigationBar navigator;

    public static AppHomeFragment newInstance() {
        return new AppHomeFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view =  inflater.inflate(R.layout.fragment_app_home_layout, container, false);

        //Set up navigation
        navigator = view.findViewById(R.id.chip_navigator);
        navigator.setOnItemSelectedListener(this);

        navigator.setItemSelected(R.id.menu_explore, true);
        // The ad views are handed over only when the host is an FndActivity; any other host gets
        // no banner.
        if(getContext() instanceof FndActivity)
        {
            ((FndActivity) getContext()).adContainerView = view.findViewById(R.id.ad_view_container);
            ((FndActivity) getContext()).imgBottomBar = view.findViewById(R.id.imgBottomBar);
            ((FndActivity) getContext()).LoadBannerAd(1f);
        }
        return view;
    }

    /**
     * Posting through mHandler makes the transaction run after the current call returns, rather
     * than inside the selection callback.
     */
    private void LoadFragment(Fragment fragment) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                FragmentManager fragmentManager = getChildFragmentManager();
                FragmentTransaction transaction = fragmentManager.beginTransaction();

                transaction.setCustomAnimations(android.R.anim.fade_in,
                        android.R.anim.fade_out);

                transaction.replace(R.id.frame_layout, fragment);

                // Committing after the state has been saved would throw IllegalStateException, so
                // the switch is dropped in that case.
                if (!fragmentManager.isStateSaved()) {
                    transaction.commit();
                }
            }
        });
    }

    @Override
    public void onItemSelected(int id) {

        Fragment fragment = null;
        // An id that matches none of the four tabs leaves fragment null, and nothing is loaded.
        switch (id) {
            case R.id.menu_explore:
                fragment = AppExploreFragment.newInstance();
                LoadFragment(fragment);
                break;
            case R.id.menu_cases:
                fragment = AppCasesFragment.newInstance();
                LoadFragment(fragment);
                break;
            case R.id.menu_library:
                fragment = AppLibraryFragment.newInstance();
                LoadFragment(fragment);
                break;
            case R.id.menu_learn:
                fragment = AppLearnFragment.newInstance();
                LoadFragment(fragment);
                break;
        }

    }
}
