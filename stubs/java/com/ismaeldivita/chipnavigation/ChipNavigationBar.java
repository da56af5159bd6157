// Stand-in for the chip navigation bar (not served): one chip per item of the menu resource given
// as app:cnb_menuResource; a tap or setItemSelected selects the chip and tells the listener.
// The selected chip's text shows in the theme's colorPrimary.
package com.ismaeldivita.chipnavigation;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.XmlResourceParser;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.xmlpull.v1.XmlPullParser;

public class ChipNavigationBar extends LinearLayout {
    private static final String ANDROID = "http://schemas.android.com/apk/res/android";
    private OnItemSelectedListener listener;

    public interface OnItemSelectedListener {
        void onItemSelected(int id);
    }

    public ChipNavigationBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        // Only cnb_menuResource is read; the library's other cnb_ attributes, such as cnb_radius,
        // are ignored here.
        for (int i = 0; i < attrs.getAttributeCount(); i++) {
            if ("cnb_menuResource".equals(attrs.getAttributeName(i)))
                AddItems(attrs.getAttributeResourceValue(i, 0));
        }
    }

    private void AddItems(int menu) {
        TypedValue primary = new TypedValue();
        getContext().getTheme().resolveAttribute(androidx.appcompat.R.attr.colorPrimary, primary, true);
        try (XmlResourceParser parser = getResources().getXml(menu)) {
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event != XmlPullParser.START_TAG || !"item".equals(parser.getName()))
                    continue;
                final int id = parser.getAttributeResourceValue(ANDROID, "id", View.NO_ID);
                int title = parser.getAttributeResourceValue(ANDROID, "title", 0);
                // Each chip is plain text with no icon, unlike the library's chips, which show the
                // item icon and expand when selected.
                TextView chip = new TextView(getContext());
                chip.setId(id);
                chip.setText(title != 0 ? getResources().getString(title) : parser.getAttributeValue(ANDROID, "title"));
                chip.setGravity(Gravity.CENTER);
                chip.setTextColor(new ColorStateList(new int[][]{{android.R.attr.state_selected}, {}},
                        new int[]{primary.data, chip.getCurrentTextColor()}));
                chip.setOnClickListener(v -> setItemSelected(id, true));
                addView(chip, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
            }
        } catch (Exception e) {
            throw new IllegalArgumentException("Menu resource cannot be read", e);
        }
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        this.listener = listener;
    }

    public void setItemSelected(int id, boolean isSelected) {
        for (int i = 0; i < getChildCount(); i++)
            getChildAt(i).setSelected(isSelected && getChildAt(i).getId() == id);
        if (isSelected && listener != null)
            listener.onItemSelected(id);
    }
}
