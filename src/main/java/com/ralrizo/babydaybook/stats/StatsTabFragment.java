/*
 * Shows up to three donut pie charts for one statistics tab, chosen by the tab type string given
 * at creation. onCreateView reads that type, inflates three chart slots and styles each chart.
 * onActivityCreated then subscribes to a StatsViewModel scoped to the hosting activity, so every
 * tab shares one data stream. Each update runs showData, which clears and hides all slots and then
 * fills one slot per PieChartData for this tab, or shows a no-data text. The centre text shows a
 * total or an average, and switches to the selected slice's label and value while a slice is
 * selected.
 */
package com.ralrizo.babydaybook.stats;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralrizo.babydaybook.Constants;
import com.ralrizo.babydaybook.R;
import com.ralrizo.babydaybook.base.livedata.LiveDataObserver;
import com.ralrizo.babydaybook.base.viewmodels.ViewModelProviders;
import com.ralrizo.babydaybook.stats.models.PieChartData;
import com.ralrizo.babydaybook.stats.models.StatsLoaderData;
import com.ralrizo.babydaybook.utils.ThemeUtils;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

import java.util.List;

public class StatsTabFragment extends Fragment {

    private String tabType;
    private StatsViewModel viewModel;

    private View chartLayout1;
    private View chartLayout2;
    private View chartLayout3;
    private TextView noDataView;

    /**
     * The type goes into the fragment arguments so that it survives fragment re-creation;
     * onCreateView reads it back under the same key.
     */
    public static StatsTabFragment newInstance(String tabType) {
        Bundle args = new Bundle();
        args.putString("ARG_KEY_TAB_TYPE", tabType);
        StatsTabFragment fragment = new StatsTabFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Expects getArguments() to be non-null, so the fragment has to be created through
        // newInstance.
        tabType = getArguments().getString("ARG_KEY_TAB_TYPE");
        ViewGroup root = (ViewGroup) inflater.inflate(R.layout.fragment_stats_tab, container, false);

        chartLayout1 = root.findViewById(R.id.chartLayout1);
        setupChart(chartLayout1.findViewById(R.id.chart));
        chartLayout2 = root.findViewById(R.id.chartLayout2);
        setupChart(chartLayout2.findViewById(R.id.chart));
        chartLayout3 = root.findViewById(R.id.chartLayout3);
        setupChart(chartLayout3.findViewById(R.id.chart));

        noDataView = root.findViewById(R.id.no_data_text);

        return root;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Scoped to the hosting StatsActivity rather than this fragment, so all tabs observe the
        // same data; the cast fails under any other host activity.
        viewModel = ViewModelProviders.of((StatsActivity)getActivity()).get(StatsViewModel.class);
        viewModel.getStatsData().observe(this, new LiveDataObserver<StatsLoaderData>() {
            @Override
            public void onChanged(StatsLoaderData statsData) {
                applyData(statsData);
            }

            public void applyData(StatsLoaderData retainer) {
                // The animate flag arrives with each data update, so a refresh can redraw without
                // replaying the animation.
                showData(retainer, retainer.isAnimate());
            }
        });
    }

    private void setupChart(PieChart chart) {
        // An empty no-data text leaves a cleared chart blank; the fragment's own noDataView covers
        // the empty case.
        chart.setNoDataText("");
        chart.setDrawHoleEnabled(true);
        chart.setHoleColor(Color.TRANSPARENT);
        // A hole radius of 70 inside a transparent circle of 73 (both percent of the radius)
        // leaves a thin ring in the secondary text colour between the hole and the slices.
        chart.setHoleRadius(70f);
        chart.setDrawCenterText(true);
        chart.setTransparentCircleRadius(73f);
        chart.setTransparentCircleColor(ThemeUtils.getTextSecondaryColor(getContext()));
        chart.setCenterTextSize(14f);
        chart.setCenterTextRadiusPercent(96f);
        chart.setCenterTextColor(ThemeUtils.getTextPrimaryColor(getContext()));
        chart.getLegend().setEnabled(false);
        chart.getDescription().setEnabled(false);
        chart.setDrawEntryLabels(false);
        chart.setRotationEnabled(false);
    }

    private SpannableString buildCenterText(String centerText, String centerValue) {
        // The value comes first, then the text on a new line; for example "12" and "Total" give
        // "12\nTotal". An empty text shows the value alone, and the spans after the value then
        // cover nothing.
        SpannableString centerString = new SpannableString(centerValue + (centerText.equals("") ? "" : "\n" + centerText));
        // The value is drawn in the primary colour, and everything after it in the secondary
        // colour at 80% size.
        centerString.setSpan(new ForegroundColorSpan(ThemeUtils.getTextPrimaryColor(getContext())), 0, centerValue.length(), 0);
        centerString.setSpan(new ForegroundColorSpan(ThemeUtils.getTextSecondaryColor(getContext())), centerValue.length(), centerString.length(), 0);
        centerString.setSpan(new RelativeSizeSpan(.8f), centerValue.length(), centerString.length(), 0);
        return centerString;
    }

