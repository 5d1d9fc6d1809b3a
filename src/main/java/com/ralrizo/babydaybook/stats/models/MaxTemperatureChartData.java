/*
 * Tracks the highest temperature among the added activities as the single data set of the
 * temperature chart.
 */
package com.ralrizo.babydaybook.stats.models;

import android.content.Context;

import com.ralrizo.babydaybook.R;
import com.ralrizo.babydaybook.data.models.Baby;
import com.ralrizo.babydaybook.stats.StatsDailyAction;
import com.ralrizo.babydaybook.utils.MyUnits;

public class MaxTemperatureChartData extends BaseChartData {

    /**
     * Supplies the units preference used to convert each reading before it is compared.
     */
    private Baby baby;

    MaxTemperatureChartData(Context context, Baby baby) {
        super(context, StatsLoaderData.CHART_TYPE_TEMPERATURE);
        this.baby = baby;
    }

    @Override
    protected String getType() {
        return StatsLoaderData.CHART_TYPE_TEMPERATURE;
    }

    @Override
    protected void setupDataSetsLabels() {
        labels.add(mContext.getString(R.string.max_temperature));
    }

    @Override
    public void addDaToChart(StatsDailyAction da, long fromMillis, long toMillis) {
        float temperature = (float) MyUnits.getConvertedTemperature(da.getTemperature(),
                                                                    baby.isConvertUnitsEnabled());
        // Only a strictly higher converted reading replaces the stored maximum, so firstSum always
        // holds the peak seen so far rather than a sum.
        if (temperature > firstSum) {
            firstSum = temperature;
        }
    }
}
