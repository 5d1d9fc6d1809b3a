/*
 * Gathers every chart model for one baby, activity type and date range, and fans each call out to
 * all of them. The constructor registers the interval, day and activity tab models, plus the
 * per-metric chart models that apply to the type. Callers feed activities through addDaToCharts,
 * announce day and period changes, and call setupChartsData. They then read results by chart type
 * through getCombinedChartData or getPieChartData, which compare against the CHART_TYPE constants.
 */
package com.ralrizo.babydaybook.stats.models;

import android.content.Context;

import com.ralrizo.babydaybook.da.DailyActionStatic;
import com.ralrizo.babydaybook.data.models.Baby;
import com.ralrizo.babydaybook.stats.StatsDailyAction;
import com.github.mikephil.charting.data.CombinedData;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.Days;

public class StatsLoaderData {

    /**
     * Keys that identify the tab models; IntervalTabChartsData reports CHART_TYPE_INTERVAL_TAB as
     * its chart type.
     */
    public static final String CHART_TYPE_DAY_TAB = "day_tab";
    public static final String CHART_TYPE_INTERVAL_TAB = "period_tab";
    public static final String CHART_TYPE_ACTIVITY_TAB = "activity_tab";

    /**
     * Metric keys used both for chart-type lookups and by StatsPieChartValueFormatter to choose
     * how a value is printed.
     */
    public static final String CHART_TYPE_NUMBER_OF_TIMES = "number_of_times";
    public static final String CHART_TYPE_DURATION = "duration";
    public static final String CHART_TYPE_VOLUME = "volume";
    public static final String CHART_TYPE_TEMPERATURE = "temperature";
    public static final String CHART_TYPE_TIME_BETWEEN = "time_between";

    private Baby baby;

    private String daType;

    private int periodType;

    private DateTime fromDt;
    private DateTime toDt;

    /**
     * Listeners in registration order; every broadcast method walks this list, and the lookups
     * return the first match.
     */
    private ArrayList<ChartDataListener> chartListeners;

    private boolean animate;

    public StatsLoaderData(Context context, Baby baby, String daType, DateTime fromDt, DateTime toDt,
                           int periodType) {
        chartListeners = new ArrayList<>();

        this.baby = baby;
        this.daType = daType;
        this.fromDt = fromDt;
        this.toDt = toDt;
        this.periodType = periodType;

        // Inclusive day count passed to the day tab: a from-date and to-date six days apart give
        // 7, and equal dates give 1.
        int daysCount = Days.daysBetween(fromDt, toDt).getDays() + 1;

        addChartListener(new IntervalTabChartsData(context, baby, daType));
        addChartListener(new DayTabChartsData(context, baby, daType, daysCount));
        addChartListener(new ActivityTabChartsData(context, baby, daType));

        addChartListener(new NumberOfTimesChartData(context, daType));
        // Optional models are added only when the activity type has the matching data, so a lookup
        // for an absent metric returns null.
        if (DailyActionStatic.hasEndTime(daType)) {
             addChartListener(new DurationChartData(context, daType));
        }
        if (DailyActionStatic.hasVolume(daType)) {
            addChartListener(new VolumeChartData(context, baby, daType));
        }
        if (DailyActionStatic.isTypeTemperature(daType)) {
            addChartListener(new MaxTemperatureChartData(context, baby));
        }
    }

    private void addChartListener(ChartDataListener chartDataListener) {
        chartListeners.add(chartDataListener);
    }

    /**
     * Each activity goes to every model with the same range bounds; each model decides which parts
     * it uses.
     */
    public void addDaToCharts(StatsDailyAction da, long fromMillis, long toMillis) {
        for (ChartDataListener listener : chartListeners) {
            listener.addDaToChart(da, fromMillis, toMillis);
        }
    }

    public void onPeriodChanged(int periodType) {
        for (ChartDataListener listener : chartListeners) {
            listener.onPeriodChanged(periodType);
        }
    }

    public void onDayChanged() {
        for (ChartDataListener listener : chartListeners) {
            listener.onDayChanged();
        }
    }

    public void setupChartsData() {
        for (ChartDataListener listener : chartListeners) {
            listener.setupChartData();
        }
    }

    /**
     * Returns null when no registered model reports the requested chart type.
     */
    public CombinedData getCombinedChartData(String chartType) {
        for (ChartDataListener listener : chartListeners) {
            if (listener.getChartType().equals(chartType)) {
                return listener.getCombinedChartData();
            }
        }
        return null;
    }

    /**
     * Uses the same first-match lookup as getCombinedChartData and returns null for an unknown tab
     * type.
     */
    public List<PieChartData> getPieChartData(String tabType) {
        for (ChartDataListener listener : chartListeners) {
            if (listener.getChartType().equals(tabType)) {
                return listener.getPieChartsData();
            }
        }
        return null;
    }

    public Baby getBaby() {
        return baby;
    }

    public String getDaType() {
        return daType;
    }

    public DateTime getFromDt() {
        return fromDt;
    }

    public DateTime getToDt() {
        return toDt;
    }

    public int getPeriodType() {
        return periodType;
    }

    /**
     * Stored for callers; nothing in this class reads it.
     */
    public boolean isAnimate() {
        return animate;
    }

    public void setAnimate(boolean animate) {
        this.animate = animate;
    }

}
