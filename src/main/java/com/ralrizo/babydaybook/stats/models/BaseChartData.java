/*
 * Accumulates per-period totals for one action type and turns them into a combined bar-and-line
 * chart. Subclasses add labels in setupDataSetsLabels and fill firstSum to thirdSum in
 * addDaToChart. Each onPeriodChanged stores the sums as entries at the given x value and zeroes
 * them. Once all periods are in, setupChartData builds the data sets from those entries.
 */
package com.ralrizo.babydaybook.stats.models;

import android.content.Context;

import com.ralrizo.babydaybook.da.DailyActionStatic;
import com.ralrizo.babydaybook.utils.ThemeUtils;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.CombinedData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseChartData implements ChartDataListener {

    protected abstract String getType();
    protected abstract void setupDataSetsLabels();
    protected Context mContext;
    protected String mDaType;

    /**
     * Running totals for the current period, one per label, in label order.
     */
    float firstSum;
    float secondSum;
    float thirdSum;

    ArrayList<String> labels;
    private ArrayList<Entry> lineEntries;
    private ArrayList<BarEntry> barEntries, extraBarEntries;
    private CombinedData combinedData;

    /**
     * The lists are created before setupDataSetsLabels runs because that subclass hook adds to
     * labels. The hook runs before any subclass field initializer or constructor body, so it can
     * rely only on mContext and mDaType.
     */
    BaseChartData(Context context, String daType) {
        labels = new ArrayList<>();
        combinedData = new CombinedData();
        lineEntries = new ArrayList<>();
        barEntries = new ArrayList<>();
        extraBarEntries = new ArrayList<>();
        mContext = context;
        mDaType = daType;
        setupDataSetsLabels();
    }

    private void styleLineDataSet(LineDataSet lineDataSet) {
        int color = getSeriesColor(0);
        lineDataSet.setColor(color);
        lineDataSet.setLineWidth(2f);
        lineDataSet.setDrawValues(false);
        lineDataSet.setDrawCircles(false);
        lineDataSet.setHighLightColor(color);
        lineDataSet.enableDashedHighlightLine(10f, 5f, 0f);
    }

    private void styleBarDataSet(BarDataSet barDataSet, int index) {
        barDataSet.setColor(getSeriesColor(index));
        barDataSet.setDrawValues(false);
    }

    /**
     * With two bar sets, each group spans (0.42 + 0.01) * 2 + 0.14 = 1.0 x units. Starting at -0.5
     * centers the first group on x = 0.
     */
    private void styleBarData(BarData barData) {
        barData.setBarWidth(0.42f);
        barData.groupBars(-0.5f, 0.14f, 0.01f);
    }

    /**
     * Index 0 and any unknown index use the type's base color; indices 1 and 2 use the 0.8 and 0.6
     * shades.
     */
    private int getSeriesColor(int index) {
        switch (index) {
            case 0:
            default:
                return DailyActionStatic.getColor(mDaType);
            case 1:
                return ThemeUtils.getModifiedColor(DailyActionStatic.getColor(mDaType), 0.8f);
            case 2:
                return ThemeUtils.getModifiedColor(DailyActionStatic.getColor(mDaType), 0.6f);
        }
    }

    @Override
    public void onPeriodChanged(int value) {
        addPeriodEntries(value);
        firstSum = 0;
        secondSum = 0;
        thirdSum = 0;
    }

    private void addPeriodEntries(int value) {
        // A single label is drawn as bars. With more labels, the first sum becomes the line and
        // the others become bars.
        if (labels.size() == 1) {
            barEntries.add(new BarEntry(value, firstSum));
        } else {
            lineEntries.add(new Entry(value, firstSum));

            if (labels.size() > 1) barEntries.add(new BarEntry(value, secondSum));
            if (labels.size() > 2) extraBarEntries.add(new BarEntry(value, thirdSum));
        }
    }

    @Override
    public void setupChartData() {
        if (labels.size() == 1) {
            BarDataSet barDataSet = new BarDataSet(barEntries, labels.get(0));
            styleBarDataSet(barDataSet, 1);
            BarData barData = new BarData(barDataSet);
            combinedData.setData(barData);
        } else {
            LineDataSet lineDataSet = new LineDataSet(lineEntries, labels.get(0));
            styleLineDataSet(lineDataSet);
            LineData lineData = new LineData(lineDataSet);
            combinedData.setData(lineData);

            BarData barData = new BarData();
            if (labels.size() > 1) {
                BarDataSet leftBarDataSet = new BarDataSet(barEntries, labels.get(1));
                styleBarDataSet(leftBarDataSet, 1);
                barData.addDataSet(leftBarDataSet);
            }

            if (labels.size() > 2) {
                BarDataSet rightBarDataSet = new BarDataSet(extraBarEntries, labels.get(2));
                styleBarDataSet(rightBarDataSet, 2);
                barData.addDataSet(rightBarDataSet);
            }

            // Grouping is applied only when more than one bar set must sit side by side.
            if (barData.getDataSetCount() > 1) styleBarData(barData);
            combinedData.setData(barData);
        }
    }

    @Override
    public String getChartType() {
        return getType();
    }

    @Override
    public CombinedData getCombinedChartData() {
        return combinedData;
    }

    @Override
    public List<PieChartData> getPieChartsData() {
        // Bar and line charts supply no pie data, so this returns null.
        return null;
    }

    @Override
    public void onDayChanged() { }
}
