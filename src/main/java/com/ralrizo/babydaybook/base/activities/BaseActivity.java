/*
 * Base for the app's screens. Before the context is attached it applies locale and day/night
 * setup; on create it inflates the subclass layout, installs the toolbar and keeps a
 * ViewModelProviders that survives configuration changes. It also manages banner ads for users
 * without pro. When the screen has no title resource, the toolbar hosts a CustomToolbarView for
 * the current baby. Tapping that view switches straight to the other baby when exactly two exist,
 * or otherwise opens a BabiesPopupFragment list, and both paths end in onBabyChangedFromUi.
 * isStateAlreadySaved records whether onSaveInstanceState has run, so popup removals are skipped
 * after it.
 */
package com.ralrizo.babydaybook.base.activities;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.Window;
import android.widget.Toast;

import com.ralrizo.babydaybook.AppConfig;
import com.ralrizo.babydaybook.LocaleMgr;
import com.ralrizo.babydaybook.MyApp;
import com.ralrizo.babydaybook.R;
import com.ralrizo.babydaybook.Static;
import com.ralrizo.babydaybook.analytics.AnalyticsMgr;
import com.ralrizo.babydaybook.baby.BabyStatic;
import com.ralrizo.babydaybook.base.viewmodels.ViewModelProviders;
import com.ralrizo.babydaybook.data.UiDataCtrl;
import com.ralrizo.babydaybook.data.models.Baby;
import com.ralrizo.babydaybook.home.CustomToolbarView;
import com.ralrizo.babydaybook.home.babiespopup.BabiesPopupFragment;
import com.ralrizo.babydaybook.log.AppLog;
import com.ralrizo.babydaybook.prefs.PrefsMgr;
import com.ralrizo.babydaybook.proandfriendinvites.pro.PurchasesMgr;
import com.ralrizo.babydaybook.stats.StatsActivity;
import com.ralrizo.babydaybook.utils.ThemeUtils;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.lang.reflect.Field;
import java.util.List;

public abstract class BaseActivity extends AppCompatActivity implements ViewModelProviders.Provider, BabiesPopupFragment.BabiesPopupFragmentCallbacks {

    /**
     * Created in onCreate from the retained non-configuration instance; getViewModelProviders
     * throws until then.
     */
    private ViewModelProviders viewModelProviders;
    /**
     * Only created when setupActionBar gets showBabyIcon true, that is when getActivityTitleResId
     * returns 0; otherwise it stays null and updateToolbarContent returns early.
     */
    private CustomToolbarView customToolbarView;
    /**
     * True from onSaveInstanceState until the next onStart or onPostResume; onPopupDismissed
     * checks it before committing a fragment removal.
     */
    public boolean isStateAlreadySaved;
    protected final Handler handler = new Handler();
    /**
     * Read from the application singleton when the activity object is constructed, so MyApp must
     * be set up before any activity is created.
     */
    protected UiDataCtrl mUiDataCtrl = MyApp.getInstance().uiDataCtrl;
    /**
     * Created lazily by getAds and left null while pro is on.
     */
    protected Ads ads;
    /**
     * Last color chosen by updateToolbarContent: the dark action bar color when there is no baby,
     * otherwise the baby's UI color.
     */
    protected int toolbarColor;

    protected abstract int getLayoutResId();

    /*base*/

    @Override
    protected void attachBaseContext(Context newBase) {
        // WebView and day/night mode are set up before the base context is attached, and the
        // context passed to super is the one returned by LocaleMgr, so resources resolve in the
        // app's chosen locale.
        MyApp myApp = MyApp.getInstance();
        myApp.setupWebView();
        myApp.setupDayNightMode(newBase);
        super.attachBaseContext(LocaleMgr.getInstance().updateResourcesLocale(newBase));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppLog.d("getLocalClassName(): " + getLocalClassName() + ", savedInstanceState: " + savedInstanceState);

        // The layout must contain R.id.toolbar, which becomes the support action bar; a title
        // resource of 0 means the custom baby view is added.
        setContentView(getLayoutResId());
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        setupActionBar(getActivityTitleResId() == 0, showBackArrow());

        // Reuses the object returned by onRetainCustomNonConfigurationInstance in the previous
        // instance, so view models survive rotation.
        viewModelProviders = new ViewModelProviders(getLastCustomNonConfigurationInstance());

        // After recreation the popup fragment is found again by its tag so onPopupDismissed can
        // remove it, and subclasses get a chance to reattach dialog listeners.
        if (savedInstanceState != null) {
            babiesPopupFragment = (BabiesPopupFragment) getSupportFragmentManager().findFragmentByTag("BabiesPopupFragment");
            restoreDialogListeners();
        }
    }

