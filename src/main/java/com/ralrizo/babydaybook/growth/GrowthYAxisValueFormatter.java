/*
 * Labels the Y axis with a growth value and its unit, passing MyUnits the chart type given at
 * construction.
 */
package com.ralrizo.babydaybook.growth;

import com.ralrizo.babydaybook.utils.MyUnits;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;

public class GrowthYAxisValueFormatter implements IAxisValueFormatter
{
    private final Percentiles.ChartType chartType;

    public GrowthYAxisValueFormatter(Percentiles.ChartType type)
    {
        this.chartType = type;
    }

    @Override
    public String getFormattedValue(float value, AxisBase axis)
    {
        return MyUnits.getFormattedGrowthValueWithUnits(value, chartType, false);
    }
}
