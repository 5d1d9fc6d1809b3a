/*
 * Turns a pie slice value into display text according to the chart type given at construction.
 * Durations are shown as formatted time, and volumes and temperatures get their unit labels. Any
 * other type is printed as a number with one decimal.
 */
package com.ralrizo.babydaybook.stats.models;

import com.ralrizo.babydaybook.da.DailyActionStatic;
import com.ralrizo.babydaybook.utils.MyUnits;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.utils.ViewPortHandler;

public class StatsPieChartValueFormatter implements IValueFormatter {

    private String type;

    public StatsPieChartValueFormatter(String type) {
        this.type = type;
    }

    @Override
    public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
        // The chart library's callback ignores the entry and view port and defers to the
        // single-argument form, which callers can also use directly.
        return getFormattedValue(value);
    }

    public String getFormattedValue(float value) {
        switch (type) {
            case StatsLoaderData.CHART_TYPE_DURATION:
            case StatsLoaderData.CHART_TYPE_TIME_BETWEEN:
                // The float holds milliseconds; the cast drops any fraction before formatting.
                long duration = (long) value;
                return DailyActionStatic.getFormattedDuration(duration, false, false, false,
                                                              false, true);
            case StatsLoaderData.CHART_TYPE_VOLUME:
                double volume = value;
                return MyUnits.getFormattedVolumeAsString(volume) + MyUnits.getVolumeUnitsLabel();
            case StatsLoaderData.CHART_TYPE_TEMPERATURE:
                double temperature = value;
                return MyUnits.getFormattedTemperatureAsString(temperature)
                        + MyUnits.getTemperatureUnitsLabel();
        }
        // Reached by number-of-times and by any type not listed above.
        return MyUnits.getFormattedDoubleAsString(value, 1);
    }

}
