/*
 * Shows a grid of library item cards loaded through appDAO, either for one library id or for a
 * query clause; a LIBRARY_ID argument of -1 selects the clause mode. onCreate loads the rows,
 * resolves each item's drawable name to a resource id and copies them into lstWithAdz.
 * onCreateView hands that list to a new AppLibraryItemCardAdapter inside a GridLayoutManager whose
 * column count follows the screen width in dp. In clause mode onResume calls Query, which reloads
 * with AppConfig.WHERE_LIBRARY_CLAUSE and swaps in a fresh adapter and layout manager with its own
 * breakpoints.
 */
package com.dorvotor.rer.chest.xray.app.fragments;

import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dorvotor.rer.chest.xray.R;
import com.dorvotor.rer.chest.xray.app.AppConfig;
import com.dorvotor.rer.chest.xray.app.adapters.AppLibraryItemCardAdapter;
import com.dorvotor.rer.chest.xray.app.objects.LibraryItem;
import com.dorvotor.rer.chest.xray.fndbas.FndBaseFragment;

import java.util.ArrayList;
import java.util.List;

public class AppLibraryLstFragment extends FndBaseFragment {
    RecyclerView subcaseRv;

    AppLibraryItemCardAdapter libraryItemCardAdapter;

    /**
     * A negative value means clause mode: newInstance(String) stores -1, and a negative id passed
     * to newInstance(int) would also take that path.
     */
    int libraryId;
    /**
     * The list given to the adapter, a separate ArrayList holding the same item objects as lst,
     * rebuilt on every load.
     */
    ArrayList<LibraryItem> lstWithAdz;
    List<LibraryItem> lst;

    String whereClause;

    public static AppLibraryLstFragment newInstance(int libraryId) {
        AppLibraryLstFragment fragment = new AppLibraryLstFragment();
        Bundle args = new Bundle();
        args.putInt("LIBRARY_ID", libraryId);
        fragment.setArguments(args);
        return fragment;
    }

    public static AppLibraryLstFragment newInstance(String whereClause) {
        AppLibraryLstFragment fragment = new AppLibraryLstFragment();
        Bundle args = new Bundle();
        args.putInt("LIBRARY_ID", -1);
        // Read back in onCreate only when LIBRARY_ID is negative.
        args.putString("WHERE_CLAUSE", whereClause);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments this block is skipped, and lst and lstWithAdz both stay null.
        if (getArguments() != null) {
            libraryId = getArguments().getInt("LIBRARY_ID");
            if (libraryId < 0) {
                whereClause = getArguments().getString("WHERE_CLAUSE");
                lst = GetLibraryItems(appDAO.GetLibraryItems(whereClause));
            } else {
                lst = GetLibraryItems(appDAO.GetLibraryItems(libraryId));
            }
            lstWithAdz = new ArrayList<LibraryItem>();
            for (int i = 0; i < lst.size(); i++) {
                lstWithAdz.add(lst.get(i));
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_app_library_lst_layout, container, false);
        subcaseRv = view.findViewById(R.id.baseItemRv);

        DisplayMetrics displayMetrics = getContext().getResources().getDisplayMetrics();
        // Width in dp is pixels divided by density: 1080 px at density 2.625 gives about 411 dp,
        // which is below every breakpoint and keeps 2 columns.
        float screenWidthDp = displayMetrics.widthPixels / displayMetrics.density;

        Log.e("RRRRRRRRRRRRRRRR", String.valueOf(screenWidthDp));
        // Define breakpoints and corresponding column counts
        int columnCount = 2; // Default column count for smaller screens

        // Checked from widest down so the first match wins: 850 dp fails 1000, passes 800 and gets
        // 4 columns.
        if (screenWidthDp >= 1000) {
            columnCount = 5;
        } else if (screenWidthDp >= 800) {
            columnCount = 4;
        } else if (screenWidthDp >= 600) {
            columnCount = 3;
        }

        // The last argument is 0 here and 1 in Query, the one difference between the two adapters
        // built by this class.
        libraryItemCardAdapter = new AppLibraryItemCardAdapter(getActivity(), lstWithAdz, 0);


        subcaseRv.setLayoutManager(new GridLayoutManager(getContext(), columnCount));
        subcaseRv.setAdapter(libraryItemCardAdapter);
        libraryItemCardAdapter.notifyDataSetChanged();


        return view;
    }

    /**
     * Reloads by clause and replaces the adapter and layout manager rather than updating the old
     * adapter. It dereferences getContext() and subcaseRv, so it works only while attached and
     * after onCreateView. Breakpoints differ from onCreateView: the default is 1 column, and 900
     * dp gives 3 here but 4 there.
     */
    public void Query(String whereClause) {
        lst = GetLibraryItems(appDAO.GetLibraryItems(whereClause));
        lstWithAdz = new ArrayList<LibraryItem>();
        for (int i = 0; i < lst.size(); i++) {
            lstWithAdz.add(lst.get(i));
        }

        // Calculate the screen width in dp
        DisplayMetrics displayMetrics = getContext().getResources().getDisplayMetrics();
        float screenWidthDp = displayMetrics.widthPixels / displayMetrics.density;

        // Define breakpoints and corresponding column counts
        int columnCount = 1; // Default column count for smaller screens

        if (screenWidthDp >= 1350) {
            columnCount = 5;
        } else if (screenWidthDp >= 1080) {
            columnCount = 4;
        } else if (screenWidthDp >= 810) {
            columnCount = 3;
        } else if (screenWidthDp >= 540) {
            columnCount = 2;
        }

        libraryItemCardAdapter = new AppLibraryItemCardAdapter(getActivity(), lstWithAdz, 1);


        subcaseRv.setLayoutManager(new GridLayoutManager(getContext(), columnCount));
        subcaseRv.setAdapter(libraryItemCardAdapter);
        libraryItemCardAdapter.notifyDataSetChanged();
    }

    /**
     * Sets each item's imageResourceId in place by looking up its imageId as a drawable name in
     * this app's package; getIdentifier returns 0 when no such drawable exists. The returned list
     * is new but holds the same objects as the input.
     */
    private List<LibraryItem> GetLibraryItems(List<LibraryItem> lst) {
        List<LibraryItem> resLst = new ArrayList<LibraryItem>();
        for (LibraryItem libraryItem : lst) {
            libraryItem.setImageResourceId(this.getResources().getIdentifier(libraryItem.getImageId(), "drawable", getActivity().getPackageName()));
            resLst.add(libraryItem);
        }
        return resLst;
    }

    @Override
    public void onResume() {
        super.onResume();
        // onResume runs after onCreateView, so Query finds subcaseRv set. It uses
        // AppConfig.WHERE_LIBRARY_CLAUSE, not the whereClause saved in onCreate.
        if (libraryId < 0) {
            Query(AppConfig.WHERE_LIBRARY_CLAUSE);
        }
    }
}
