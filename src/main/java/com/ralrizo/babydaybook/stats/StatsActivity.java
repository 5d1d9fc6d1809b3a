/*
 * Shows statistics for one daily-action type as two combined charts, filtered by baby, group and a
 * date interval chosen in a filters bar fragment. The activity keeps the selected type and group
 * in fields and passes them to StatsViewModel's StatsLiveData through setters that trigger
 * reloads. It redraws both charts each time the observed StatsLoaderData changes. The first chart
 * always plots counts, while the second plots duration, volume or temperature depending on the
 * type, and is hidden when none of these applies. Selection dialogs and the filters bar call back
 * into the activity, and either chart can be exported as a PNG file and shared.
 */
package com.ralrizo.babydaybook.stats;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralrizo.babydaybook.Constants;
import com.ralrizo.babydaybook.MyApp;
import com.ralrizo.babydaybook.R;
import com.ralrizo.babydaybook.Static;
import com.ralrizo.babydaybook.base.activities.TypeActivity;
import com.ralrizo.babydaybook.base.livedata.LiveDataObserver;
import com.ralrizo.babydaybook.base.viewmodels.BabyViewModel;
import com.ralrizo.babydaybook.base.viewmodels.ViewModelProviders;
import com.ralrizo.babydaybook.da.DaTypeSelectDialog;
import com.ralrizo.babydaybook.da.DailyActionStatic;
import com.ralrizo.babydaybook.da.groups.GroupSelectDialog;
import com.ralrizo.babydaybook.data.models.Baby;
import com.ralrizo.babydaybook.data.models.Group;
import com.ralrizo.babydaybook.log.AppLog;
import com.ralrizo.babydaybook.prefs.PrefsMgr;
import com.ralrizo.babydaybook.proandfriendinvites.ProAndFriendInvitesDialog;
import com.ralrizo.babydaybook.stats.models.StatsLoaderData;
import com.ralrizo.babydaybook.utils.MyUnits;
import com.ralrizo.babydaybook.utils.ThemeUtils;
import com.github.mikephil.charting.charts.BarLineChartBase;
import com.github.mikephil.charting.charts.CombinedChart;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.CombinedData;

import java.io.File;
import java.io.FileOutputStream;

import org.joda.time.DateTime;

