/*
 * Hosts the learning screen: a tabbed pager with one list page per case from appDAO, plus a search
 * box that swaps the pager for a single result list once two or more characters are typed.
 * onCreateView builds the pages, tabs and listeners. Each text change runs AnimateSearch, which
 * plays the search or back GIF on the icon, and then Query, which stores the text in AppConfig and
 * rebuilds the result list. The icon also clears the box, which sends the same text-change path
 * back to the tabs.
 */
package com.dorvotor.rer.chest.xray.app.fragments;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.dorvotor.rer.chest.xray.R;
import com.dorvotor.rer.chest.xray.app.AppConfig;
import com.dorvotor.rer.chest.xray.app.adapters.AppLearnItemAdapter;
import com.dorvotor.rer.chest.xray.app.AppCaseActivity;
import com.dorvotor.rer.chest.xray.app.objects.Case;
import com.dorvotor.rer.chest.xray.app.objects.LearnItem;
import com.dorvotor.rer.chest.xray.fndbas.FndBaseFragment;

import java.util.ArrayList;
import java.util.List;

import pl.droidsonroids.gif.AnimationListener;
import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

public class AppLearnFragment extends FndBaseFragment {
    private TabLayout tabLayout;
    EditText txtSearch;
    AppLearnItemAdapter adapter_search;
    AppCaseActivity.ViewPagerAdapter adapter;
    List<LearnItem> lst;
    ArrayList<LearnItem> lstWithAdz;
    /**
     * True at start and after the back animation, false after the search animation, so the search
     * animation plays once per change from empty to non-empty text.
     */
    boolean reseted = true;
    RecyclerView subcaseRv;
    LinearLayout layoutSearch, layoutAdapter, layoutSearchAdapter;
    private GifImageView gifImageView;
    private GifDrawable gifDrawable;
    private ViewPager viewPager;

    public static AppLearnFragment newInstance() {
        return new AppLearnFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_app_learn_layout, container, false);

        viewPager = view.findViewById(R.id.viewPager);
        subcaseRv = view.findViewById(R.id.baseItemRv);

        adapter = new AppCaseActivity.ViewPagerAdapter(getChildFragmentManager());

        layoutSearch = view.findViewById(R.id.layoutSearch);
        layoutAdapter = view.findViewById(R.id.layoutAdapter);
        layoutSearchAdapter = view.findViewById(R.id.layoutSearchAdapter);
        // isTablet comes from the base fragment; on tablets the search bar is hidden and only the
        // case tabs are usable.
        if (!isTablet) {
            layoutSearch.setVisibility(View.VISIBLE);
        } else {
            layoutSearch.setVisibility(View.GONE);
        }

        List<Case> cases = appDAO.GetCases();
        // Each case becomes one AppLearnLstFragment page titled by the case name. The pages are
        // added before setAdapter, and setupWithViewPager runs after it, so the tabs are built
        // from these pages.
        for(Case c : cases) {
            adapter.addFragment(AppLearnLstFragment.newInstance(c.getCaseId()), c.getCaseName());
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
        // the user types.
        gifDrawable = (GifDrawable)gifImageView.getDrawable();
        gifDrawable.stop();

        gifImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Setting empty text fires onTextChanged, which shows the tabs again and plays the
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
                // The hint is hidden while the box has focus and restored when it loses focus;
                // onTextChanged also restores it when the text becomes empty.
                if (hasFocus)
                    txtSearch.setHint("");
                else
                    txtSearch.setHint(getResources().getString(R.string.app_learn_search));
            }
        });

        txtSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            // Example: typing "p" plays the search animation and keeps the tabs; typing "pn" then
            // shows the search list; deleting back to "" plays the back animation.
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                AnimateSearch(s.length() > 0);

                if (txtSearch.getText().toString().length() == 0)
                    txtSearch.setHint(getResources().getString(R.string.app_learn_search));
                Query(txtSearch.getText().toString());
            }

            public void afterTextChanged(Editable s) {
            }
        });

        return view;
    }

    /**
     * Each branch loads a fresh GIF set to play once. Calls made while an animation is still
     * running do nothing, so clearing quickly during the search animation plays no back animation
     * and leaves reseted false.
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
        // The text is written to the static AppConfig field on every call, before the length
        // check, so even empty or one-character text replaces the previous value.
        AppConfig.WHERE_LEARN_CLAUSE = query;
        // Fewer than two characters shows the case tabs; two or more hides them and shows the
        // matches from appDAO.GetAllSubCases.
        if (query.length() < 2) {
            layoutAdapter.setVisibility(LinearLayout.VISIBLE);
            layoutSearchAdapter.setVisibility(LinearLayout.GONE);
        } else {
            layoutAdapter.setVisibility(LinearLayout.GONE);
            layoutSearchAdapter.setVisibility(LinearLayout.VISIBLE);

            lst = GetSubCases(query);

            lstWithAdz = new ArrayList<LearnItem>();
            for (int i = 0; i < lst.size(); i++) {
                lstWithAdz.add(lst.get(i));
            }

            // -1 is the same id that AppLearnLstFragment uses for search lists. A new adapter and
            // layout manager replace the old ones on every keystroke that leaves two or more
            // characters.
            adapter_search = new AppLearnItemAdapter(getActivity(), lstWithAdz, -1);
            subcaseRv.setLayoutManager(new LinearLayoutManager(getActivity()));
            subcaseRv.setAdapter(adapter_search);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Resolves both the item's image name and the name that appDAO.getCaseSmallRImageRounded
     * returns for its case into drawable ids. getIdentifier gives 0 when a name has no drawable.
     */
    private List<LearnItem>  GetSubCases(String whereClause){
        List<LearnItem> lst = appDAO.GetAllSubCases(whereClause);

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
