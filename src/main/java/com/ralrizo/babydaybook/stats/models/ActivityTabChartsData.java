/*
 * Builds the set of average pie charts for one action type. The charts it includes depend on what
 * the type records, and all data reaches them through the base tab class.
 */
package com.ralrizo.babydaybook.stats.models;

import android.content.Context;

import com.ralrizo.babydaybook.da.DailyActionStatic;
import com.ralrizo.babydaybook.data.models.Baby;

public class ActivityTabChartsData extends BaseTabChartsData {

    ActivityTabChartsData(Context context, Baby baby, String daType) {
        super(context, baby, daType);
    }

    /**
     * Runs from the base constructor, so only the fields set in initialize are ready here. A type
     * with volume, end time and temperature gets all three charts.
     */
    @Override
    protected void setupPieCharts() {
        if (DailyActionStatic.hasVolume(mDaType)) {
            pieCharts.add(new AvgVolumePieData(mContext, mBaby, mDaType));
        }
        if (DailyActionStatic.hasEndTime(mDaType)) {
            pieCharts.add(new AvgDurationPieData(mContext, mDaType));
        }
        if (DailyActionStatic.isTypeTemperature(mDaType)) {
            pieCharts.add(new AvgTemperaturePieData(mContext, mBaby, mDaType));
        }
    }

    @Override
    public String getChartType() {
        return "activity_tab";
    }
}