public class StatsActivity extends TypeActivity implements
        DaTypeSelectDialog.DaTypeSelectCallback,
        GroupSelectDialog.GroupSelectDialogCallbacks,
        FiltersBarFragment.FiltersBarFragmentCallbacks {

    private TextView daTypeTextView, groupTextView;
    private ImageView daTypeIcon;
    private CombinedChart chart1, chart2;
    /**
     * A null groupUid means all groups and an empty string means the "other" entry; both fields
     * survive recreation through onSaveInstanceState.
     */
    private String daType, groupUid;

    /**
     * Assigned only in initViewModel; every later stats call goes through its StatsLiveData.
     */
    private StatsViewModel statsViewModel;

    /**
     * Fills content_frame with the stats layout, resolves the selected type, builds the views and
     * starts observing. The order matters: the views must exist before the update methods write to
     * them, and the type and group are handed to the live data before observing, so the first load
     * already uses them.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewGroup viewGroup = findViewById(R.id.content_frame);
        LayoutInflater inflater = getLayoutInflater();
        inflater.inflate(R.layout.activity_stats, viewGroup, true);

        // Type passed by the launching screen; stays null when there are no extras.
        String daTypeFromIntent = null;
        if (getIntent().getExtras() != null)
            daTypeFromIntent = getIntent().getExtras().getString("EXTRA_DA_TYPE");

        // On a fresh start the intent's type is stored as the last stats type, and the filters bar
        // is created from the saved interval preference. After recreation the fragment manager
        // restores the fragment itself, so only the two fields are read back.
        if (savedInstanceState == null) {
            PrefsMgr.getInstance().prefs.edit().putString("stats_last_da_type", daTypeFromIntent).apply();

            FiltersBarFragment filtersBarFragment = FiltersBarFragment.newInstance(PrefsMgr.getInstance().getPrefStatsInterval());
            getSupportFragmentManager().beginTransaction().replace(R.id.filters_bar, filtersBarFragment, "FiltersBarFragment").commit();
        } else {
            daType = savedInstanceState.getString("STATE_KEY_DA_TYPE");
            groupUid = savedInstanceState.getString("STATE_KEY_GROUP_UID");
        }

        // A restored null type falls back to the intent's value.
        if (daType == null) daType = daTypeFromIntent;

        setupSelectionCards();
        setupPager();
        setupCharts();

        updateDaTypeUi(daType);
        updateGroupUi(groupUid);

        // statsViewModel is only set in initViewModel, so that method must have run by this point.
        statsViewModel.getStatsData().setDaTypeAndGroup(daType, groupUid);
        // Each loaded result redraws both charts from the same data.
        statsViewModel.getStatsData().observe(this, new LiveDataObserver() {
            @Override
            public void onChanged(@Nullable Object value) {
                StatsLoaderData loaderData = (StatsLoaderData) value;
                updateChart(chart1, loaderData);
                updateChart(chart2, loaderData);
            }
        });
    }

    /**
     * Creates the view model and returns it as the BabyViewModel the base class works with,
     * keeping the specific reference for the stats calls.
     */
    @Nullable
    @Override
    protected BabyViewModel initViewModel() {
        statsViewModel = ViewModelProviders.of(this).get(StatsViewModel.class);
        return statsViewModel;
    }

    /**
     * Rebinds the type card on each update so the dialog opens with the current baby and type. It
     * then passes the baby to the live data so the stats are rebuilt for that baby.
     */
    @Override
    protected void updateUi(final Baby baby) {
        super.updateUi(baby);
        findViewById(R.id.selected_da_type_card).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DaTypeSelectDialog.showDaTypeSelectDialog(StatsActivity.this, getSupportFragmentManager(), baby, daType, false);
            }
        });

        AppLog.d("baby: " + baby);
        statsViewModel.getStatsData().setBaby(baby);
    }

    /**
     * Looks up the selection views; the group card is the parent of the group text view, and it is
     * made visible and wired to open the group dialog.
     */
    private void setupSelectionCards() {
        daTypeIcon = findViewById(R.id.selected_da_type_icon);
        daTypeTextView = findViewById(R.id.selected_da_type);
        groupTextView = findViewById(R.id.selected_group);

        CardView cardView = ((CardView) groupTextView.getParent());
        cardView.setVisibility(View.VISIBLE);
        cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showGroupSelectDialog();
            }
        });
    }


    /**
     * Binds the tab strip to the pager and restores the last selected tab from preferences.
     */
    private void setupPager() {
        TabLayout tabLayout = findViewById(R.id.stats_tab_layout);

        ViewPager viewPager = findViewById(R.id.stats_tabs_pager);
        // Keeps up to two pages on each side of the current one alive, so switching tabs does not
        // recreate them.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setAdapter(new StatsPagerAdapter(getSupportFragmentManager()));

        tabLayout.setupWithViewPager(viewPager);

        // Restored before the listener is added, so this restore does not write the preference
        // again.
        viewPager.setCurrentItem(PrefsMgr.getInstance().getPrefStatsLastTab());

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            // Remembers the tab so the next visit opens on it.
            @Override
            public void onPageSelected(int position) {
                PrefsMgr.getInstance().prefs.edit().putInt("stats_last_tab", position).apply();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * Styles both charts and wires their share buttons.
     */
    private void setupCharts() {
        chart1 = findViewById(R.id.stats_chart1);
        styleChart(chart1);

        chart2 = findViewById(R.id.stats_chart2);
        styleChart(chart2);

        findViewById(R.id.share_chart1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareChart(chart1, "number_of_times");
            }
        });
        // The key is computed at click time from the current type, so it follows later type
        // changes.
        findViewById(R.id.share_chart2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareChart(chart2, getChartKey());
            }
        });

    }

    /**
     * Stores the selection so onCreate can read it back after recreation.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Save state
        outState.putString("STATE_KEY_DA_TYPE", daType);
        outState.putString("STATE_KEY_GROUP_UID", groupUid);
    }

    @Override
    protected String getActivitySubTitle() {
        return getString(R.string.statistics);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_stats, menu);
        return true;
    }

    @Override
    public void onStart() {
        super.onStart();

        /** Show Banner */
        showHideBanner();
    }

    /**
     * Maps a chart key to its title string; any key not listed falls back to the count title.
     */
    private String getChartTitle(String chartKey) {
        String chartTitle;
        switch (chartKey) {
            case "number_of_times":
                chartTitle = getString(R.string.number_of_times);
                break;
            case "duration":
                chartTitle = getString(R.string.duration);
                break;
            case "volume":
                chartTitle = getString(R.string.volume);
                break;
            case "temperature":
                chartTitle = getString(R.string.max_temperature);
                break;
            default:
                chartTitle = getString(R.string.number_of_times);
        }
        return chartTitle;
    }

    /**
     * Picks the second chart's measure. The checks run in order, so a type that has both an end
     * time and a volume shows duration. Null means the type has none of the three, and updateChart
     * then hides the second chart.
     */
    private String getChartKey() {
        if (DailyActionStatic.hasEndTime(daType)) return "duration";
        if (DailyActionStatic.hasVolume(daType)) return "volume";
        if (DailyActionStatic.isTypeTemperature(daType)) return "temperature";

        return null;
    }

    /**
     * Applies the shared look: theme text colors, no scaling or zoom but dragging allowed, x
     * labels at the bottom, a left axis from zero, a hidden right axis, and the legend above the
     * plot on the right.
     */
    private void styleChart(BarLineChartBase chart) {
        Description description = new Description();
        description.setTextColor(ThemeUtils.getTextPrimaryColor(this));
        description.setTextSize(16);
        description.setTextAlign(Paint.Align.LEFT);
        // The description is drawn at an x equal to the length of its current text plus
        // Static.getPixels(4), and at a y equal to its text size.
        description.setPosition(description.getText().length() + Static.getPixels(4), description.getTextSize());
        chart.setDescription(description);

        chart.setNoDataText(getString(R.string.no_data_found));
        chart.setNoDataTextColor(ThemeUtils.getTextPrimaryColor(this));

        chart.setDrawBorders(false);

        chart.setHardwareAccelerationEnabled(true);
        chart.setScaleEnabled(false);

        chart.setDragEnabled(true);
        chart.setPinchZoom(false);
        chart.setDoubleTapToZoomEnabled(false);

        // Adds extra space below the plot area.
        chart.setExtraOffsets(0, 0, 0, 10);


        XAxis xAxis;
        {   // X-AXIS
            xAxis = chart.getXAxis();
            xAxis.setDrawGridLines(false);
            xAxis.setTextColor(ThemeUtils.getTextSecondaryColor(this));
            xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
            xAxis.setGranularity(1f);
            xAxis.setLabelCount(15);
            // Entries sit at whole x indices, so starting at -0.5 leaves half a slot before the
            // first one; configureXAxis sets the matching maximum.
            xAxis.setAxisMinimum(-0.5f);
        }

        YAxis leftAxis;
        {   // LEFT AXIS
            leftAxis = chart.getAxisLeft();
            leftAxis.setDrawAxisLine(false);
            leftAxis.setTextColor(ThemeUtils.getTextSecondaryColor(this));
            leftAxis.setGridColor(ContextCompat.getColor(this, R.color.chart_grid_color));
            leftAxis.setGridLineWidth(1);
            leftAxis.setAxisMinimum(0f);
        }

        // Hidden completely, so only the left axis labels the values.
        YAxis rightAxis;
        {   // RIGHT AXIS
            rightAxis = chart.getAxisRight();
            rightAxis.setDrawAxisLine(false);
            rightAxis.setDrawGridLines(false);
            rightAxis.setDrawLabels(false);
        }

        Legend legend;
        {   // LEGEND
            legend = chart.getLegend();
            legend.setTextColor(ThemeUtils.getTextPrimaryColor(this));
            legend.setDrawInside(false);
            legend.setVerticalAlignment(Legend.LegendVerticalAlignment.TOP);
            legend.setHorizontalAlignment(Legend.LegendHorizontalAlignment.RIGHT);
        }
    }

    /**
     * Sets the smallest step between left-axis labels: 1/60 for duration, 0.1 for volume, and 1
     * for every other key, temperature included.
     */
    void setAxisGranularity(String chartKey, BarLineChartBase chart) {
        float granularity;
        switch (chartKey) {
            case "duration":
                granularity = 1 / 60f;
                break;
            case "volume":
                granularity = 0.1f;
                break;
            default:
                granularity = 1f;
        }
        chart.getAxisLeft().setGranularity(granularity);
    }

    /**
     * Switches a chart to a measure: the title, left-axis formatter, label step and tap marker all
     * follow the key.
     */
    public void setChartType(String chartKey, BarLineChartBase chart) {
        // Clears any highlighted entry, since its marker belonged to the previous data.
        chart.highlightValues(null);

        chart.getDescription().setText(getChartTitle(chartKey));

        chart.getAxisLeft().setValueFormatter(new StatsAxisValueFormatter(chartKey));

        setAxisGranularity(chartKey, chart);

        StatsMarkerView myMarkerView = new StatsMarkerView(this, chartKey);
        myMarkerView.setChartView(chart);
        chart.setMarker(myMarkerView);
    }

    /**
     * Colors the toolbar, status bar and type icon with the type's color and shows the type's
     * title.
     */
    private void updateDaTypeUi(String daType) {
        updateToolbarAndStatusBarColor(getWindow(), getSupportActionBar(), DailyActionStatic.getColor(daType));

        daTypeTextView.setText(DailyActionStatic.getDaTypeTitleResId(daType));
        daTypeIcon.setImageResource(DailyActionStatic.getWhiteIcon(daType));
        daTypeIcon.setColorFilter(DailyActionStatic.getColor(daType));
    }

    /**
     * A null id gives the all-groups text, an empty string gives the "other" text, and any other
     * id shows the title of the group read from SQLite.
     */
    private void updateGroupUi(String groupUid) {
        if (groupUid == null) {
            groupTextView.setText(getString(R.string.all_groups));
        } else if (groupUid.equals("")) {
            groupTextView.setText(getString(R.string.other));
        } else {
            Group group = mUiDataCtrl.getGroupFromSqlite(groupUid);
            groupTextView.setText(group.getTitle());
        }

    }

    /**
     * Opens the group picker for the current type and group.
     */
    private void showGroupSelectDialog() {
        // Showing a dialog fragment after the state is saved would fail, so the request is
        // dropped.
        if (Static.isActivityStateAlreadySaved(this)) return;

        String fragmentTag = "GroupSelectDialog";
        // The lookup by tag avoids stacking a second dialog when one is already showing.
        GroupSelectDialog groupSelectDialog = (GroupSelectDialog) getSupportFragmentManager().findFragmentByTag(fragmentTag);
        if (groupSelectDialog == null) {
            groupSelectDialog = GroupSelectDialog.newInstance(null, daType, groupUid, true);
            groupSelectDialog.show(getSupportFragmentManager(), fragmentTag);
        }
    }

    /**
     * Writes the chart as a PNG into the external cache directory and offers it through a share
     * chooser. Any failure along the way, including a missing cache directory, ends in a toast
     * carrying the exception text.
     */
    @SuppressWarnings("ResultOfMethodCallIgnored")
    private void shareChart(CombinedChart chart, String chartKey) {
        String fileName;
        // The current time in milliseconds keeps file names unique; for example, the name is
        // "BabyDaybook_", the type, "_duration", then the millis and ".png".
        fileName = "BabyDaybook_" + daType + "_" + chartKey + System.currentTimeMillis() + ".png";

        File dir = MyApp.getInstance().getExternalCacheDir();
        try {
            if (dir == null)
                throw new Exception("Cache directory not found");
            File file = new File(Static.getFormattedString("%s/%s", dir.getPath(), fileName));
            saveChartBitmap(chart, file.getPath());

            // The file is exposed through FileProvider under this authority, so the receiving app
            // reads it through a content URI rather than a raw path.
            Uri uri = FileProvider.getUriForFile(this, "com.ralrizo.babydaybook", file);

            int requestCodeShareChart = 5;
            Intent intentShareImage = new Intent();
            intentShareImage.setAction(Intent.ACTION_SEND);
            intentShareImage.setType("image/png");
            intentShareImage.putExtra(Intent.EXTRA_STREAM, uri);

            startActivityForResult(Intent.createChooser(intentShareImage, getText(R.string.share)), requestCodeShareChart);

        } catch (Exception e) {
            Static.showToast(MyApp.getInstance().getString(R.string.unable_to_create_file) + ": " + e, Toast.LENGTH_LONG);
        }
    }

    /**
     * Writes the chart's current bitmap to the given path as a PNG at quality 100.
     */
    private void saveChartBitmap(CombinedChart chart, String filePath) throws Exception {
        AppLog.d("filePath: " + filePath);
        FileOutputStream fileOutputStream = new FileOutputStream(filePath);

        // The description and legend are switched to a fixed dark grey for the exported image.
        // They are then set back to the theme color, so the on-screen chart keeps its look.
        chart.getDescription().setTextColor(ContextCompat.getColor(this, R.color.grey_900));
        chart.getLegend().setTextColor(ContextCompat.getColor(this, R.color.grey_900));

        chart.getChartBitmap().compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);

        chart.getDescription().setTextColor(ThemeUtils.getTextPrimaryColor(this));
        chart.getLegend().setTextColor(ThemeUtils.getTextPrimaryColor(this));

        fileOutputStream.close();
    }

    /**
     * Handles a type picked in the type dialog: it stores the type, resets the group, updates both
     * cards and reloads.
     */
    @Override
    public void onDaTypeSelected(String daTypeUid) {

        daType = daTypeUid;

        // Set before setDaType triggers the reload, so the new result carries the animate flag and
        // the charts animate in.
        statsViewModel.getStatsData().setAnimate(true);

        PrefsMgr.getInstance().prefs.edit().putString("stats_last_da_type", daTypeUid).apply();

        updateDaTypeUi(daTypeUid);
        // The group filter is cleared when the type changes; StatsLiveData.setDaType clears its
        // own copy too.
        groupUid = null;
        updateGroupUi(groupUid);

        statsViewModel.getStatsData().setDaType(daType);
    }

    /**
     * Applies the picked group and reloads with animation.
     */
    @Override
    public void onGroupSelected(Group group) {
        statsViewModel.getStatsData().setAnimate(true);

        groupUid = group.getUid();
        updateGroupUi(groupUid);

        statsViewModel.getStatsData().setGroupUid(groupUid);
    }


    private void updateChart(CombinedChart chart, StatsLoaderData loaderData) {
        chart.clear();

        // chart1 always shows counts. chart2 takes its key from the type, and its card is hidden
        // when there is no key, for example for a type with no end time, volume or temperature.
        String chartKey = "number_of_times";

        if (chart.getId() == R.id.stats_chart2) {
            chartKey = getChartKey();
            if (chartKey == null) {
                findViewById(R.id.chart2_card).setVisibility(View.GONE);
                return;
            } else
                findViewById(R.id.chart2_card).setVisibility(View.VISIBLE);
        }

        CombinedData combinedData = loaderData.getCombinedChartData(chartKey);
        // With no data for the key, the chart stays cleared and shows its no-data text.
        if (combinedData == null) return;

        // The key-specific settings and axis ranges are applied before setData, so they take
        // effect for the new data.
        setChartType(chartKey, chart);

        // AXIS SETTINGS
        configureXAxis(chartKey, chart, combinedData, loaderData);

        chart.setData(combinedData);

        // The flag is read from this result, which copied it when it was built. Resetting it in
        // the live data affects only later loads, so both charts of this result still animate,
        // while later reloads, such as after data-change events, only redraw.
        if (loaderData.isAnimate()) {
            chart.animateY(Constants.STATS_CHARTS_ANIM_DURATION);
            statsViewModel.getStatsData().setAnimate(false);
        } else
            chart.invalidate();
    }

    /**
     * Requests animation before the base class handles the baby change.
     */
    @Override
    protected void onBabyChangedFromUi(Baby baby) {
        statsViewModel.getStatsData().setAnimate(true);
        super.onBabyChangedFromUi(baby);
    }

    /**
     * Reloads for the new interval with animation; StatsLiveData skips the reload when the
     * interval is unchanged.
     */
    @Override
    public void onIntervalChanged(DateTime dateTimeFrom, DateTime dateTimeTo) {
        statsViewModel.getStatsData().setAnimate(true);
        statsViewModel.getStatsData().setInterval(dateTimeFrom, dateTimeTo);
    }

    /**
     * Stores the named interval under "stats_interval".
     */
    @Override
    public void onPredefinedIntervalSelected(String interval) {
        PrefsMgr.getInstance().prefs.edit().putString("stats_interval", interval).apply();
    }

    /**
     * Opens the pro tab for a locked feature, tagged with a "stats_" prefix; this is skipped once
     * the state is saved.
     */
    @Override
    public void onProOnlyFeatureClicked(String featureName) {
        if (isStateAlreadySaved) return;
        ProAndFriendInvitesDialog.showProAndInvitesDialog(getSupportFragmentManager(), ProAndFriendInvitesDialog.PRO_TAB, "stats_" + featureName);
    }

    /**
     * Sets the x labels, rotation and range from the data, and the left-axis range from the key.
     */
    private void configureXAxis(String chartKey, BarLineChartBase chart, ChartData chartData, StatsLoaderData loaderData) {
        XAxis xAxis = chart.getXAxis();

        // The formatter turns x indices into labels using the loaded interval and period type.
        xAxis.setValueFormatter(new StatsXAxisValueFormatter(chartData, loaderData.getFromDt(), loaderData.getToDt(), loaderData.getPeriodType()));

        // A largest x index above 7 turns the labels vertical; for example, 31 daily values run
        // from x 0 to 30 and get a 90 degree rotation.
        float rc = (chartData.getXMax() > 7) ? 90f : 0; // Rotation
        xAxis.setLabelRotationAngle(rc);
        // The maximum mirrors the -0.5 minimum, leaving half a slot after the last entry; it is
        // only set when the largest y value is not zero.
        if (chartData.getYMax() != 0)
            xAxis.setAxisMaximum(chartData.getXMax() + 0.5f);

        YAxis leftAxis = chart.getAxisLeft();
        // Temperature uses a fixed range from MyUnits. Other keys start at 0 with an automatic
        // maximum, which also drops a temperature maximum left over from an earlier type.
        if (chartKey.equals("temperature")) {
            float minTemp = (float) MyUnits.getMinTemperatureValue(false);
            float maxTemp = (float) MyUnits.getMaxTemperatureValue(false);
            leftAxis.setAxisMinimum(minTemp);
            leftAxis.setAxisMaximum(maxTemp);
        } else {
            leftAxis.setAxisMinimum(0f);
            leftAxis.resetAxisMaximum();
        }
    }
}
