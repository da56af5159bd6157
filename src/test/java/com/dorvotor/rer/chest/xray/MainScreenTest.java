package com.dorvotor.rer.chest.xray;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;


import com.dorvotor.rer.chest.xray.app.AppMainActivity;
import com.dorvotor.rer.chest.xray.app.database.AppUtilDAO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    @Test
    public void homeOpensOnExploreWithTheApFilmAndItsStructures() {
        AppUtilDAO dao = new AppUtilDAO(RuntimeEnvironment.getApplication());
        dao.InsertExplore(1, "AP", "Trachea", "ap_01");
        dao.InsertExplore(2, "AP", "Aortic knob", "ap_02");
        dao.InsertExplore(1, "LATERAL", "Sternum", "la_01");

        AppMainActivity activity = Robolectric.buildActivity(AppMainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        View explore = activity.findViewById(R.id.chip_navigator).findViewById(R.id.menu_explore);
        assertTrue(explore.isSelected());
        ImageView film = activity.findViewById(R.id.imgImage);
        assertEquals(R.drawable.ap_cxr, shadowOf(film.getDrawable()).getCreatedFromResId());
        RecyclerView list = activity.findViewById(R.id.baseItemRv);
        assertEquals(2, list.getAdapter().getItemCount());
    }
}
