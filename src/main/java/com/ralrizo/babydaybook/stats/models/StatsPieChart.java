/*
 * Contract for a pie chart model: set up, receive activities and day changes, then hand back its
 * display data.
 */
package com.ralrizo.babydaybook.stats.models;

import com.ralrizo.babydaybook.stats.StatsDailyAction;

public interface StatsPieChart {

    void setupChartData();

    void onDayChanged();

    void addDaToChart(StatsDailyAction da, long fromMillis, long toDateMills);

    PieChartData getChartData();

}
