/*
 * Builds pie data for volume. Sided action types get a right slice and a left slice. Other types
 * get one slice, labelled average or total depending on hasDivisor(). Volumes are converted by the
 * baby's unit setting before summing. Labels and sums follow the same order, right before left.
 */
package com.ralrizo.babydaybook.stats.models;

import android.content.Context;

import com.ralrizo.babydaybook.R;
import com.ralrizo.babydaybook.da.DailyActionStatic;
import com.ralrizo.babydaybook.data.models.Baby;
import com.ralrizo.babydaybook.stats.StatsDailyAction;
import com.ralrizo.babydaybook.utils.MyUnits;
import com.github.mikephil.charting.formatter.IValueFormatter;

public class VolumePieData extends BasePieChartData {

    private Baby baby;

    VolumePieData(Context context, Baby baby, String daType) {
        super(context, daType);
        this.baby = baby;
    }

    VolumePieData(Context context, Baby baby, String daType, int timeToCompareWith) {
        super(context, daType, timeToCompareWith);
        this.baby = baby;
    }

    @Override
    protected void setupDataSetsLabels() {
        // Right is added before left so the first label pairs with firstSum and the second with
        // secondSum in addDaToChart.
        if (DailyActionStatic.hasLeftRightSide(mDaType)) {
            labels.add(mContext.getString(R.string.right));
            labels.add(mContext.getString(R.string.left));
        } else if (hasDivisor()) {
            labels.add(mContext.getString(R.string.average));
        } else {
            labels.add(mContext.getString(R.string.total));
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
    public void addDaToChart(StatsDailyAction da, long dayStartMillis, long dayEndMillis) {
        float value = (float) MyUnits.getConvertedVolume(da.getVolume(), baby.isConvertUnitsEnabled());

        // A single label means a non-sided type, so all volume goes to firstSum. This relies on
        // setupDataSetsLabels having filled labels first, because an empty list adds nothing here.
        if (labels.size() == 1) {
            firstSum += value;
        }

        if (DailyActionStatic.hasLeftRightSide(mDaType)) {
            switch (da.getSide()) {
                case "left":
                    secondSum += value;
                    break;
                case "right":
                    firstSum += value;
                    break;
                // Both sides split evenly. For example, 80 units give 40 to the right slice
                // (firstSum) and 40 to the left slice (secondSum).
                case "both":
                    firstSum += value / 2;
                    secondSum += value / 2;
                    break;
            }
        }
    }
}
