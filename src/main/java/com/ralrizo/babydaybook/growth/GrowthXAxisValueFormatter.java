/*
 * Labels the X axis, whose values are ages in months, as years and months using the short unit
 * strings.
 */
package com.ralrizo.babydaybook.growth;

import com.ralrizo.babydaybook.MyApp;
import com.ralrizo.babydaybook.R;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;

public class GrowthXAxisValueFormatter implements IAxisValueFormatter
{
    @Override
    public String getFormattedValue(float value, AxisBase axis)
    {
        // value is number of months
        return formatAsYearsMonths(value);
    }

    private String formatAsYearsMonths(float months)
    {
        String formattedLabel = "";

        // Fractions are truncated. For example, 14.6 gives 1 year and 2 remaining months, and 5.7
        // gives 0 years and 5 months.
        int years = (int) (months / 12);

        int remainingMonths = (int) months - (years * 12);

        if (years > 0)
            formattedLabel = years + MyApp.getInstance().getString(R.string.year_short) + " ";

        // The month part is shown under one year, or when some months remain. So 12 shows only the
        // year part, with a trailing space, and 0 shows zero months.
        if (years == 0 || (years > 0 && remainingMonths > 0))
            formattedLabel += remainingMonths + MyApp.getInstance().getString(R.string.month_short);

        return formattedLabel;
    }
}
