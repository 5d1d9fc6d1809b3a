/*
 * Adds up action volumes for a volume chart: one total series, plus left and right series for
 * action types that record a side. Each action's volume is converted by the baby's unit setting
 * before it joins any sum.
 */
package com.ralrizo.babydaybook.stats.models;

import android.content.Context;

import com.ralrizo.babydaybook.R;
import com.ralrizo.babydaybook.da.DailyActionStatic;
import com.ralrizo.babydaybook.data.models.Baby;
import com.ralrizo.babydaybook.stats.StatsDailyAction;
import com.ralrizo.babydaybook.utils.MyUnits;

public class VolumeChartData extends BaseChartData {
    private Baby baby;

    VolumeChartData(Context context, Baby baby, String daType) {
        super(context, daType);
        this.baby = baby;
    }

    @Override
    protected String getType() {
        return "volume";
    }

    @Override
    protected void setupDataSetsLabels() {
        labels.add(mContext.getString(R.string.total));
        if (DailyActionStatic.hasLeftRightSide(mDaType)) {
            labels.add(mContext.getString(R.string.left));
            labels.add(mContext.getString(R.string.right));
        }
    }

    @Override
    public void addDaToChart(StatsDailyAction da, long dayStartMillis, long dayEndMillis) {
        // The unit conversion happens per action, before summing, so every series uses the unit
        // the baby's setting selects.
        float value = (float) MyUnits.getConvertedVolume(da.getVolume(), baby.isConvertUnitsEnabled());
        firstSum += value;
        if (DailyActionStatic.hasLeftRightSide(mDaType)) {
            switch (da.getSide()) {
                case "left":
                    secondSum += value;
                    break;
                case "right":
                    thirdSum += value;
                    break;
                // Both sides split evenly. For example, 60 units add 60 to the total and 30 to
                // each side. Any other side value counts toward the total only.
                case "both":
                    secondSum += value / 2;
                    thirdSum += value / 2;
                    break;
            }
        }
    }
}
