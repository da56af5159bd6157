package com.dorvotor.rer.chest.xray.app.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import com.dorvotor.rer.chest.xray.R;
import com.dorvotor.rer.chest.xray.app.objects.LibraryItem;

import java.util.List;

/**
 * Pager with one page per library item. Each page is an inflated layout added to the ViewPager
 * directly.
 */
public class AppLibraryItemPageAdapter extends PagerAdapter {
    // Declare Variables
    List<LibraryItem> lst;

    LayoutInflater inflater;
    private final Activity context;

    public AppLibraryItemPageAdapter(Activity context, List<LibraryItem> _lst) {
        this.context = context;
        lst = _lst;

    }

    public interface OnLibraryPageListener
    {
        void onLibraryPageCloseClick();

    }
    @Override
    public int getCount() {
        return lst.size();

    }

    /**
     * The page object is the inflated root view. The casts assume it is a RelativeLayout or
     * LinearLayout; any other root type throws ClassCastException.
     */
    @Override
    public boolean isViewFromObject(View view, Object object) {

        if(object instanceof RelativeLayout){
            return  view == (RelativeLayout) object;
        }
        return view == (LinearLayout) object;
    }

    @Override
    public Object instantiateItem(final ViewGroup container, final int position) {

        // Inflate the custom layout
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View itemView = inflater.inflate(R.layout.app_library_item_page_layout, container, false);

        ImageView imgClose = itemView.findViewById(R.id.imgClose);
        imgClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The close icon works only when the hosting activity implements
                // OnLibraryPageListener.
                if (context instanceof AppLibraryItemPageAdapter.OnLibraryPageListener )
                    ((AppLibraryItemPageAdapter.OnLibraryPageListener) context).onLibraryPageCloseClick();
            }
        });

        TextView txtTitle = itemView.findViewById(R.id.txtTitle);
        txtTitle.setText(lst.get(position).getItemName());

        TextView txtLibrary = itemView.findViewById(R.id.txtLibrary);
        txtLibrary.setText(lst.get(position).getLibraryName());

        TextView txtContent = itemView.findViewById(R.id.txtContent);
        StringBuilder para = new StringBuilder();

        // Split the content into sentences and start a new paragraph after every second one
        String[] paras = lst.get(position).getContent().split("\\.\\s");
        int i=0;
        // The split needs whitespace after a full stop, so "3.5 cm" stays whole. "A. B. C" becomes
        // "A. B. " followed by a blank line, then "C. ". The last piece keeps its own full stop, so
        // "A. B." becomes "A. B. " and not "A. B.. ".
        for(String a : paras)
        {
            para.append(a).append(a.endsWith(".") ? " " : ". ");
            i++;
            if (i%2==0)
                para.append("\n\n");
        }

        txtContent.setText(para);

        ImageView imgDisplay = itemView.findViewById(R.id.imgDisplay);
        imgDisplay.setImageResource(lst.get(position).getImageResourceId());

        // Add itemView to the ViewPager
        container.addView(itemView);

        return itemView;
    }

    /**
     * Removes the page using the same two root types that isViewFromObject accepts.
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {


        // Remove the page view from the ViewPager
        if(object instanceof RelativeLayout){
            container.removeView((RelativeLayout) object);
        }
        else
            container.removeView((LinearLayout) object);

    }



}
