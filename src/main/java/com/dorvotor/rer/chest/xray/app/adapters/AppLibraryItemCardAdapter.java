/*
 * Shows LibraryItem entries as cards in a RecyclerView, each with a title, an info line, an image
 * and a lock badge. The mode given at construction chooses the text: mode 0 numbers each card from
 * its position and shows the item name, while any other mode highlights the search term in the
 * item name and uses the library name as the title. Clicks are forwarded, together with that mode,
 * to the Context when it implements OnLibraryItemClickListener. Only one view type exists, so
 * every row uses the same card layout and holder.
 */
package com.dorvotor.rer.chest.xray.app.adapters;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.dorvotor.rer.chest.xray.R;
import com.dorvotor.rer.chest.xray.app.AppConfig;
import com.dorvotor.rer.chest.xray.app.objects.LibraryItem;

import java.util.ArrayList;

public class AppLibraryItemCardAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final String TAG = "TABLET_LIBRARY_CARD_ADAPTER";

    private Context context;
    private ArrayList<LibraryItem> libraryItemLst;
    private int mode = -1;


    private static final int VIEW_TYPE_CONTENT = 0;


    public AppLibraryItemCardAdapter(Context context, ArrayList<LibraryItem> libraryItemLst, int mode) {
        this.context = context;
        this.libraryItemLst = libraryItemLst;
        this.mode=mode;

    }



    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.tablet_cardview_library_layout, parent, false);

        return new HolderLibrary(view);
    }

    @Override
    public int getItemViewType(int position) {

            // Every row is a content card, so the type check in onBindViewHolder always passes.
            return VIEW_TYPE_CONTENT;

    }

    @Override
    public int getItemCount() {
        return libraryItemLst.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        if(getItemViewType(position)==VIEW_TYPE_CONTENT)
        {
            HolderLibrary holderLibrary = (HolderLibrary) holder;

            final LibraryItem item = libraryItemLst.get(position);

            // Set for every mode; the branch for modes other than 0 then overwrites it with the
            // highlighted text.
            holderLibrary.txtInfo.setText(item.getItemName());

            if (mode==0)
            {
                // Position is zero-based, so the third card gets "03" formatted into the
                // app_library_tag string; numbers below 10 are padded with a zero and 100 or more
                // print in full.
                holderLibrary.txtTitle.setText(context.getString(R.string.app_library_tag, String.format("%02d", position+1)));
                holderLibrary.txtInfo.setText(item.getItemName());
            }
            else
            {

                String searchtag =item.getItemName();
                String tag = AppConfig.WHERE_LIBRARY_CLAUSE;

                // Both strings are lower-cased, so "Pneumonia" with the tag "PNEU" matches at 0
                // and the loop colours 0 to 4.
                int startIndex = searchtag.toLowerCase().indexOf( tag.toLowerCase( ) );
                SpannableString ss = new SpannableString(searchtag);

                // Highlight every occurrence of the search term.

                if (tag.length()>0)
                    while (startIndex != -1)
                    {
                        ss.setSpan(new ForegroundColorSpan(ContextCompat.getColor(AppLibraryItemCardAdapter.this.context, R.color.fnd_search_highlight)), startIndex, startIndex + tag.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        // The search resumes just past the current match, so matches never
                        // overlap; the length check above keeps an empty tag out of this loop,
                        // where indexOf would keep returning the same index.
                        startIndex = searchtag.toLowerCase().indexOf( tag.toLowerCase( ), startIndex + tag.length() );
                    }


                holderLibrary.txtInfo.setText(ss);

                holderLibrary.txtTitle.setText(item.getLibraryName());

            }
            holderLibrary.imgLibrary.setImageResource(item.getImageResourceId());

            //Locking options

            if (item.getIsFree())
            {
                // Every branch sets all three badges, so a recycled card never keeps a badge from
                // the item it showed before. Free items show none.
                holderLibrary.imgLock.setVisibility(View.GONE);
                holderLibrary.imgOffered.setVisibility(View.GONE);
                holderLibrary.imgPromo.setVisibility(View.GONE);
            }
            else //premiums
                {
                // Being offered outranks the promotion flag; promotion is checked only for items
                // that are neither free nor offered.
                if(item.getOffered())
                    { //offered
                        holderLibrary.imgOffered.setVisibility(View.VISIBLE);
                        holderLibrary.imgLock.setVisibility(View.GONE);
                        holderLibrary.imgPromo.setVisibility(View.GONE);
                    }
                else
                    {//regular
                        holderLibrary.imgOffered.setVisibility(View.GONE);
                    if(item.getIsPromotion())
                         { //promotion
                                holderLibrary.imgPromo.setVisibility(View.VISIBLE);
                                holderLibrary.imgLock.setVisibility(View.GONE);
                          } else {//regular
                                    holderLibrary.imgPromo.setVisibility(View.GONE);
                                    // Only an item that is not free, not offered and not on
                                    // promotion shows the lock.
                                    holderLibrary.imgLock.setVisibility(View.VISIBLE);
                            }
                    }
            }
             // Passes the bound position and the adapter's mode to the Context; nothing happens if
             // the Context does not implement OnLibraryItemClickListener.
             holderLibrary.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            if (context instanceof OnLibraryItemClickListener) {

                                    ((OnLibraryItemClickListener) context).onLibraryItemClick(item,position, mode);
                            }


                        }
                     });


        }
    }

    public  interface OnLibraryItemClickListener
    {
        void onLibraryItemClick(LibraryItem item, int pos, int mode);
    }

    class HolderLibrary extends RecyclerView.ViewHolder
    {
        private ImageView imgLibrary,imgLock,imgOffered,imgPromo;
        private TextView txtTitle,txtInfo;


        public HolderLibrary(@NonNull View itemView) {
            super(itemView);

            this.imgLock = itemView.findViewById(R.id.imgLock);
            this.imgOffered = itemView.findViewById(R.id.imgOffered);
            this.imgPromo = itemView.findViewById(R.id.imgPromo);
            this.imgLibrary = itemView.findViewById(R.id.imgLibrary);
            this.txtTitle = itemView.findViewById(R.id.txtTitle);
            this.txtInfo = itemView.findViewById(R.id.txtInfo);


        }
    }


}