    private void showData(StatsLoaderData retainer, boolean animate) {
        noDataView.setVisibility(View.GONE);
        // Clearing and hiding all three slots first keeps a reload that has fewer charts from
        // leaving a chart from the previous data on screen.
        clearCharts();
        hideCharts();
        int chartCounter = 0;
        List<PieChartData> pieChartData = retainer.getPieChartData(tabType);
        // Only three slots exist; chartLayoutAt sends any index above 2 to the first slot.
        for(int i = 0; i < pieChartData.size(); i++) {
            final PieChartData chartData = pieChartData.get(i);
            final PieData pieData = chartData.getPieData();
            View chartLayout = chartLayoutAt(i);
            chartLayout.setVisibility(View.VISIBLE);
            TextView chartTitle = chartLayout.findViewById(R.id.chart_title);
            chartTitle.setText(pieData.getDataSet().getLabel());
            final PieChart chart = chartLayout.findViewById(R.id.chart);
            // The listener keeps chartData so it can restore this default centre text when the
            // selection is cleared.
            updateCenterText(chart, chartData);
            bindSelectionListener(chart, chartData);
            chart.setData(pieData);
            // animateY redraws while it runs; otherwise invalidate forces a redraw with the new
            // data.
            if (animate) {
                chart.animateY(Constants.STATS_CHARTS_ANIM_DURATION);
            } else {
                chart.invalidate();
            }
            chartCounter++;
        }

        // chartCounter always ends equal to the list size, so the no-data text appears exactly
        // when this tab's list is empty.
        if (chartCounter == 0) {
            noDataView.setVisibility(View.VISIBLE);
        }
    }

    private void bindSelectionListener(final PieChart chart, final PieChartData chartData) {
        chart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
            @Override
            public void onValueSelected(Entry e, Highlight h) {
                String centerText = ((PieEntry)e).getLabel();
                // Formats the selected slice's value with its data set's own formatter, so the
                // centre uses the same units as the slices.
                String centerValue = ((PieDataSet)((PieData)chart.getData()).getDataSetForEntry(e)).getValueFormatter().getFormattedValue(h.getY(), null, 0, null);
                chart.setCenterText(buildCenterText(centerText, centerValue));
            }

            @Override
            public void onNothingSelected() {
                updateCenterText(chart, chartData);
            }
        });
    }

    private void updateCenterText(PieChart chart, PieChartData chartData) {
        // On the period tab, temperature charts use the chart's own centre label (empty when
        // null), and count, duration and volume charts say total. Every other combination,
        // including all day and activity tabs and any time_between chart, says average. For
        // example, a period-tab chart whose label matches the volume string reads "Total".
        String centerText = getString(R.string.total);
        // The average is shown unless a period tab chart overrides it
        boolean useAverage = true;
        // The branch is chosen by matching the data set label against localized strings, so
        // changing those resource strings changes which branch applies.
        switch(chartKeyFor(chartData.getPieData().getDataSet().getLabel())) {
            case "temperature":
                if (tabType.equals("period_tab")) {
                    centerText = chartData.getPieCenterLabel() == null ? "" : chartData.getPieCenterLabel();
                    useAverage = false;
                }
                break;
            case "number_of_times":
            case "duration":
            case "volume":
                if (tabType.equals("period_tab")) {
                    useAverage = false;
                }
                break;
        }
        // Whichever label is chosen, the value shown is getPieCenterValue formatted by the data
        // set's formatter.
        chart.setCenterText(buildCenterText(useAverage ? getString(R.string.average) : centerText,
                chartData.getPieData().getDataSet().getValueFormatter()
                        .getFormattedValue(chartData.getPieCenterValue(), null, 0, null)));
    }

    private void clearCharts() {
        ((PieChart)chartLayout1.findViewById(R.id.chart)).clear();
        ((PieChart)chartLayout2.findViewById(R.id.chart)).clear();
        ((PieChart)chartLayout3.findViewById(R.id.chart)).clear();
    }

    private void hideCharts() {
        chartLayout1.setVisibility(View.GONE);
        chartLayout2.setVisibility(View.GONE);
        chartLayout3.setVisibility(View.GONE);
    }

    /**
     * Labels that match none of the strings fall back to number_of_times and so follow the count
     * rules in updateCenterText.
     */
    private String chartKeyFor(String label) {
        String key;
        if (label.equals(getString(R.string.number_of_times))) {
            key = "number_of_times";
        } else if (label.equals(getString(R.string.duration))) {
            key = "duration";
        } else if (label.equals(getString(R.string.volume))) {
            key = "volume";
        } else if (label.equals(getString(R.string.max_temperature))) {
            key = "temperature";
        } else if (label.equals(getString(R.string.time_between_activities))) {
            key = "time_between";
        } else {
            key = "number_of_times";
        }
        return key;
    }

    private View chartLayoutAt(int pieNumber) {
        View selectedChartLayout;
        switch(pieNumber) {
            // The default case shares slot one with index 0.
            case 0: default: selectedChartLayout = chartLayout1; break;
            case 1: selectedChartLayout = chartLayout2; break;
            case 2: selectedChartLayout = chartLayout3; break;
        }
        return selectedChartLayout;
    }

}
