/*
 * Lists case studies in a RecyclerView and filters them as the user types. The full list from
 * appDAO is copied into lstWithAdz, which the adapter displays. On each text change, Query stores
 * the text in the shared AppConfig.WHERE_CASES_CLAUSE and either searches with the show-diagnosis
 * preference or reloads every case; it then hands the new list to the adapter. A popup menu
 * toggles that preference. A GIF icon plays a search animation when text appears and a back
 * animation when the field empties, and tapping the icon clears the text.
 */
package com.dorvotor.rer.chest.xray.app.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dorvotor.rer.chest.xray.R;
import com.dorvotor.rer.chest.xray.app.AppConfig;
import com.dorvotor.rer.chest.xray.app.adapters.AppCaseStudyAdapter;
import com.dorvotor.rer.chest.xray.app.objects.CaseStudy;
import com.dorvotor.rer.chest.xray.fndbas.FndBaseFragment;
import com.dorvotor.rer.chest.xray.fndbas.FndConfig;

import java.util.ArrayList;
import java.util.List;

import pl.droidsonroids.gif.AnimationListener;
import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

/**
 * This Fragment sets up Case Study Fragment that will be used to list Cases
 */
public class AppCasesFragment extends FndBaseFragment {
    RecyclerView subcaseRv;
    LinearLayout layoutSearch;
    LinearLayout layoutAdapter;

    int image_id;
    /**
     * Query replaces this list with a new one on each call, so the adapter is handed a fresh list
     * through UpdateDataset rather than seeing in-place changes.
     */
    ArrayList<CaseStudy> lstWithAdz;
    List<CaseStudy> caseStudyLst;
    AppCaseStudyAdapter adapter;
    EditText txtSearch;
    ImageView imgSetting;
    private GifImageView gifImageView;
    private GifDrawable gifDrawable;
    private AnimationListener holdLastFrame;
    /**
     * True while the back (idle) state is showing, which lets the search animation play;
     * AnimateSearch clears it once the search animation starts.
     */
    boolean reseted=true;


