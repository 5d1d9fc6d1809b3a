/*
 * Shows the settings screen by putting one SettingsFragment into the content frame. It gives a
 * fixed title and no baby view model.
 */
package com.ralrizo.babydaybook.settings;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.ralrizo.babydaybook.R;
import com.ralrizo.babydaybook.base.activities.TypeActivity;
import com.ralrizo.babydaybook.base.viewmodels.BabyViewModel;

/**
 * Hosts SettingsFragment; the fragment finishes it with result 200 after a language change.
 */
public class SettingsActivity extends TypeActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only the first creation adds the fragment; after recreation the fragment manager
        // restores the one already there.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.content_frame, SettingsFragment.newInstance(null), "SettingsFragment")
                    .commit();
        }
    }

    @Override
    protected int getActivityTitleResId() {
        return R.string.settings;
    }

    @Nullable
    @Override
    protected BabyViewModel initViewModel() {
        // Returning null means this screen has no baby view model.
        return null;
    }
}
