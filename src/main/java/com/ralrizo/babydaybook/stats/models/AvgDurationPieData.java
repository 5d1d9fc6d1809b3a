/*
 * Averages the time that actions of one type spent inside a period, either as one slice or as
 * right and left slices. addDaToChart adds each duration to the base sums and to a count for its
 * slice. setupChartData then asks getUpdatedYValue to divide each sum by its count, and
 * getTotalYValue reports the mean of the slices shown.
 */
package com.ralrizo.babydaybook.stats.models;

import android.content.Context;

import com.ralrizo.babydaybook.R;
import com.ralrizo.babydaybook.da.DailyActionStatic;
import com.ralrizo.babydaybook.stats.StatsDailyAction;
import com.github.mikephil.charting.formatter.IValueFormatter;

import org.joda.time.DateTime;

public class AvgDurationPieData extends BasePieChartData {

    private long createdMillis;
    /**
     * Boxed so that getUpdatedYValue can mark each count as used by setting it to null.
     */
    private Integer firstCount, secondCount;

    AvgDurationPieData(Context context, String daType) {
        super(context, daType);
        createdMillis = DateTime.now().getMillis();
        firstCount = 0;
        secondCount = 0;
    }

    @Override
    protected void setupDataSetsLabels() {
        if (DailyActionStatic.hasLeftRightSide(mDaType)) {
            labels.add(mContext.getString(R.string.right));
            labels.add(mContext.getString(R.string.left));
        } else {
            labels.add(mContext.getString(R.string.average));
        }
    }

    @Override
    protected String getChartTitle() {
        return mContext.getString(R.string.duration);
    }

    @Override
    protected IValueFormatter getValueFormatter() {
        return new StatsPieChartValueFormatter("duration");
    }

    @Override
    public void addDaToChart(StatsDailyAction da, long periodStartMillis, long periodEndMillis) {
        // The duration is computed from the action's start, end and pause times together with the
        // period bounds.
        long durationMillis  = DailyActionStatic.getDaDayDurationMillis(da.getStartMillis(), da.getEndMillis(),
                da.getPauseMillis(), periodStartMillis, periodEndMillis);

        // One label means the type has no sides, so every action adds to the single average.
        if (labels.size() == 1) {
            firstSum += durationMillis;
            firstCount++;
        }

        // An action whose side is neither right nor left adds to no slice.
        if (DailyActionStatic.hasLeftRightSide(mDaType)) {
            if (da.getSide().equals("right")) {
                firstSum += durationMillis;
                firstCount++;
            } else if (da.getSide().equals("left")) {
                secondSum += durationMillis;
                secondCount++;
            }
        }
    }

    @Override
    float getTotalYValue() {
        if (pieData.getEntryCount() == 0) return 0;
        // Takes the mean of the slice values; for example, 25 min right and 15 min left give 20
        // min. With no slices it returns 0 instead of dividing by zero.
        return pieData.getYValueSum() / pieData.getEntryCount();
    }

    @Override
    protected float getUpdatedYValue(float yValue) {
        // Each call consumes the next count in order: first, then second
        int divisor = 0;
        if (firstCount != null) {
            divisor = firstCount;
            firstCount = null;
        } else if (secondCount != null) {
            divisor = secondCount;
            secondCount = null;
        }

        if (divisor == 0) {
            return yValue;
        } else {
            return yValue / divisor;
        }
    }
}
