/*
 * Shows a baby's growth entries as a list under tabbed charts, and lets the user add, edit, share
 * and compare them. onCreate builds the tab pager, the list, the add button, the year toggles and
 * the compare icon, then observes the view model's growth data to fill the list. updateUi
 * reapplies the current baby's colours, year range and compare state, and hands the baby to that
 * data source. The selected year range lives in the view model as an index from 1 to 5, where 0
 * means it must be recomputed from the baby's age, and it is carried across recreation in the
 * saved state. Event bus handlers refresh the list when cached users or sign-in status change.
 */
package com.ralrizo.babydaybook.growth;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TabLayout;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralrizo.babydaybook.MyApp;
import com.ralrizo.babydaybook.R;
import com.ralrizo.babydaybook.Static;
import com.ralrizo.babydaybook.baby.BabyStatic;
import com.ralrizo.babydaybook.base.activities.TypeActivity;
import com.ralrizo.babydaybook.base.livedata.LiveDataObserver;
import com.ralrizo.babydaybook.base.viewmodels.BabyViewModel;
import com.ralrizo.babydaybook.base.viewmodels.ViewModelProviders;
import com.ralrizo.babydaybook.base.viewpagers.CustomViewPager;
import com.ralrizo.babydaybook.data.firebase.FirebaseAuthMgr;
import com.ralrizo.babydaybook.data.models.Baby;
import com.ralrizo.babydaybook.data.models.Growth;
import com.ralrizo.babydaybook.events.FirebaseUserAuthStatusChangedEvent;
import com.ralrizo.babydaybook.events.UsersCacheChangedEvent;
import com.ralrizo.babydaybook.generaldialogs.ConfirmDialog;
import com.ralrizo.babydaybook.log.AppLog;
import com.ralrizo.babydaybook.prefs.PrefsMgr;
import com.ralrizo.babydaybook.utils.MyDividerItemDecoration;
import com.ralrizo.babydaybook.utils.ThemeUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.joda.time.DateTime;
import org.joda.time.Period;
import org.joda.time.PeriodType;

public class GrowthActivity extends TypeActivity implements GrowthAdapter.GrowthItemClickListener{

    private TabLayout tabLayout;
    private CustomViewPager viewPager;
    private FloatingActionButton fab;
    private GrowthAdapter adapter;
    private int primaryColor;
    private int secondaryColor;
    private GrowthViewModel viewModel;
    private GrowthTabsPagerAdapter pagerAdapter;
    private View preloaderView;
    private View noDataView;
    private NestedScrollView scroller;
    /**
     * Year-range toggles in order, where position i stands for showing i+1 years;
     * updateYearToggles walks exactly these five entries.
     */
    int[] toggleIds = {
            R.id.toggle_1y,
            R.id.toggle_2y,
            R.id.toggle_3y,
            R.id.toggle_4y,
            R.id.toggle_5y,
    };
    private ImageView compareIcon;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Restores the year-range index written by onSaveInstanceState. viewModel must already be
        // assigned at this point, because it is dereferenced right after super.onCreate.
        if (savedInstanceState != null) {
            viewModel.setSelectedIndex(savedInstanceState.getInt(STATE_KEY_YEARS_TO_SHOW));
        }

        ViewGroup contentLayout = findViewById(R.id.content_frame);
        View growthView = getLayoutInflater().inflate(R.layout.activity_growth, contentLayout, true);

