/*
 * Builds the pie charts for one action type over an interval of days. The count and time-between
 * charts are always included; volume and duration charts are added when the type has those values.
 */
package com.ralrizo.babydaybook.stats.models;

import android.content.Context;

import com.ralrizo.babydaybook.da.DailyActionStatic;
import com.ralrizo.babydaybook.data.models.Baby;

public class DayTabChartsData extends BaseTabChartsData {

    DayTabChartsData(Context context, Baby baby, String daType, int intervalDays) {
        super(context, baby, daType, intervalDays);
    }

    @Override
    protected void setupPieCharts() {
        // mIntervalDays is already set here because the base constructor assigns it before calling
        // setupPieCharts.
        pieCharts.add(new NumberOfTimesPieData(mContext, mDaType, mIntervalDays));

        if (DailyActionStatic.hasVolume(mDaType)) {
            pieCharts.add(new VolumePieData(mContext, mBaby, mDaType, mIntervalDays));
        }

        if (DailyActionStatic.hasEndTime(mDaType)) {
            pieCharts.add(new DurationPieData(mContext, mDaType, mIntervalDays));
        }

        pieCharts.add(new TimeBetweenPieData(mContext, mDaType, mIntervalDays));
    }

    @Override
    public String getChartType() {
        return "day_tab";
    }
}
