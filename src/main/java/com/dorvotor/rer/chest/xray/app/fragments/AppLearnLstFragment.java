/*
 * Shows one list of learn items, chosen by the factory that built it: a case's sub-cases, the
 * matches for a search clause, or the bookmarked items. onCreate reads the CASE_ID argument and
 * fetches and resolves the items through appDAO. onCreateView binds them to an AppLearnItemAdapter
 * that gets the same id. Only the bookmark list shows the favourites header and asks the hosting
 * activity for a banner ad.
 */
package com.dorvotor.rer.chest.xray.app.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dorvotor.rer.chest.xray.R;
import com.dorvotor.rer.chest.xray.app.adapters.AppLearnItemAdapter;
import com.dorvotor.rer.chest.xray.app.objects.LearnItem;
import com.dorvotor.rer.chest.xray.fndbas.FndActivity;
import com.dorvotor.rer.chest.xray.fndbas.FndBaseFragment;

import java.util.ArrayList;
import java.util.List;

public class AppLearnLstFragment extends FndBaseFragment {
    /**
     * Holds a real case id, -1 for a search list or -2 for the bookmark list; the value is also
     * passed to the adapter.
     */
    int caseId;
    String whereClause;
    List<LearnItem> lst;
    ArrayList<LearnItem> lstWithAdz;
    AppLearnItemAdapter adapter;
    RecyclerView subcaseRv;
    LinearLayout layoutFav;
    Boolean fav = false;

    /**
     * The id is stored as given, so a case id of -1 or -2 would be read as the search or bookmark
     * mode.
     */
    public static AppLearnLstFragment newInstance(int caseId) {
        AppLearnLstFragment fragment = new AppLearnLstFragment();
        Bundle args = new Bundle();
        args.putInt("CASE_ID", caseId);
        fragment.setArguments(args);
        return fragment;
    }

    public static AppLearnLstFragment newInstance(String whereClause) {
        AppLearnLstFragment fragment = new AppLearnLstFragment();
        Bundle args = new Bundle();
        args.putInt("CASE_ID", -1);
        args.putString("WHERE_CLAUSE", whereClause);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Bookmark list: CASE_ID -2 is the value onCreate checks to set fav.
     */
    public static AppLearnLstFragment newInstance() {
        AppLearnLstFragment fragment = new AppLearnLstFragment();
        Bundle args = new Bundle();
        args.putBoolean("FAV", true);
        args.putInt("CASE_ID", -2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            caseId = getArguments().getInt("CASE_ID");
            // Example: newInstance("pneum") stores -1 and the clause, so the second branch fetches
            // GetAllSubCases("pneum"); any other id falls through to GetSubCases(caseId).
            if (caseId == -2) {
                fav = true;
                lst = GetSubCases(appDAO.GetBookMarkCases());
            }
            else if (caseId == -1) {
                whereClause = getArguments().getString("WHERE_CLAUSE");
                lst = GetSubCases(appDAO.GetAllSubCases(whereClause));
            } else
                lst = GetSubCases(appDAO.GetSubCases(caseId));
        }

        // lstWithAdz holds the same LearnItem objects as lst and is the list handed to the
        // adapter.
        lstWithAdz = new ArrayList<LearnItem>();
        for (int i = 0; i < lst.size(); i++) {
            lstWithAdz.add(lst.get(i));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_app_subcase_lst_layout, container, false);

        subcaseRv = view.findViewById(R.id.baseItemRv);

        layoutFav = view.findViewById(R.id.layoutFav);
        if (fav)
            layoutFav.setVisibility(View.VISIBLE);
        else
            layoutFav.setVisibility(View.GONE);


        adapter = new AppLearnItemAdapter(getActivity(), lstWithAdz, caseId);
        subcaseRv.setLayoutManager(new LinearLayoutManager(getActivity()));
        subcaseRv.setAdapter(adapter);

        // Only the bookmark list loads a banner, and only when the context is an FndActivity. With
        // any other host, no banner is requested.
        if (fav) {
            if (getContext() instanceof FndActivity) {
                // hand the banner container of this layout to the activity and load the ad
                FrameLayout adContainerView = view.findViewById(R.id.ad_view_container);

                ImageView bottomBar = view.findViewById(R.id.imgBottomBar);

                ((FndActivity)getContext()).adContainerView = adContainerView;
                ((FndActivity)getContext()).imgBottomBar = bottomBar;
                ((FndActivity)getContext()).LoadBannerAd(0.6f);
            }
        }

        return view;
    }

    /**
     * Changes each fetched item in place, setting its image and case-image drawable ids with
     * getIdentifier (0 when a name has no drawable), and returns the items in a new list in the
     * same order.
     */
    private List<LearnItem>  GetSubCases(List<LearnItem> lst){
        List<LearnItem> items = new ArrayList<>();

        for (LearnItem item :lst) {
            item.setImageResourceId(getResources().getIdentifier(item.getImageId(), "drawable",  getActivity().getPackageName()));
            item.setCaseImageResourceId(getResources().getIdentifier(appDAO.getCaseSmallRImageRounded(item.getCaseId()), "drawable",
                    getActivity().getPackageName()));
            items.add(item);
        }

        return items;
    }
}
