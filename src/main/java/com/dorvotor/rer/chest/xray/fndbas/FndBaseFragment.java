/*
 * Base for the app's fragments: it gives subclasses a data-access object, a Handler and a tablet
 * flag, and reads the purchase state. Subclasses must call super.onCreate before they use appDAO.
 */
package com.dorvotor.rer.chest.xray.fndbas;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.dorvotor.rer.chest.xray.R;
import com.dorvotor.rer.chest.xray.app.database.AppUtilDAO;

abstract public class FndBaseFragment extends Fragment {
    protected AppUtilDAO appDAO;
    protected boolean isTablet;
    protected Handler mHandler;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appDAO = new AppUtilDAO(getContext());
        mHandler = new Handler();

        // Also set in onAttach, which runs before onCreate.
        isTablet = getResources().getBoolean(R.bool.isTablet);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        isTablet = getResources().getBoolean(R.bool.isTablet);
    }

    /**
     * Returns false when the PURCHASED key is absent; the preferences file name is
     * FndConfig.SHARED_PREFERENCE.
     */
    protected Boolean GetPurchased() {
        SharedPreferences sharedPreferences = getContext().getSharedPreferences(FndConfig.SHARED_PREFERENCE, Context.MODE_PRIVATE);
        Boolean purchased = sharedPreferences.getBoolean("PURCHASED", false);
        return purchased;
    }
}