    public static AppCasesFragment newInstance() {
        return new AppCasesFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view =  inflater.inflate(R.layout.fragment_app_cases_layout, container, false);
        layoutSearch = view.findViewById(R.id.layoutSearch);
        layoutAdapter = view.findViewById(R.id.layoutAdapter);
        // isTablet comes from the base fragment; tablets hide the search bar but still run the
        // code below that wires txtSearch.
        if(!isTablet)
        {
            layoutSearch.setVisibility(View.VISIBLE);
        }
        else
        {
            layoutSearch.setVisibility(View.GONE);
        }
        caseStudyLst = appDAO.GetCaseStudies();
        lstWithAdz = new ArrayList<CaseStudy>();
        // Copies each case into a new ArrayList, so the adapter never holds the list returned by
        // appDAO.
        for(int i=0;i<caseStudyLst.size();i++)
        {
            lstWithAdz.add(caseStudyLst.get(i));
        }
        subcaseRv = view.findViewById(R.id.baseItemRv);
        // Looks up a drawable named "image" at runtime; getIdentifier returns 0 when no such
        // resource exists.
        image_id = getResources().getIdentifier("image",
                "drawable", getActivity().getPackageName());
        adapter = new AppCaseStudyAdapter(getActivity(), image_id, lstWithAdz);

        subcaseRv.setLayoutManager(new LinearLayoutManager(getActivity()));
        subcaseRv.setAdapter(adapter);

        imgSetting = view.findViewById(R.id.imgSetting);
        imgSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PopupMenu popup = new PopupMenu(getActivity(), imgSetting);
                MenuInflater inflater = popup.getMenuInflater();
                inflater.inflate(R.menu.app_case_popup_menu, popup.getMenu());

                MenuItem showHideDiagnosis = popup.getMenu().findItem(R.id.menu_showDiagnosis);
                // The title names the action a tap performs: "hide" while diagnoses are shown,
                // "show" while they are hidden.
                showHideDiagnosis.setTitle( (GetShowDiagnosis() ? getResources().getString( R.string.app_hide_diagnosis) : getResources().getString( R.string.app_show_diagnosis)));

                //registering popup with OnMenuItemClickListener
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    public boolean onMenuItemClick(MenuItem item) {

                        switch (item.getItemId()) {

                            case R.id.menu_showDiagnosis:
                                SetShowDiagnosis(!GetShowDiagnosis());
                                // The search is re-run only when text is stored, because the
                                // unfiltered list takes no diagnosis flag. With one character
                                // stored, Query still reloads the full list. In every case the
                                // rows are redrawn.
                                if(AppConfig.WHERE_CASES_CLAUSE.length()>0)
                                {
                                    Query(txtSearch.getText().toString());
                                }
                                adapter.notifyDataSetChanged();
                                return true;
                            default:
                                return false;
                        }
                    }
                });

                popup.show(); //showing popup menu
            }
        });
        txtSearch = view.findViewById(R.id.txtSearch);
        gifImageView = view.findViewById(R.id.gifImageView);
        // The cast requires the layout's drawable to be a GifDrawable; stopping it keeps the icon
        // still until the user types.
        gifDrawable = (GifDrawable) gifImageView.getDrawable();
        gifDrawable.stop();

        gifImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting the text to empty fires the text watcher, which plays the back animation
                // and reloads the full list.
                if (txtSearch.getText().length() > 0) {
                    txtSearch.setText("");
                }
            }
        }) ;

        holdLastFrame = new AnimationListener() {
            @Override public void onAnimationCompleted(final int loopNumber) {
                // After the single loop ends, the icon jumps to the last frame, so it stays on the
                // end of the animation instead of the first frame.
                gifDrawable.seekToFrame(gifDrawable.getNumberOfFrames() - 1);
            }
        };
        gifDrawable.addAnimationListener(holdLastFrame);
        txtSearch.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // The hint is hidden while the field has focus and restored when focus leaves.
                if (hasFocus) {
                    txtSearch.setHint("");
                } else {
                    txtSearch.setHint(getResources().getString(R.string.app_cases_search));
                }
            }
        });
        txtSearch.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {

                // Non-empty text asks for the search animation and empty text for the back
                // animation.
                AnimateSearch((s.length() > 0));
                if(txtSearch.getText().toString().length()==0)
                {
                    txtSearch.setHint(getResources().getString(R.string.app_cases_search));
                }
                // This runs on every keystroke, so each character typed triggers a database query.
                Query(txtSearch.getText().toString());
            }
        });

        return view;
    }

    private void AnimateSearch(boolean animate)
    {
        // The search GIF plays only when reseted is true and nothing is running. For example,
        // typing "ab" plays it on "a" and sets reseted to false, so "b" changes nothing; clearing
        // the text plays the back GIF and sets reseted to true again. If an animation is still
        // running, the call does nothing and reseted keeps its value.
        if(reseted && animate && !gifDrawable.isRunning() ) {
            gifImageView.setImageResource(R.drawable.search_gif);
            // setImageResource creates a new drawable, so the field must be re-read, and the
            // listener added again, before setLoopCount and start.
            gifDrawable = (GifDrawable) gifImageView.getDrawable();
            gifDrawable.addAnimationListener(holdLastFrame);
            gifDrawable.setLoopCount(1);
            gifDrawable.start();
            reseted=false;
        }
        else if(!animate && !gifDrawable.isRunning())
        {
            gifImageView.setImageResource(R.drawable.back_gif);
            gifDrawable = (GifDrawable) gifImageView.getDrawable();
            gifDrawable.addAnimationListener(holdLastFrame);
            gifDrawable.setLoopCount(1);

            gifDrawable.start();
            reseted=true;
        }
    }
    public void Query(String query) {
        // The raw text goes into a static field; the diagnosis menu handler reads it to decide
        // whether to repeat the search.
        AppConfig.WHERE_CASES_CLAUSE = query;
        // The search needs at least two characters: "a" reloads the full list, while "ab" runs the
        // filtered query with the current diagnosis preference.
        if(query.length()>=2) {
            caseStudyLst = appDAO.GetCaseStudies(query, GetShowDiagnosis());

            lstWithAdz = new ArrayList<CaseStudy>();
            for(int i=0;i<caseStudyLst.size();i++)
            {
                lstWithAdz.add(caseStudyLst.get(i));
            }

            adapter.UpdateDataset(lstWithAdz);
        }
        else
        {
            caseStudyLst = appDAO.GetCaseStudies();
            lstWithAdz = new ArrayList<CaseStudy>();
            for(int i=0;i<caseStudyLst.size();i++)
            {
                lstWithAdz.add(caseStudyLst.get(i));
            }
            adapter.UpdateDataset(lstWithAdz);
        }
    }

    // Save Diagnosis
    private void SetShowDiagnosis(boolean value) {
        // commit writes synchronously before it returns, so the following Query and redraw see the
        // new value.
        SharedPreferences sharedpreferences = getContext().getSharedPreferences(FndConfig.SHARED_PREFERENCE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedpreferences.edit();
        editor.putBoolean("SHOW_DIAGNOSIS", value);
        editor.commit();
    }

    // Get Diagnosis
    private boolean GetShowDiagnosis() {
        // The preference defaults to false when it was never saved, so the menu first offers to
        // show diagnoses.
        SharedPreferences sharedpreferences = getContext().getSharedPreferences(FndConfig.SHARED_PREFERENCE, Context.MODE_PRIVATE);
        return sharedpreferences.getBoolean("SHOW_DIAGNOSIS", false);
    }


}
