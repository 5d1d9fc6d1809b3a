/*
 * Holds what one pie chart needs for display: the centre label, the centre value and the chart's
 * PieData, all set at construction and read only through getters.
 */
package com.ralrizo.babydaybook.stats.models;

import com.github.mikephil.charting.data.PieData;

public class PieChartData {

    private String pieCenterLabel;

    private float pieCenterValue;

    private PieData pieData;

    public PieChartData(String pieCenterLabel, float pieCenterValue, PieData pieData) {
        this.pieCenterLabel = pieCenterLabel;
        this.pieCenterValue = pieCenterValue;
        this.pieData = pieData;
    }

    public float getPieCenterValue() {
        return pieCenterValue;
    }

    public PieData getPieData() {
        return pieData;
    }

    public String getPieCenterLabel() {
        return pieCenterLabel;
    }

}
