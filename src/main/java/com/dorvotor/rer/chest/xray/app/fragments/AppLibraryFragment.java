/*
 * Hosts the library screen: a tabbed pager with one AppLibraryLstFragment page per library from
 * appDAO, plus a search box that replaces the pager with a grid of matching library items once two
 * or more characters are typed. Text changes run AnimateSearch to play the search or back GIF on
 * the icon, then Query, which stores the text in AppConfig and rebuilds the grid. Tapping the icon
 * clears the box, which returns to the tabs through the same path. The grid's column count follows
 * the screen width.
 */
package com.dorvotor.rer.chest.xray.app.fragments;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.dorvotor.rer.chest.xray.R;
import com.dorvotor.rer.chest.xray.app.AppConfig;
import com.dorvotor.rer.chest.xray.app.adapters.AppLibraryItemCardAdapter;
import com.dorvotor.rer.chest.xray.app.AppCaseActivity;
import com.dorvotor.rer.chest.xray.app.objects.Library;
import com.dorvotor.rer.chest.xray.app.objects.LibraryItem;
import com.dorvotor.rer.chest.xray.fndbas.FndBaseFragment;

import java.util.ArrayList;
import java.util.List;

import pl.droidsonroids.gif.AnimationListener;
import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

public class AppLibraryFragment extends FndBaseFragment {
    private TabLayout tabLayout;
    EditText txtSearch;
    AppLibraryItemCardAdapter adapter_search;
    AppCaseActivity.ViewPagerAdapter adapter;
    List<LibraryItem> lst;
    ArrayList<LibraryItem> lstWithAdz;
    /**
     * True at start and after the back animation, false after the search animation, so the search
     * animation plays only on the first character typed into an empty box.
     */
    boolean reseted = true;
    RecyclerView subcaseRv;
    LinearLayout layoutSearch, layoutAdapter, layoutSearchAdapter;
    private GifImageView gifImageView;
    private GifDrawable gifDrawable;
    private ViewPager viewPager;
    public static AppLibraryFragment newInstance() {
        return new AppLibraryFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_app_library_layout, container, false);

        viewPager = view.findViewById(R.id.viewPager);
        subcaseRv = view.findViewById(R.id.baseItemRv);

        adapter = new AppCaseActivity.ViewPagerAdapter(getChildFragmentManager());

        layoutSearch = view.findViewById(R.id.layoutSearch);
        layoutAdapter = view.findViewById(R.id.layoutAdapter);
        layoutSearchAdapter = view.findViewById(R.id.layoutSearchAdapter);

        // On tablets the search bar is hidden, leaving only the library tabs.
        if (!isTablet) {
            layoutSearch.setVisibility(View.VISIBLE);
        } else {
            layoutSearch.setVisibility(View.GONE);
        }

        List<Library> libraries = appDAO.GetLibraries();

        // Pages are added before setAdapter, and setupWithViewPager runs after it, so the tabs are
        // built from these pages and titled by library name.
        for(Library library : libraries) {
            adapter.addFragment(AppLibraryLstFragment.newInstance(library.getLibraryId()), library.getName());
        }

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        viewPager.setAdapter(adapter);
        tabLayout = view.findViewById(R.id.tablayout);
        tabLayout.setupWithViewPager(viewPager);

        txtSearch = view.findViewById(R.id.txtSearch);

        gifImageView = view.findViewById(R.id.gifImageView);
        // The cast needs the layout's image to be a GIF; stopping it keeps the icon still until
        // text is entered.
        gifDrawable = (GifDrawable)gifImageView.getDrawable();
        gifDrawable.stop();

        gifImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Setting empty text fires onTextChanged, which hides the results and plays the
                // back animation.
                if (txtSearch.getText().length() > 0) {
                    txtSearch.setText("");
                }
            }
        });

        gifDrawable.addAnimationListener(new AnimationListener() {
            @Override
            public void onAnimationCompleted(int i) {
                // keep the last frame visible once the animation ends
                gifDrawable.seekToFrame(gifDrawable.getNumberOfFrames() - 1);
            }
        });

        txtSearch.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // The hint is hidden while the box has focus and restored when it loses focus or
                // when the text becomes empty.
                if (hasFocus)
                    txtSearch.setHint("");
                else
                    txtSearch.setHint(getResources().getString(R.string.app_library_search));
            }
        });

        txtSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            // Runs on every edit, including the clear from the icon tap. It picks the animation
            // from the new length, restores the hint if the box is empty, then applies the query.
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                AnimateSearch(s.length() > 0);

                if (txtSearch.getText().toString().length() == 0)
                    txtSearch.setHint(getResources().getString(R.string.app_library_search));
                Query(txtSearch.getText().toString());
            }

            public void afterTextChanged(Editable s) {
            }
        });

        return view;
    }

    /**
     * Each branch loads a fresh GIF drawable set to play once. Calls made while one is running do
     * nothing, so the icon can fall behind the text when it is typed or cleared quickly.
     */
    private void AnimateSearch(boolean animate) {
        if (reseted && animate && !gifDrawable.isRunning()) {
            gifImageView.setImageResource(R.drawable.search_gif);
            gifDrawable = (GifDrawable) gifImageView.getDrawable();
            gifDrawable.setLoopCount(1);
            gifDrawable.start();
            reseted = false;
        } else if (!(animate) && !gifDrawable.isRunning()) {
            gifImageView.setImageResource(R.drawable.back_gif);
            gifDrawable = (GifDrawable) gifImageView.getDrawable();
            gifDrawable.setLoopCount(1);
            gifDrawable.start();
            reseted = true;
        }
    }

    public void Query(String query) {
        // Stored on every call, before the length check, so short text also replaces the previous
        // value.
        AppConfig.WHERE_LIBRARY_CLAUSE = query;
        // Example: "c" keeps the tabs visible; "ca" hides them and shows the items from
        // appDAO.GetLibraryItems("ca").
        if (query.length() < 2) {
            layoutAdapter.setVisibility(LinearLayout.VISIBLE);
            layoutSearchAdapter.setVisibility(LinearLayout.GONE);
        } else {
            layoutAdapter.setVisibility(LinearLayout.GONE);
            layoutSearchAdapter.setVisibility(LinearLayout.VISIBLE);

            lst = GetLibraryItems(query);

            lstWithAdz = new ArrayList<LibraryItem>();
            for (int i = 0; i < lst.size(); i++) {
                lstWithAdz.add(lst.get(i));
            }

            // grid column count by screen width in dp
            DisplayMetrics displayMetrics = getContext().getResources().getDisplayMetrics();
            // Example: 1080 px at density 3 is 360 dp, which gives 2 columns; 1600 px at density 2
            // is 800 dp, which gives 4; 1000 dp or more gives 5.
            float screenWidthDp = displayMetrics.widthPixels / displayMetrics.density;
            int columnCount = 2;
            if (screenWidthDp >= 1000) columnCount = 5;
            else if (screenWidthDp >= 800) columnCount = 4;
            else if (screenWidthDp >= 600) columnCount = 3;
            else columnCount = 2;

            // A new adapter and grid layout manager replace the old ones on each keystroke that
            // leaves two or more characters.
            adapter_search = new AppLibraryItemCardAdapter(getActivity(), lstWithAdz, 1);
            subcaseRv.setLayoutManager(new GridLayoutManager(getContext(), columnCount));
            subcaseRv.setAdapter(adapter_search);
            adapter_search.notifyDataSetChanged();

        }
    }

    /**
     * Resolves each item's image name to a drawable id in place (0 when no drawable has that name)
     * and returns the items in the order appDAO gave them.
     */
    private List<LibraryItem>  GetLibraryItems(String libraryClause){
        List<LibraryItem> lst = appDAO.GetLibraryItems(libraryClause);
        List<LibraryItem> items = new ArrayList<>();
        for (LibraryItem item :lst) {
            item.setImageResourceId(getResources().getIdentifier(item.getImageId(), "drawable",  getActivity().getPackageName()));
            items.add(item);
        }

        return items;
    }
}
