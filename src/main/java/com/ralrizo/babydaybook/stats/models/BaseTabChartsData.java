/*
 * Groups several pie charts for one action type and forwards each action, setup call and day
 * change to all of them in list order. Subclasses fill pieCharts in setupPieCharts.
 * getPieChartsData then collects one PieChartData per chart in that same order.
 */
package com.ralrizo.babydaybook.stats.models;

import android.content.Context;

import com.ralrizo.babydaybook.data.models.Baby;
import com.ralrizo.babydaybook.stats.StatsDailyAction;
import com.github.mikephil.charting.data.CombinedData;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseTabChartsData implements ChartDataListener {

    protected String mDaType;
    protected Baby mBaby;
    protected Context mContext;
    protected int mIntervalDays;
    ArrayList<StatsPieChart> pieCharts;

    BaseTabChartsData(Context context, Baby baby, String daType) {
        initialize(context, baby, daType);
    }

    BaseTabChartsData(Context context, Baby baby, String daType, int intervalDays) {
        // Set before initialize so that setupPieCharts can pass it to the charts it creates. The
        // three-argument constructor leaves it at 0.
        mIntervalDays = intervalDays;
        initialize(context, baby, daType);
    }

    private void initialize(Context context, Baby baby, String daType) {
        pieCharts = new ArrayList<>();
        mContext = context;
        mBaby = baby;
        mDaType = daType;
        setupPieCharts();
    }

    protected abstract void setupPieCharts();

    @Override
    public void onPeriodChanged(int value) { }

    @Override
    public void addDaToChart(StatsDailyAction da, long periodStartMillis, long periodEndMillis) {
        for (StatsPieChart pieChart : pieCharts) {
            pieChart.addDaToChart(da, periodStartMillis, periodEndMillis);
        }
    }

    @Override
    public void setupChartData() {
        for (StatsPieChart pieChart : pieCharts) {
            pieChart.setupChartData();
        }
    }

    @Override
    public List<PieChartData> getPieChartsData() {
        List<PieChartData> result = new ArrayList<>();
        for (StatsPieChart pieChart : pieCharts) {
            result.add(pieChart.getChartData());
        }
        return result;
    }

    @Override
    public CombinedData getCombinedChartData() {
        // Tabs hold only pie charts, so there is no combined chart data.
        return null;
    }

    @Override
    public void onDayChanged() {
        for (StatsPieChart pieChart : pieCharts) {
            pieChart.onDayChanged();
        }
    }
}
