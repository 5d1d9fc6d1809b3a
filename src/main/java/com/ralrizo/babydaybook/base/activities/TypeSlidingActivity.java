/*
 * Base for home-style screens with an optional navigation drawer. The active baby uid comes from
 * preferences and drives HomeViewModel's baby live data. Each loaded baby updates the toolbar and
 * UI, and a changed birthday resets the active-day pair of birthday and today. The active-day
 * observer copies the day into the view model. Picking a baby from the toolbar writes it to
 * preferences and pushes it into the live data, while changes to other babies only refresh the
 * toolbar.
 */
package com.ralrizo.babydaybook.base.activities;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.util.Pair;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.ralrizo.babydaybook.R;
import com.ralrizo.babydaybook.baby.BabyLiveData;
import com.ralrizo.babydaybook.base.BadgeDrawerArrowDrawable;
import com.ralrizo.babydaybook.base.livedata.LiveDataObserver;
import com.ralrizo.babydaybook.base.viewmodels.ViewModelProviders;
import com.ralrizo.babydaybook.data.models.Baby;
import com.ralrizo.babydaybook.home.HomeViewModel;
import com.ralrizo.babydaybook.log.AppLog;
import com.ralrizo.babydaybook.prefs.PrefsMgr;

import org.joda.time.DateTime;

public abstract class TypeSlidingActivity extends BaseActivity implements BabyLiveData.AnotherBabyChangedCallbacks {
    public DrawerLayout drawerLayout;
    private ViewGroup menuFrame;
    private ActionBarDrawerToggle drawerToggle;
    protected HomeViewModel homeViewModel;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        assert(getSupportActionBar() != null);
        
        drawerLayout = findViewById(R.id.drawer_layout);
        menuFrame = findViewById(R.id.menu_frame);
        // Without a drawer in the layout, the home button is turned off, overriding the back arrow
        // BaseActivity may have enabled; with one, the home button opens the drawer through
        // drawerToggle.
        if (drawerLayout == null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
            getSupportActionBar().setHomeButtonEnabled(false);
        }
        else {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
            drawerLayout.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.START);

            // The options menu is invalidated on each open and close so it can be rebuilt for the
            // drawer's state.
            drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, 0, 0) {
                public void onDrawerClosed(View view) {
                    supportInvalidateOptionsMenu();
                }

                public void onDrawerOpened(View drawerView) {
                    supportInvalidateOptionsMenu();
                }
            };
            drawerLayout.addDrawerListener(drawerToggle);
        }

        // Obtained from the retained provider, so it survives configuration changes.
        homeViewModel = ViewModelProviders.of(this).get(HomeViewModel.class);
        assert homeViewModel != null;

        ///*Baby*/
        homeViewModel.getBabyLiveData().setBabyUid(PrefsMgr.getInstance().getPrefActiveBabyUid(), false);
        // Makes onAnotherBabyChanged reachable from the live data.
        homeViewModel.getBabyLiveData().setCallbacks(this);
        homeViewModel.getBabyLiveData().observe(this, new LiveDataObserver<Baby>() {

            public void onChanged(Baby baby) {
                onHomeBabyLoaded(baby);
            }

            public void onHomeBabyLoaded(Baby baby) {
                AppLog.d("baby is null: " + (baby == null));
                // With no baby the birthday resets to 0 and the day pair becomes (now, start of
                // today).
                if (baby == null) {
                    homeViewModel.setBabyBirthdayMillis(0L);
                    homeViewModel.getActiveDayLiveData().setValue(new Pair<>(DateTime.now(), DateTime.now().withTimeAtStartOfDay()));
                }
                else {
                    long newBirthdayMillis = baby.getBirthdayStartOfDayDt().getMillis();
                    // Example: reloading the same baby leaves the chosen day untouched; a baby
                    // with a different birthday resets the pair to (birthday start of day, start
                    // of today).
                    if (homeViewModel.getBabyBirthdayMillis() != newBirthdayMillis) {
                        homeViewModel.setBabyBirthdayMillis(newBirthdayMillis);
                        homeViewModel.getActiveDayLiveData().setValue(new Pair<>(baby.getBirthdayStartOfDayDt(), DateTime.now().withTimeAtStartOfDay()));
                    }
                }
                updateToolbar(baby);
                updateUi(baby);
            }
        });

        ///*Day*/
        homeViewModel.getActiveDayLiveData().observe(this, new LiveDataObserver<Pair<DateTime, DateTime>>() {

            public void onChanged(Pair<DateTime, DateTime> dayWithBirthdayPair) {
                onActiveDayLoaded(dayWithBirthdayPair);
            }

            public void onActiveDayLoaded(Pair<DateTime, DateTime> dayWithBirthdayPair) {
                // Only the day in the second element is copied; the birthday in the first is not
                // used here.
                homeViewModel.setDt(dayWithBirthdayPair.second);
            }
        });
    }

    @Override
    public void onAnotherBabyChanged(Baby baby) {
        updateToolbar(baby);
    }

    @SuppressWarnings("SameParameterValue")
    protected void updateMenuBadge(int badgeValue, int badgeColor) {
        if (getSupportActionBar() == null) {
            AppLog.d("getSupportActionBar() is null");
            return;
        }

        final BadgeDrawerArrowDrawable menuBadgeDrawable = new BadgeDrawerArrowDrawable(getSupportActionBar().getThemedContext());
        if (badgeValue > 0) {
            menuBadgeDrawable.setBackgroundColor(badgeColor);
            menuBadgeDrawable.setText(String.valueOf(badgeValue));
            menuBadgeDrawable.setEnabled(true);
        }
        else {
            menuBadgeDrawable.setEnabled(false);
        }
        if (drawerLayout != null) drawerToggle.setDrawerArrowDrawable(menuBadgeDrawable);
    }

    public boolean isDrawerOpened() {
        return drawerLayout!= null && drawerLayout.isDrawerOpen(menuFrame);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Syncs after onPostCreate so the toggle icon matches the drawer state restored with the
        // layout.
        if (drawerLayout != null) drawerToggle.syncState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (drawerLayout != null) drawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toggle consumes the home click to open or close the drawer; otherwise BaseActivity's
        // handler finishes the screen.
        if (drawerLayout != null) {
            if (drawerToggle.onOptionsItemSelected(item)) {
                return true;
            }
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onBabyChangedFromUi(Baby baby) {
        super.onBabyChangedFromUi(baby);

        // Saved to preferences so the choice persists, and the uid is set on the live data before
        // the value so both refer to the same baby.
        PrefsMgr.getInstance().setPrefActiveBabyUid(baby.getUid(), false);
        homeViewModel.getBabyLiveData().setBabyUid(baby.getUid(), false);
        homeViewModel.getBabyLiveData().setValue(baby);
    }

    protected int getLayoutResId() {
        return R.layout.content_frame_responsive;
    }
}
