/*
 * Supplies the pie charts of the interval tab, choosing which ones apply to the activity type. The
 * number-of-times pie is always added first and the time-between pie always last. Volume, duration
 * and maximum-temperature pies are added in between only when the type has a volume, has an end
 * time or is a temperature reading.
 */
package com.ralrizo.babydaybook.stats.models;

import android.content.Context;

import com.ralrizo.babydaybook.da.DailyActionStatic;
import com.ralrizo.babydaybook.data.models.Baby;

public class IntervalTabChartsData extends BaseTabChartsData {

    IntervalTabChartsData(Context context, Baby baby, String daType) {
        super(context, baby, daType);
    }

    @Override
    public String getChartType() {
        return StatsLoaderData.CHART_TYPE_INTERVAL_TAB;
    }

    @Override
    protected void setupPieCharts() {
        pieCharts.add(new NumberOfTimesPieData(mContext, mDaType));
        if (DailyActionStatic.hasVolume(mDaType)) {
            pieCharts.add(new VolumePieData(mContext, mBaby, mDaType));
        }
        if (DailyActionStatic.hasEndTime(mDaType)) {
            pieCharts.add(new DurationPieData(mContext, mDaType));
        }
        if (DailyActionStatic.isTypeTemperature(mDaType)) {
            pieCharts.add(new MaxTemperaturePieData(mContext, mBaby, mDaType));
        }
        pieCharts.add(new TimeBetweenPieData(mContext, mDaType));
    }

}
