/*
 * Base for single-baby screens: it takes the baby uid from saved state first, then from the
 * EXTRA_BABY_UID intent extra, and feeds it into the subclass's BabyViewModel. Each loaded baby
 * refreshes the toolbar and calls updateUi, while a null baby finishes the activity. The uid is
 * saved across recreation and replaced when the user picks another baby from the toolbar.
 */
package com.ralrizo.babydaybook.base.activities;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.MenuItem;

import com.ralrizo.babydaybook.R;
import com.ralrizo.babydaybook.base.livedata.LiveDataObserver;
import com.ralrizo.babydaybook.base.viewmodels.BabyViewModel;
import com.ralrizo.babydaybook.data.models.Baby;
import com.ralrizo.babydaybook.log.AppLog;

public abstract class TypeActivity extends BaseActivity {

    private BabyViewModel babyViewModel;

    private String babyUid;

    /**
     * May return null, in which case no baby is observed and the toolbar is cleared only when no
     * uid was given.
     */
    @Nullable
    protected abstract BabyViewModel initViewModel();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Saved state wins over the intent, so a baby picked from the toolbar survives recreation.
        if (savedInstanceState != null && savedInstanceState.containsKey("STATE_KEY_BABY_UID")) {
            babyUid = savedInstanceState.getString("STATE_KEY_BABY_UID");
        }
        else if (getIntent().getExtras() != null && getIntent().getExtras().containsKey("EXTRA_BABY_UID")) {
            babyUid = getIntent().getExtras().getString("EXTRA_BABY_UID");
        }
        AppLog.d("babyUid: " + babyUid);

        if (getActivityTitleResId() != 0) {
            setActionBarTitle(getSupportActionBar(), getActivityTitleResId());
        }

        babyViewModel = initViewModel();

        if (babyViewModel != null) {
            babyViewModel.getBabyLiveData().setBabyUid(babyUid, false);

            babyViewModel.getBabyLiveData().observe(this, new LiveDataObserver<Baby>() {

                public void onChanged(Baby baby) {
                    onBabyLoaded(baby);
                }

                public void onBabyLoaded(Baby baby) {
                    if (baby == null) {
                        // A null baby closes the screen instead of showing an empty toolbar.
                        finish();
                        return;
                    }
                    updateToolbar(baby);
                    updateUi(baby);
                }
            });
        }
        else {
            if (babyUid == null) updateToolbar(null);
        }
    }

    public String getBabyUid() {
        return babyUid;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (babyUid != null) outState.putString("STATE_KEY_BABY_UID", babyUid);
    }

    @Override
    protected void onBabyChangedFromUi(Baby baby) {
        super.onBabyChangedFromUi(baby);

        // Storing the uid keeps it for onSaveInstanceState; setValue notifies the observer above,
        // which refreshes the toolbar and calls updateUi.
        babyUid = baby.getUid();
        babyViewModel.getBabyLiveData().setValue(baby);
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.content_frame_no_drawer;
    }

}
