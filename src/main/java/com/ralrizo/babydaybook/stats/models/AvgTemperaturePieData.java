/*
 * Averages the temperature readings of one action type in a single pie slice. Each reading is
 * converted by the baby's unit setting before it is summed.
 */
package com.ralrizo.babydaybook.stats.models;

import android.content.Context;

import com.ralrizo.babydaybook.R;
import com.ralrizo.babydaybook.data.models.Baby;
import com.ralrizo.babydaybook.stats.StatsDailyAction;
import com.ralrizo.babydaybook.utils.MyUnits;
import com.github.mikephil.charting.formatter.IValueFormatter;

public class AvgTemperaturePieData extends BasePieChartData {

    /**
     * Number of readings added so far, used as the divisor for the average.
     */
    private int count;
    private Baby baby;

    AvgTemperaturePieData(Context context, Baby baby, String daType) {
        super(context, daType);
        this.baby = baby;
    }

    @Override
    protected void setupDataSetsLabels() {
        labels.add(mContext.getString(R.string.average));
    }

    @Override
    protected String getChartTitle() {
        return mContext.getString(R.string.temperature);
    }

    @Override
    protected IValueFormatter getValueFormatter() {
        return new StatsPieChartValueFormatter("temperature");
    }

    @Override
    public void addDaToChart(StatsDailyAction da, long periodStartMillis, long periodEndMillis) {
        // Each reading is converted before summing, so every value in the average uses the same
        // unit.
        float temperature = (float) MyUnits.getConvertedTemperature(da.getTemperature(), baby.isConvertUnitsEnabled());
        firstSum += temperature;
        count++;
    }

    @Override
    float getTotalYValue() {
        if (pieData.getEntryCount() == 0) return 0;
        return pieData.getYValueSum() / pieData.getEntryCount();
    }

    @Override
    protected float getUpdatedYValue(float yValue) {
        // Guards against dividing by zero; for example, readings of 36.5 and 37.5 give 74 / 2 =
        // 37.
        if (count == 0) {
            return yValue;
        } else {
            return yValue / count;
        }
    }
}
