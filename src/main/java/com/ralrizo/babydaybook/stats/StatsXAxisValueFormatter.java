/*
 * Turns chart x positions into date labels counted from a start date. Mode 1 treats each x as a
 * calendar month, mode 2 as a calendar year, and any other mode as a day offset. Month and year
 * labels become an explicit range when the first period starts partway through, or when the last
 * period (x equal to the chart's maximum) ends before its natural end.
 */
package com.ralrizo.babydaybook.stats;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;

import org.joda.time.DateTime;
import org.joda.time.Days;

public class StatsXAxisValueFormatter implements IAxisValueFormatter {

    private ChartData chartData;
    private DateTime startDate;
    private DateTime endDate;
    private int mode;

    public StatsXAxisValueFormatter(ChartData chartData, DateTime startDate, DateTime endDate, int mode) {
        this.chartData = chartData;
        this.startDate = startDate;
        this.endDate = endDate;
        this.mode = mode;
    }

    @Override
    public String getFormattedValue(float value, AxisBase axis) {
        switch (mode) {
            case 1: {
                return formatMonthLabel(value);
            }
            case 2: {
                return formatYearLabel(value);
            }
            // The value is truncated to a whole number of days; for example, a start on day 30 of
            // a 31-day month with value 3 lands on day 2 of the next month.
            default: return startDate.plusDays((int)value).toString("MMM dd");
        }
    }

    private String formatMonthLabel(float value) {
        DateTime periodStart = startDate.withDayOfMonth(1).plusMonths((int)value);
        DateTime periodEnd = periodStart.plusMonths(1).minusDays(1);
        boolean isMonth = true;
        DateTime actualStart = periodStart;
        // A start on day 15 with value 0 gives periodStart on day 1, but the label starts at day
        // 15 and becomes a range.
        if ((value == 0) && (startDate.getDayOfMonth() > 1)) {
            actualStart = startDate;
            isMonth = false;
        }
        // Compares the days from the label's start to endDate with the period's length minus one
        // day. For a 30-day month, 29 is the limit; an endDate on day 20 gives 19 < 29, so the
        // label runs from day 1 to day 20, while an endDate on day 30 keeps the plain month name.
        if (value == chartData.getXMax()) {
            int daysInMonth = Days.daysBetween(periodStart, periodEnd).getDays();
            int actualDays = Days.daysBetween(actualStart, endDate).getDays();
            if (actualDays < daysInMonth) {
                periodEnd = endDate;
                isMonth = false;
            }
        }
        return isMonth ? actualStart.toString("MMM") : actualStart.toString("MMM dd - ") + periodEnd.toString("dd");
    }

    private String formatYearLabel(float value) {
        DateTime periodStart = startDate.withDayOfYear(1).plusYears((int)value);
        DateTime periodEnd = periodStart.plusYears(1).minusDays(1);
        boolean isYear = true;
        DateTime actualStart = periodStart;
        if ((value == 0) && (startDate.getDayOfYear() > 1)) {
            actualStart = startDate;
            isYear = false;
        }
        if (value == chartData.getXMax()) {
            int daysInYear = Days.daysBetween(periodStart, periodEnd).getDays();
            int actualDays = Days.daysBetween(actualStart, endDate).getDays();
            if (actualDays < daysInYear) {
                periodEnd = endDate;
                isYear = false;
            }
        }
        // A full year shows only its year; a partial year shows the start month and day followed
        // by the end's year.
        return isYear ? actualStart.toString("YYYY") : actualStart.toString("MMM d - ") + periodEnd.toString("YYYY");
    }

}
