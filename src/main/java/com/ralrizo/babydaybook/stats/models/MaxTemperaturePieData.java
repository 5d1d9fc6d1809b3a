/*
 * Shows the highest temperature over the period as a single-slice pie, with the date of that
 * reading as the subtitle. Each added activity's temperature is converted using the baby's units
 * setting and compared against the current maximum held in firstSum.
 */
package com.ralrizo.babydaybook.stats.models;

import android.content.Context;

import com.ralrizo.babydaybook.R;
import com.ralrizo.babydaybook.data.models.Baby;
import com.ralrizo.babydaybook.stats.StatsDailyAction;
import com.ralrizo.babydaybook.utils.MyUnits;
import com.github.mikephil.charting.formatter.IValueFormatter;

import org.joda.time.DateTime;

public class MaxTemperaturePieData extends BasePieChartData {

    private Baby baby;

    /**
     * Stays null until some reading exceeds the stored maximum, so the subtitle can be null.
     */
    private String maxTemperatureDate;

    MaxTemperaturePieData(Context context, Baby baby, String daType) {
        super(context, daType);
        this.baby = baby;
    }

    @Override
    protected void setupDataSetsLabels() {
        // An empty label keeps one data set without showing a name on the slice.
        labels.add("");
    }

    @Override
    protected String getChartTitle() {
        return mContext.getString(R.string.max_temperature);
    }

    @Override
    protected IValueFormatter getValueFormatter() {
        return new StatsPieChartValueFormatter(StatsLoaderData.CHART_TYPE_TEMPERATURE);
    }

    @Override
    float getTotalYValue() {
        return firstSum;
    }

    @Override
    String getSubtitle() {
        return maxTemperatureDate;
    }

    @Override
    public void addDaToChart(StatsDailyAction da, long fromMillis, long toMillis) {
        float maxTemperature = (float) MyUnits.getConvertedTemperature(da.getTemperature(),
                                                                       baby.isConvertUnitsEnabled());
        // On a tie the first reading's date is kept, since only a strictly higher value replaces
        // it.
        if (maxTemperature > firstSum) {
            firstSum = maxTemperature;
            maxTemperatureDate = new DateTime(da.getStartMillis()).toString("MMM dd, YYYY");
        }
    }

}
