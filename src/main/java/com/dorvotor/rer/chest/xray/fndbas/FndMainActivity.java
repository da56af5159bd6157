/*
 * Frame shared by the main screens: it sets the main layout, opens the drawer from the menu icon
 * and sends Home and Favourites picks to subclass hooks. It also swaps fragments into one
 * container and shows the premium dialog. Because setContentView runs in this onCreate, subclasses
 * can find their views only after calling super.onCreate. Each dismissal of the premium dialog, by
 * either button or by back, leads to RestoreFragments.
 */
package com.dorvotor.rer.chest.xray.fndbas;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.navigation.NavigationView;
import com.dorvotor.rer.chest.xray.R;

import java.util.Map;

/**
 * Main screen frame: a drawer that leads to Home and Favourites, a container for the screen's
 * fragment and the premium dialog for locked items. It listens for its dialogs being dismissed.
 */
public abstract class FndMainActivity extends FndActivity implements DialogInterface.OnDismissListener,
        NavigationView.OnNavigationItemSelectedListener {

    protected LinearLayout layoutMainSearch;
    DrawerLayout drawerLayout;
    Dialog iapDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fnd_main_layout);
        // Only the tablet layout has a search bar in the header.
        layoutMainSearch = findViewById(R.id.layoutSearch);
        drawerLayout = findViewById(R.id.drawer_layout);
        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        findViewById(R.id.imgMenu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                drawerLayout.openDrawer(GravityCompat.START);
            }
        });
    }

    protected abstract void LoadHomeFragment();

    protected abstract void LoadFavouritesFragment();

    protected abstract void LoadPremiumActivity(Map<String, String> extras);

    protected abstract void Query(String query);

    protected abstract void RestoreFragments();

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        // Items other than Home and Favourites only close the drawer; returning true marks the
        // tapped item as selected.
        drawerLayout.closeDrawer(GravityCompat.START);
        if (item.getItemId() == R.id.nav_home)
            LoadHomeFragment();
        else if (item.getItemId() == R.id.nav_favourites)
            LoadFavouritesFragment();
        return true;
    }

    /**
     * Replaces the screen's fragment. The change is dropped once the state has been saved.
     */
    protected void LoadFragment(Fragment fragment) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        // A commit after state is saved would throw IllegalStateException, so the change is
        // skipped instead and the old fragment stays.
        if (fragmentManager.isStateSaved())
            return;
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.layoutMain, fragment);
        // commit is asynchronous; the new fragment is attached on a later pass of the main thread.
        transaction.commit();
    }

    /**
     * Premium dialog for a locked item; its premium button hands the item's extras to
     * LoadPremiumActivity.
     */
    protected void ShowIAPDialog(final Map<String, String> extras) {
        iapDialog = new Dialog(this, R.style.fnd_FullHeightDialog);
        iapDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Cancelable, so back closes it too, and that also reaches onDismiss.
        iapDialog.setCancelable(true);
        iapDialog.setContentView(R.layout.fnd_dlg_activate_premium);
        iapDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // This activity is the dismiss listener, so onDismiss runs however the dialog closes.
        iapDialog.setOnDismissListener(this);
        iapDialog.findViewById(R.id.fnd_btnPremium).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                iapDialog.dismiss();
                // dismiss posts the dismiss callback, so LoadPremiumActivity runs first and
                // RestoreFragments follows from the main thread's queue.
                LoadPremiumActivity(extras);
            }
        });
        iapDialog.findViewById(R.id.fnd_btnCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                iapDialog.dismiss();
            }
        });
        if (!isFinishing())
            iapDialog.show();
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        // Runs for every dialog that has this activity as its dismiss listener.
        RestoreFragments();
    }
}
