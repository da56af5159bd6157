// Stand-in for android-gif-drawable, whose native library cannot run here: an ImageView that
// shows a gif resource (android:src or setImageResource) as a GifDrawable.
package pl.droidsonroids.gif;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ImageView;

public class GifImageView extends ImageView {

    public GifImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        int src = attrs.getAttributeResourceValue("http://schemas.android.com/apk/res/android", "src", 0);
        if (src != 0)
            setImageResource(src);
    }

    @Override
    public void setImageResource(int resId) {
        TypedValue value = new TypedValue();
        getResources().getValue(resId, value, true);
        if (value.string != null && value.string.toString().endsWith(".gif"))
            setImageDrawable(new GifDrawable(getResources(), resId));
        else
            super.setImageResource(resId);
    }
}
