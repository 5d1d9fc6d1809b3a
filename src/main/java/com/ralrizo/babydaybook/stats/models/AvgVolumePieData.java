/*
 * Averages the volume per action of one type, either as one slice or split into right and left
 * slices. Each volume is converted by the baby's unit setting. Sums and counts build up in
 * addDaToChart, setupChartData divides them through getUpdatedYValue, and getTotalYValue averages
 * the slices produced.
 */
package com.ralrizo.babydaybook.stats.models;

import android.content.Context;

import com.ralrizo.babydaybook.R;
import com.ralrizo.babydaybook.da.DailyActionStatic;
import com.ralrizo.babydaybook.data.models.Baby;
import com.ralrizo.babydaybook.stats.StatsDailyAction;
import com.ralrizo.babydaybook.utils.MyUnits;
import com.github.mikephil.charting.formatter.IValueFormatter;

public class AvgVolumePieData extends BasePieChartData {

    private Baby baby;
    /**
     * Boxed so that getUpdatedYValue can mark each count as used by setting it to null.
     */
    private Integer firstCount, secondCount;

    AvgVolumePieData(Context context, Baby baby, String daType) {
        super(context, daType);
        this.baby = baby;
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
        return mContext.getString(R.string.volume);
    }

    @Override
    protected IValueFormatter getValueFormatter() {
        return new StatsPieChartValueFormatter("volume");
    }

    @Override
    public void addDaToChart(StatsDailyAction da, long periodStartMillis, long periodEndMillis) {
        float volume = (float) MyUnits.getConvertedVolume(da.getVolume(), baby.isConvertUnitsEnabled());

        // Without sides, every action adds to the single average.
        if (labels.size() == 1) {
            firstSum += volume;
            firstCount++;
        }

        if (DailyActionStatic.hasLeftRightSide(mDaType)) {

            // Any other side value leaves the sums and counts unchanged.
            switch (da.getSide()) {
                case "right":
                    firstSum += volume;
                    firstCount++;
                    break;

                case "left":
                    secondSum += volume;
                    secondCount++;
                    break;

                // An action on both sides splits its volume evenly and counts once on each side.
                // For example, 100 ml adds 50 ml and one action to right, and the same to left.
                case "both":
                    firstSum += volume / 2;
                    firstCount++;

                    secondSum += volume / 2;
                    secondCount++;
                    break;
            }
        }
    }

    @Override
    float getTotalYValue() {
        if (pieData.getEntryCount() == 0) return 0;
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

        // A count of zero, or a call made after both counts were taken, returns the sum unchanged.
        // For example, 180 ml over 3 actions gives 60 ml.
        if (divisor == 0) {
            return yValue;
        } else {
            return yValue / divisor;
        }
    }
}