        viewPager = growthView.findViewById(R.id.growth_tabs_pager);
        // A tab change refreshes the options menu and tells the adapter which metric to highlight:
        // position 0 is weight, 1 is height and 2 is head size.
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                supportInvalidateOptionsMenu();
                adapter.setSelectedType(position);
            }
        });

        pagerAdapter = new GrowthTabsPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        // Swiping is turned off, so pages change only through the tabs.
        viewPager.setSwipingEnabled(false);

        tabLayout = findViewById(R.id.tab_layout);
        tabLayout.setVisibility(View.VISIBLE);
        tabLayout.setupWithViewPager(viewPager);

        preloaderView = findViewById(R.id.data_preloader);
        noDataView = findViewById(R.id.no_data_found);

        RecyclerView recyclerView = findViewById(R.id.recycler_growth);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setHasFixedSize(true);
        // The list sits inside the NestedScrollView, so its own nested scrolling is off and the
        // outer scroller moves the whole content.
        ViewCompat.setNestedScrollingEnabled(recyclerView, false);
        Drawable divider = ContextCompat.getDrawable(this, R.drawable.divider);
        recyclerView.addItemDecoration(new MyDividerItemDecoration(divider, true));

        adapter = new GrowthAdapter(this, this);

        // The sign-in state is read once here; later changes arrive through
        // onFirebaseUserAuthStatusChangedEvent.
        adapter.setAuthenticated(FirebaseAuthMgr.getInstance().isAuthenticated());

        recyclerView.setAdapter(adapter);

        fab = findViewById(R.id.plus_fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null uid opens the dialog for a new entry, while list clicks pass the uid of
                // the tapped entry to edit it.
                showAddEditDialog(null);
            }
        });

        scroller = findViewById(R.id.growth_scroller);
        scroller.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // Scrolling down hides the add button, and any other change, including scrolling
                // up, shows it again.
                if (scrollY > oldScrollY) {
                    fab.hide();
                } else {
                    fab.show();
                }
            }
        });

        primaryColor = ThemeUtils.getTextPrimaryColor(this);
        secondaryColor = ThemeUtils.getTextSecondaryColor(this);

        // Each toggle is given its own index i; see createYearToggleListener for how i maps to the
        // year range.
        for (int i = 0; i < toggleIds.length; i++) {
            findViewById(toggleIds[i]).setOnClickListener(createYearToggleListener(i));
        }

        compareIcon = findViewById(R.id.compare);

        // Each emission hides the loading view, replaces the adapter's list and shows the empty
        // view only when the list has no entries.
        viewModel.getGrowthLiveData()
                .observe(this, new LiveDataObserver<GrowthLoaderData>() {
                    @Override
                    public void onChanged(GrowthLoaderData data) {
                        hidePreloader();

                        adapter.setGrowthList(data.getGrowthList());
                        noDataView.setVisibility(data.getGrowthList().size() == 0 ? View.VISIBLE : View.GONE);
                    }
                });
    }

    @Nullable
    @Override
    protected BabyViewModel initViewModel() {
        // Stores the cast view model in the field that onCreate and the other methods depend on,
        // then returns it.
        viewModel = (GrowthViewModel) ViewModelProviders.of(this).get(GrowthViewModel.class);
        return viewModel;
    }

    @Override
    protected void updateUi(final Baby baby) {
        super.updateUi(baby);

        // Index 0 means no range was chosen or restored, so the range is derived from the baby's
        // age. A restored or user-picked value is kept as it is.
        if (viewModel.getSelectedIndex() == 0) {
            updateYearsToShow(baby);
        }

        tabLayout.setBackgroundColor(BabyStatic.getBabyUiColor(baby));

        // Toggles are zero-based while the index is one-based; for example, index 3 highlights the
        // first three toggles.
        updateYearToggles(viewModel.getSelectedIndex()-1);

        adapter.setBaby(baby);

        fab.setBackgroundTintList(ColorStateList.valueOf(BabyStatic.getBabyUiColor(baby)));

        // Giving the baby to the growth live data is what drives the emissions handled by the
        // observer set up in onCreate.
        viewModel.getGrowthLiveData().setBaby(baby);

        // The number of babies with the same gender decides whether the compare icon is shown at
        // all.
        final int babyCount = MyApp.getInstance().uiDataCtrl.getBabiesWithGenderCountFromSqlite(
                baby.getGender());

        updateCompareIcon(babyCount);
    }

    /**
     * Shows the compare icon only when more than one baby shares the current baby's gender,
     * tinting it active or inactive from the compare preference; otherwise it hides the icon's
     * parent. The click listener is replaced on each call and captures babyCount for the redraw.
     */
    private void updateCompareIcon(final int babyCount) {
        if (babyCount > 1) {
            final boolean isCompareInGrowthEnabled = PrefsMgr.getInstance().isPrefCompareInGrowthEnabled();
            final int color = isCompareInGrowthEnabled ?
                    ThemeUtils.getTextPrimaryColor(this): ThemeUtils.getInactiveIconColor(this);
            compareIcon.setColorFilter(color, PorterDuff.Mode.SRC_IN);

            ((View) compareIcon.getParent()).setVisibility(View.VISIBLE);

            compareIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Flips the stored preference; the new value is written under
                    // "compare_in_growth" just below.
                    boolean isCompareChecked = !PrefsMgr.getInstance().isPrefCompareInGrowthEnabled();

                    PrefsMgr.getInstance().prefs.edit()
                            .putBoolean("compare_in_growth", isCompareChecked)
                            .apply();

                    // Calling this again retints the icon to match the value just stored.
                    updateCompareIcon(babyCount);

                    // Pushes the new compare flag to the loading live data so its observers react
                    // to the switch.
                    viewModel.getLoadingLiveData().setValue(isCompareChecked);
                }
            });
        } else {
            ((View) compareIcon.getParent()).setVisibility(View.GONE);
        }
    }

    /**
     * Toggle i selects index i+1, which is 1 to 5 years. It highlights toggles 0 through i and
     * publishes the index through the tab-position live data.
     */
    private View.OnClickListener createYearToggleListener(final int i) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateYearToggles(i);
                viewModel.setSelectedIndex(i + 1);

                AppLog.d("yearsToShow: " + viewModel.getSelectedIndex());

                viewModel.getTabPositionLiveData().setValue(viewModel.getSelectedIndex());
            }
        };
    }

    /**
     * Highlights toggles 0 through i and dims the rest; an i of -1 dims all five. The loop bound
     * of 4 matches the five entries in toggleIds.
     */
    private void updateYearToggles(int i) {
        boolean isInRange;
        for (int j = 0; j <= 4; j++) {
            isInRange = j <= i;

            TextView toggle = (TextView) findViewById(toggleIds[j]);
            toggle.setTextColor(isInRange ? primaryColor : secondaryColor);
            toggle.setBackgroundColor(ContextCompat.getColor(this, isInRange
                    ? R.color.growth_year_toggle_color
                    : R.color.background_color));
        }
    }

    /**
     * Sets the index to completed years of age plus one, capped at 5. For example, 2 years 3
     * months gives 3 and 6 years gives 5, while a birthday now or in the future gives 1.
     */
    private void updateYearsToShow(Baby baby) {
        if (DateTime.now().getMillis() - baby.getBirthdayMillis() > 0) {
            Period age = new Period(new DateTime(baby.getBirthdayMillis()),
                    DateTime.now(), PeriodType.yearMonthDay());
            viewModel.setSelectedIndex(age.getYears() < 5 ? age.getYears() + 1 : 5);
        } else {
            viewModel.setSelectedIndex(1);
        }
    }

    @Override
    protected String getActivitySubTitle() {
        return getString(R.string.growth);
    }

    @Override
    protected void onBabyChangedFromUi(Baby baby) {
        // Resetting before super makes the next updateUi recompute the range from the new baby's
        // age instead of keeping the previous baby's choice.
        viewModel.setSelectedIndex(0);
        super.onBabyChangedFromUi(baby);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_growth, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case R.id.item_share:
                shareChart();
                return true;
            case R.id.item_info:
                showInfoDialog();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        showHideBanner();
    }

    private void showAddEditDialog(String growthUid) {
        // Fragment transactions after the state is saved throw IllegalStateException, so no dialog
        // is shown then.
        if (Static.isActivityStateAlreadySaved(this)) {
            return;
        }

        DialogFragment oldFragment = (DialogFragment) getSupportFragmentManager()
                .findFragmentByTag("GrowthAddEditDialog");
        // Dismisses any dialog already open under the same tag, so only one add/edit dialog exists
        // at a time.
        if (oldFragment != null) {
            oldFragment.dismiss();
        }

        GrowthAddEditDialog growthAddEditDialog =
                GrowthAddEditDialog.newInstance(growthUid);

        growthAddEditDialog.show(getSupportFragmentManager(),
                "GrowthAddEditDialog");
    }

    /**
     * Maps the current tab position to the name used in the shared file name; any other position
     * returns null.
     */
    private String getChartTypeName() {
        switch (viewPager.getCurrentItem()) {
            case 0:
                return "weight";
            case 1:
                return "height";
            case 2:
                return "head_size";
        }

        return null;
    }

    /**
     * Asks the pager adapter for the fragment on the current page and casts it to
     * GrowthChartFragment to reach its chart.
     */
    private GrowthLineChart getCurrentChart() {
        return ((GrowthChartFragment) pagerAdapter.findFragmentForPager(viewPager))
                .getGrowthLineChart();
    }

    /**
     * Writes the current chart as a PNG into the external cache, wraps it in a FileProvider
     * content URI and opens a share chooser. The timestamp keeps file names distinct, e.g.
     * BabyDaybook_height_chart_ followed by the millis. Any failure, including a missing cache
     * directory, ends in a long toast with the exception text.
     */
    private void shareChart() {
        String chartTypeName = getChartTypeName();
        String fileName = "BabyDaybook_" + chartTypeName
                + "_chart_" + System.currentTimeMillis() + ".png";

        File cacheDir = MyApp.getInstance().getExternalCacheDir();
        String filePath;

        try {
            if (cacheDir == null) {
                throw new Exception("Cache directory not found");
            }

            File file = new File(Static.getFormattedString("%s/%s", cacheDir.getPath(), fileName));
            filePath = file.getPath();

            saveChartBitmap(filePath);

            // The authority string must match the FileProvider declared for the app, or
            // getUriForFile throws and the catch shows the toast.
            Uri uri = FileProvider.getUriForFile(this,
                    "com.ralrizo.babydaybook",
                    file);

            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("image/png");
            shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
            // temp permission for receiving app to read this file
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                shareIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } else {
                // For older versions of android
                List<ResolveInfo> resInfoList =
                        getPackageManager().queryIntentActivities(shareIntent, PackageManager.MATCH_DEFAULT_ONLY);
                for (ResolveInfo resolveInfo : resInfoList) {
                    String packageName = resolveInfo.activityInfo.packageName;
                    AppLog.d("packageName: " + packageName);
                    grantUriPermission(packageName, uri,
                            Intent.FLAG_GRANT_READ_URI_PERMISSION);
                }
            }

            startActivityForResult(Intent.createChooser(shareIntent, getText(R.string.share)),
                    5);

        } catch (Exception e) {
            Static.showToast(MyApp.getInstance().getString(R.string.unable_to_create_file)
                    + ": " + e, Toast.LENGTH_LONG);
        }
    }

    /**
     * Compresses the current chart's bitmap to PNG at path. When no chart is found, nothing is
     * written and no error is raised.
     */
    private void saveChartBitmap(String path) throws Exception {
        AppLog.d("filePath: " + path);
        GrowthLineChart chart = getCurrentChart();
        AppLog.d("getGrowthLineChart: " + chart);

        if (chart != null) {
            FileOutputStream fos = new FileOutputStream(path);
            Bitmap bitmap = chart.getChartBitmap();
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.close();
        }
    }

    private void showInfoDialog() {
        if (Static.isActivityStateAlreadySaved(this)) {
            return;
        }

        Fragment fragment = getSupportFragmentManager()
                .findFragmentByTag("DIALOG_GROWTH_INFO");
        // Creates the info dialog only when none is already showing under its tag, so repeated
        // taps do not stack dialogs.
        if (fragment == null) {
            ConfirmDialog confirmDialog = new ConfirmDialog();
            confirmDialog.setIcon(R.drawable.ic_info_white);
            confirmDialog.setTitle(getString(R.string.information));
            confirmDialog.hideNegativeButton();
            confirmDialog.setMessage(getString(R.string.growth_percentile_info));
            confirmDialog.show(getSupportFragmentManager(), "DIALOG_GROWTH_INFO");
        }
    }

    private static final String STATE_KEY_YEARS_TO_SHOW = "STATE_KEY_YEARS_TO_SHOW";

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // Saves the year-range index so that onCreate can restore it after recreation.
        savedInstanceState.putInt(STATE_KEY_YEARS_TO_SHOW, viewModel.getSelectedIndex());
    }

    private void hidePreloader() {
        preloaderView.setVisibility(View.GONE);
    }

    @Override
    public void onGrowthItemClicked(Growth growth) {
        showAddEditDialog(growth.getUid());
    }

    /**
     * Rebinds all rows so creator photos reflect the updated user cache.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUsersCacheChangedEvent(UsersCacheChangedEvent event) {
        adapter.notifyDataSetChanged();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFirebaseUserAuthStatusChangedEvent(FirebaseUserAuthStatusChangedEvent event) {

        // Updates the sign-in flag first, then rebinds so the sync indicators match the new state.
        adapter.setAuthenticated(FirebaseAuthMgr.getInstance().isAuthenticated());
        adapter.notifyDataSetChanged();
    }
}
