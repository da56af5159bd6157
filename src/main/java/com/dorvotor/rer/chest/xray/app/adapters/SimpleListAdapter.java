/*
 * Shows Explore names in a RecyclerView as a single-choice list, with exactly one position drawn
 * as selected. The selection lives in the selected field and starts at the first row. A click
 * reports the item and its position to the listener given at construction, then moves the
 * selection there and redraws all rows, so both the old and the new selected row change.
 */
package com.dorvotor.rer.chest.xray.app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dorvotor.rer.chest.xray.R;
import com.dorvotor.rer.chest.xray.app.objects.Explore;

import java.util.ArrayList;

public class SimpleListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final String TAG = "BASEITEM_TAG";

    private OnItemClickListener onItemClickListener;
    private Context context;
    private ArrayList<Explore> ExploreLst;
    /**
     * selected is the position drawn with the selected background; it starts at 0, so the first
     * row is highlighted before any click.
     */
    private int mode=0,selected;

    private static final int VIEW_TYPE_CONTENT = 0;

    public SimpleListAdapter(Context context,  OnItemClickListener onItemClickListener, ArrayList<Explore> ExploreLst) {
        this.context = context;
        this.ExploreLst = ExploreLst;
        this.onItemClickListener=onItemClickListener;
        selected=0;
    }

    @Override
    public int getItemViewType(int position) {

        return VIEW_TYPE_CONTENT;

    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.app_simple_list, parent, false);

        return new HolderExplore(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        final Explore item = ExploreLst.get(position);

        final HolderExplore holderExplore = (HolderExplore) holder;


        holderExplore.txtName.setText(item.getName());


        // Both branches set the background and the text colour, so a recycled row loses the
        // selected look when it shows another position.
        if (selected==position)
        {
            holderExplore.layoutItem.setBackground(context.getDrawable(R.drawable.app_simple_lst_item_selected));
            holderExplore.txtName.setTextColor(context.getColor(R.color.fnd_whiteblack));
        }
        else
        {
            holderExplore.layoutItem.setBackground(context.getDrawable(R.drawable.app_simple_list_item));
            holderExplore.txtName.setTextColor(context.getColor(R.color.fnd_blackwhite));
        }

        holderExplore.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // With a null listener a click neither reports anything nor moves the selection.
                if (SimpleListAdapter.this.onItemClickListener != null) {

                        if (SimpleListAdapter.this.onItemClickListener instanceof OnItemClickListener) {
                            SimpleListAdapter.this.onItemClickListener.onItemClick(item, position);
                            // The listener runs before the selection moves, so during onItemClick
                            // the adapter still holds the previous selection.
                            selected = position;
                            // A full redraw is used because the previously selected row and the
                            // new one both need to be rebound.
                            SimpleListAdapter.this.notifyDataSetChanged();
                        }
                }
            }
        });

    }

    @Override
    public int getItemCount() {
        return ExploreLst.size();
    }

    public static interface OnItemClickListener {
        public void onItemClick(Explore item, int pos);
    }

    class HolderExplore extends RecyclerView.ViewHolder
    {
        private LinearLayout layoutItem;
        private TextView txtName;


        public HolderExplore(@NonNull View itemView) {
            super(itemView);

            this.layoutItem = itemView.findViewById(R.id.layoutItem);
            this.txtName = itemView.findViewById(R.id.txtName);


        }
    }
}
