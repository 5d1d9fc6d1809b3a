/*
 * Defines the calls a stats chart model receives: actions per period, period and day changes, and
 * final setup, plus access to its combined or pie chart data.
 */
package com.ralrizo.babydaybook.stats.models;

import com.ralrizo.babydaybook.stats.StatsDailyAction;
import com.github.mikephil.charting.data.CombinedData;

import java.util.List;

public interface ChartDataListener {

    void onPeriodChanged(int value);

    void addDaToChart(StatsDailyAction da, long periodStartMillis, long periodEndMillis);

    void setupChartData();

    void onDayChanged();

    String getChartType();

    CombinedData getCombinedChartData();
    List<PieChartData> getPieChartsData();
}
