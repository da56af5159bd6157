// Stand-in for the chip navigation bar (not served): one chip per item of the menu resource given
// as app:cnb_menuResource; a tap or setItemSelected selects the chip and tells the listener.
package com.ismaeldivita.chipnavigation;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.util.AttributeSet;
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
        for (int i = 0; i < attrs.getAttributeCount(); i++) {
            if ("cnb_menuResource".equals(attrs.getAttributeName(i)))
                AddItems(attrs.getAttributeResourceValue(i, 0));
        }
    }

    private void AddItems(int menu) {
        try (XmlResourceParser parser = getResources().getXml(menu)) {
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event != XmlPullParser.START_TAG || !"item".equals(parser.getName()))
                    continue;
                final int id = parser.getAttributeResourceValue(ANDROID, "id", View.NO_ID);
                int title = parser.getAttributeResourceValue(ANDROID, "title", 0);
                TextView chip = new TextView(getContext());
                chip.setId(id);
                chip.setText(title != 0 ? getResources().getString(title) : parser.getAttributeValue(ANDROID, "title"));
                chip.setGravity(Gravity.CENTER);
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