    @Override
    public ViewModelProviders getViewModelProviders() {
        if (viewModelProviders == null) throw new IllegalStateException("viewModelProviders has not yet been initialized");
        return viewModelProviders;
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        // Handed to the next instance through getLastCustomNonConfigurationInstance in its
        // onCreate.
        return viewModelProviders.onRetain();
    }

    /**
     * While pro is on, returns null without caching, so the pro check runs on every call; once an
     * Ads object exists it is kept even if pro is turned on later.
     */
    public Ads getAds() {
        if (ads == null) {
            if (PrefsMgr.getInstance().isProOn()) {
                return null;
            } else { // create
                ads = new Ads(this);
            }
        }
        return ads;
    }

    /**
     * Retries once per second through bannerRunnable until MyApp reports ads as ready, then shows
     * the banner; does nothing when getAds returns null.
     */
    protected void showHideBanner() {
        if (getAds() != null) {
            if (MyApp.getInstance().adsReady) {
                ads.showBanner();
            }
            else {
                handler.postDelayed(bannerRunnable, 1000);
            }
        }
    }

    private Runnable bannerRunnable = new Runnable() {
        @Override
        public void run() {
            showHideBanner();
        }
    };
    
    @Override
    protected void onPause() {
        super.onPause();
        AppLog.d("getLocalClassName(): " + getLocalClassName());
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        AppLog.d("getLocalClassName(): " + getLocalClassName() + ", hasFocus: " + hasFocus);

        // Ads follow window focus rather than onResume and onPause, and the first focus change may
        // be what creates the Ads object.
        if (hasFocus) {
            if (getAds() != null) {
                ads.resume();
            }
        }
        else {
            if (getAds() != null) {
                ads.pause();
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        AppLog.d("getLocalClassName(): " + getLocalClassName());
        // Analytics reporting is skipped in the dev flavor, matching onStart.
        if (!AppConfig.isFlavorDev()) {
            GoogleAnalytics.getInstance(this).reportActivityStop(this); // For Google Analytics
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppLog.d("getLocalClassName(): " + getLocalClassName());
        // The banner retry is removed only when ads exist, the only case in which showHideBanner
        // posts it.
        if (ads != null) {
            ads.destroy();
            handler.removeCallbacks(bannerRunnable);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results with this request code are offered to the Google in-app billing helper on Play
        // builds; if that helper is missing or does not handle the result, the purchase error
        // toast is shown. Every result is still passed on to super.
        if (requestCode == 32459) {
            boolean resultHandledByIab = false;
            if (AppConfig.isGooglePlayBuild()) {
                if (PurchasesMgr.getInstance().getGoogleIapManager() != null && PurchasesMgr.getInstance().getGoogleIapManager().bp != null && PurchasesMgr.getInstance().getGoogleIapManager().bp.handleActivityResult(requestCode, resultCode, data)) {
                    resultHandledByIab = true;
                }
            }

            AppLog.d("resultHandledByIab: " + resultHandledByIab);
            if (!resultHandledByIab) {
                Static.showToast(getString(R.string.error_pro_purchase), Toast.LENGTH_SHORT);
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onStart() {
        super.onStart();
        AppLog.d("getLocalClassName(): " + getLocalClassName());
        if (!AppConfig.isFlavorDev()) {
            AnalyticsMgr.getInstance().getTracker();
            GoogleAnalytics.getInstance(this).reportActivityStart(this); // For Google Analytics
            FirebaseAnalytics.getInstance(this);
        }

        // Reset here and in onPostResume so popup fragment transactions are allowed again once the
        // activity is back.
        isStateAlreadySaved = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppLog.d("getLocalClassName(): " + getLocalClassName());
    }

    @Override
    public void onPostResume() {
        super.onPostResume();
        AppLog.d("getLocalClassName(): " + getLocalClassName());
        isStateAlreadySaved = false;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        AppLog.d("getLocalClassName(): " + getLocalClassName());
        // Set after super so that later popup dismissals skip committing a fragment transaction.
        isStateAlreadySaved = true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow finishes the screen, but super is still called and its return value is
        // returned.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Sets ViewConfiguration's private static flag to false through reflection, so the device is
     * treated as having no hardware menu key and the overflow menu appears in the action bar; any
     * exception, such as the field not existing, is ignored.
     */
    private void hidePermanentMenuKey() {
        try {
            ViewConfiguration config = ViewConfiguration.get(this);
            Field menuKeyField = ViewConfiguration.class.getDeclaredField("sHasPermanentMenuKey");
            if(menuKeyField != null)
            {
                menuKeyField.setAccessible(true);
                menuKeyField.setBoolean(config, false);
            }
        }
        catch (Exception ex) { // Ignore
        }
    }

    /*toolbar - Start*/
    protected void updateToolbar(Baby baby) {
        // The listener captures baby; updateToolbarContent attaches it only when more than one
        // baby exists.
        updateToolbarContent(getWindow(), getSupportActionBar(), baby, getActivitySubTitle(), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleBabyClick(v, baby);
            }
        });
    }

    /**
     * Kept so a new popup request can first remove the existing one; re-read by tag in onCreate
     * after recreation.
     */
    private BabiesPopupFragment babiesPopupFragment;

    private void handleBabyClick(View v, Baby baby) {
        if (baby == null) return;
        // Example: with babies A and B and A shown, a tap switches directly to B; with three or
        // more babies the list popup opens instead. With two entries sharing the shown uid,
        // nothing happens.
        List<Baby> babyList = mUiDataCtrl.getBabiesListFromSqlite();

        if (babyList.size() == 2) { // switch to the other baby
            for (Baby b : babyList) {
                if (!b.getUid().equals(baby.getUid())) {
                    onBabyChangedFromUi(b);
                    return;
                }
            }
        }
        else {
            showBabiesListPopup(baby, v);
        }
    }

    @Override
    public void onBabyItemClicked(Baby baby) {
        onBabyChangedFromUi(baby);
    }

    protected void showBabiesListPopup(Baby baby, View v) {
        AppLog.d("babiesPopupFragment: " + babiesPopupFragment);

        // Looks up by tag rather than trusting the field; an existing popup is removed before a
        // new one anchored to v is added.
        babiesPopupFragment = (BabiesPopupFragment) getSupportFragmentManager().findFragmentByTag("BabiesPopupFragment");
        if (babiesPopupFragment != null) {
            onPopupDismissed();
        }
        babiesPopupFragment = BabiesPopupFragment.newInstance(baby.getUid());
        babiesPopupFragment.setAnchor(v);
        getSupportFragmentManager().beginTransaction().add(babiesPopupFragment, "BabiesPopupFragment").commit();
    }

    @Override
    public void onPopupDismissed() {
        AppLog.d("");

        // After onSaveInstanceState the removal is skipped and the field keeps its fragment.
        if (isStateAlreadySaved) return;

        getSupportFragmentManager().beginTransaction().remove(babiesPopupFragment).commit();
        babiesPopupFragment = null;
    }

    /**
     * No-op hook; subclasses make the chosen baby the current one.
     */
    protected void onBabyChangedFromUi(Baby baby) {
        // Override
    }

    /**
     * Without a custom toolbar view nothing changes. With no baby the view is hidden and the dark
     * color used. Otherwise it shows the baby and optional subtitle, and shows the arrow button
     * and click listener only when the SQLite baby count is above 1. StatsActivity gets its baby
     * view in a different mode and keeps its own bar colors.
     */
    private void updateToolbarContent(Window window, ActionBar actionBar, Baby baby, String subtitle, View.OnClickListener onBabyClickListener) {
        if (baby == null) {
            AppLog.d("baby is null");
        }
        else {
            AppLog.d("baby.getUid(): " + baby.getUid());
        }
        if (customToolbarView == null) {
            AppLog.d("customToolbarView is not initialized!");
            return;
        }

        if (baby == null) {
            customToolbarView.setVisibility(View.GONE);

            toolbarColor = ContextCompat.getColor(this, R.color.dark_material_actionbar_color);
        }
        else {
            customToolbarView.setBaby(baby, this instanceof StatsActivity);
            if (subtitle != null) {
                customToolbarView.setSubtitle(subtitle);
            }

            int babiesListCount = MyApp.getInstance().uiDataCtrl.getBabiesCountFromSqlite();
            customToolbarView.toggleArrowButton(babiesListCount > 1);
            customToolbarView.setArrowButtonRotation(babiesListCount);
            customToolbarView.setOnBabyClickListener(babiesListCount <= 1 ? null : onBabyClickListener);
            customToolbarView.setVisibility(View.VISIBLE);

            toolbarColor = BabyStatic.getBabyUiColor(baby);
        }

        if (!(this instanceof StatsActivity)) {
            updateToolbarAndStatusBarColor(window, actionBar, toolbarColor);
        }
    }

    private void setActionBarColor(ActionBar actionBar, int color) {
        actionBar.setBackgroundDrawable(new ColorDrawable(color));
    }

    protected void updateToolbarAndStatusBarColor(Window window, ActionBar actionBar, int color) {
        setActionBarColor(actionBar, color);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            // The status bar takes a darker shade of the toolbar color and the task entry in
            // recents takes the toolbar color; both calls need Lollipop.
            window.setStatusBarColor(ThemeUtils.getDarkerColor(color));
            setTaskDescriptionColor(color);
        }
    }

    /**
     * NewApi is suppressed because the only caller checks the SDK level first.
     */
    @SuppressLint("NewApi")
    private void setTaskDescriptionColor(int toolbarColor) {
        setTaskDescription(new ActivityManager.TaskDescription(null, null, toolbarColor));
    }

    protected void setActionBarTitle(ActionBar actionBar, int titleResId) {
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setTitle(titleResId);
    }

    protected void setActionBarSubtitle(ActionBar actionBar, String subtitle) {
        actionBar.setSubtitle(subtitle);
    }

    /* toolbar - End*/

    protected void setupActionBar(boolean showBabyIcon, boolean showBackArrow) {
        assert(getSupportActionBar() != null);
        // The title is hidden by default; TypeActivity turns it back on when a title resource is
        // given.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setHomeButtonEnabled(showBackArrow);
        getSupportActionBar().setDisplayHomeAsUpEnabled(showBackArrow);

        AppLog.d("addCustomView: " + showBabyIcon);
        if (showBabyIcon) {
            customToolbarView = new CustomToolbarView(this);
            final ActionBar.LayoutParams params = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT);
            getSupportActionBar().setCustomView(customToolbarView, params);
            getSupportActionBar().setDisplayShowCustomEnabled(true);
        }

        hidePermanentMenuKey();
    }

    /**
     * Hook that subclasses call when a baby has loaded.
     */
    protected void updateUi(Baby baby) {
        // To be overridden
    }

    /**
     * Called from onCreate only when restoring from saved state.
     */
    protected void restoreDialogListeners() {
        // To be overridden if needed
    }

    protected boolean showBackArrow() { return true; }

    /**
     * Returning 0 keeps the baby view in the toolbar; any other value leaves it out.
     */
    protected int getActivityTitleResId() { return 0; }

    /**
     * Passed to the custom toolbar view as subtitle; null leaves the current subtitle unchanged.
     */
    protected String getActivitySubTitle() { return null; }
}
