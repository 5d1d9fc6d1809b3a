/*
 * Builds the duration pie for one activity type: each added activity contributes the duration
 * DailyActionStatic derives from its start, end and pause times and the given from/to range. Types
 * with a left/right side split the time into a right slice and a left slice. Other types use a
 * single slice, labelled average when a divisor is set and total otherwise.
 */
package com.ralrizo.babydaybook.stats.models;

import android.content.Context;

import com.ralrizo.babydaybook.R;
import com.ralrizo.babydaybook.da.DailyActionStatic;
import com.ralrizo.babydaybook.stats.StatsDailyAction;
import com.github.mikephil.charting.formatter.IValueFormatter;

import org.joda.time.DateTime;

public class DurationPieData extends BasePieChartData {

    private long creationMillis = DateTime.now().getMillis();

    DurationPieData(Context context, String daType) {
        super(context, daType);
    }

    DurationPieData(Context context, String daType, int divisor) {
        super(context, daType, divisor);
    }

    @Override
    protected void setupDataSetsLabels() {
        // The label order fixes which sum backs which slice: right pairs with firstSum and left
        // with secondSum, matching addDaToChart.
        if (DailyActionStatic.hasLeftRightSide(mDaType)) {
            labels.add(mContext.getString(R.string.right));
            labels.add(mContext.getString(R.string.left));
        } else {
            if (hasDivisor()) {
                labels.add(mContext.getString(R.string.average));
            } else {
                labels.add(mContext.getString(R.string.total));
            }
        }
    }

    @Override
    protected String getChartTitle() {
        return mContext.getString(R.string.duration);
    }

    @Override
    protected IValueFormatter getValueFormatter() {
        return new StatsPieChartValueFormatter(StatsLoaderData.CHART_TYPE_DURATION);
    }

    @Override
    public void addDaToChart(StatsDailyAction da, long fromMillis, long toMillis) {
        long duration = DailyActionStatic.getDaDayDurationMillis(
                da.getStartMillis(), da.getEndMillis(), da.getPauseMillis(), fromMillis, toMillis);
        // Exactly one label means a type without sides, so the whole duration goes to that single
        // slice; side types have two labels and skip this step.
        boolean isCurrentChartDay = labels.size() == 1;
        if (isCurrentChartDay) {
            firstSum += duration;
        }

        if (DailyActionStatic.hasLeftRightSide(mDaType)) {
            // A side other than right or left adds nothing to either slice.
            if (da.getSide().equals("right")) {
                firstSum += duration;
            } else if (da.getSide().equals("left")) {
                secondSum += duration;
            }
        }
    }

}
