/*
 * Shows a chest X-ray, AP or lateral depending on the mode argument, with a mask image over it and
 * a list of explore items below. Tapping an item swaps the mask for that item's drawable. onCreate
 * loads the items for the mode from appDAO and resolves each image name to a drawable id.
 * onCreateView then shows the first item's mask and hands the same list to the adapter.
 */
package com.dorvotor.rer.chest.xray.app.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dorvotor.rer.chest.xray.R;
import com.dorvotor.rer.chest.xray.app.adapters.SimpleListAdapter;
import com.dorvotor.rer.chest.xray.app.objects.Explore;
import com.dorvotor.rer.chest.xray.fndbas.FndBaseFragment;

import java.util.ArrayList;
import java.util.List;

public class AppImageFragment extends FndBaseFragment implements SimpleListAdapter.OnItemClickListener {
    List<Explore> lst;
    ArrayList<Explore> lstWithAdz;
    ImageView imgMask;
    String mode = "AP";

    /**
     * Puts the mode into the fragment arguments so it is kept when the fragment is recreated;
     * onCreate reads it back from there.
     */
    public static AppImageFragment newInstance(String mode) {
        AppImageFragment fragment = new AppImageFragment();
        Bundle args = new Bundle();
        args.putString("MODE", mode);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mode = getArguments().getString("MODE");
            // lst and lstWithAdz end up holding the same Explore objects; the copy is the list
            // that the adapter and the click handler index into.
            lst = GetExploreItems(mode);

            lstWithAdz = new ArrayList<Explore>();
            for (int i = 0; i < lst.size(); i++) {
                lstWithAdz.add(lst.get(i));
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_app_image_layout, container, false);

        ImageView imgImage = view.findViewById(R.id.imgImage);

        // Any mode other than exactly "AP", including null, picks the lateral image.
        if ("AP".equals(mode))
            imgImage.setImageResource(R.drawable.ap_cxr);
        else
            imgImage.setImageResource(R.drawable.lateral_cxr);

        imgMask = view.findViewById(R.id.imgMask);

        imgMask.setImageResource(lstWithAdz.get(0).getImageResourceId());

        RecyclerView rv = view.findViewById(R.id.baseItemRv);
        SimpleListAdapter adapter = new SimpleListAdapter(getActivity(), this, lstWithAdz);
        rv.setLayoutManager(new LinearLayoutManager(getActivity()));
        rv.setAdapter(adapter);

        return view;
    }

    /**
     * Resolves each item's image name to a drawable id with getIdentifier, which gives 0 when no
     * drawable has that name. Items are changed in place and collected into a new list in the
     * order appDAO returned them.
     */
    private List<Explore>  GetExploreItems(String mode){
        List<Explore> lst = appDAO.GetExploreItems(mode);

        List<Explore> items = new ArrayList<>();

        for (Explore item :lst) {
            item.setImageResourceId(getResources().getIdentifier(item.getImgId(), "drawable",  getActivity().getPackageName()));
            items.add(item);
        }

        return items;
    }

    @Override
    public void onItemClick(Explore item, int position) {
        // position is an adapter position, and it lines up with lstWithAdz because the adapter was
        // built from that same list.
        imgMask.setImageResource(lstWithAdz.get(position).getImageResourceId());
    }
}
