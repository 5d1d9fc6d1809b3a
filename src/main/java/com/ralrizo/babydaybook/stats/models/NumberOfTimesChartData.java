/*
 * Counts activities for the number-of-times chart: firstSum counts every activity, while secondSum
 * and thirdSum count sub-categories that depend on the activity type. Labels are added in the same
 * order as the sums they name. The label list and the sums must therefore stay aligned whenever
 * either one changes.
 */
package com.ralrizo.babydaybook.stats.models;

import android.content.Context;

import com.ralrizo.babydaybook.R;
import com.ralrizo.babydaybook.da.DailyActionStatic;
import com.ralrizo.babydaybook.stats.StatsDailyAction;

public class NumberOfTimesChartData extends BaseChartData {

    NumberOfTimesChartData(Context context, String daType) {
        super(context, daType);
    }

    @Override
    protected String getType() {
        return StatsLoaderData.CHART_TYPE_NUMBER_OF_TIMES;
    }

    @Override
    protected void setupDataSetsLabels() {
        // Total is always the first label and pairs with firstSum.
        labels.add(mContext.getString(R.string.total));
        if (DailyActionStatic.hasLeftRightSide(mDaType)) {
            labels.add(mContext.getString(R.string.left));
            labels.add(mContext.getString(R.string.right));
        }
        if (DailyActionStatic.isTypeDiaperChange(mDaType)) {
            labels.add(mContext.getString(R.string.wet));
            labels.add(mContext.getString(R.string.dirty));
        }
        if (DailyActionStatic.isTypePotty(mDaType)) {
            labels.add(mContext.getString(R.string.pee));
            labels.add(mContext.getString(R.string.poo));
        }
        if (DailyActionStatic.isTypeBath(mDaType)) {
            labels.add(mContext.getString(R.string.hair_wash));
        }
    }

    @Override
    public void addDaToChart(StatsDailyAction da, long fromMillis, long toMillis) {
        // Every activity counts towards the total, whatever its side or flags.
        firstSum++;
        if (DailyActionStatic.hasLeftRightSide(mDaType)) {
            switch (da.getSide()) {
                case "left":
                    secondSum++;
                    break;
                case "right":
                    thirdSum++;
                    break;
                // A both-sides activity counts once for left and once for right, so left plus
                // right can exceed the total: one left activity and one both activity give total
                // 2, left 2 and right 1.
                case "both":
                    secondSum++;
                    thirdSum++;
                    break;
            }
        } else if (DailyActionStatic.isTypeDiaperChange(mDaType)) {
            // Pee and poo are counted independently, so a change with both flags set adds to both
            // wet and dirty.
            if (da.getPee() == 1) {
                secondSum++;
            }
            if (da.getPoo() == 1) {
                thirdSum++;
            }
        } else if (DailyActionStatic.isTypePotty(mDaType)) {
            if (da.getPee() == 1) {
                secondSum++;
            }
            if (da.getPoo() == 1) {
                thirdSum++;
            }
        } else if (DailyActionStatic.isTypeBath(mDaType)) {
            // Only the hair-wash count is kept; thirdSum stays unchanged for baths.
            if (da.getHairWash() == 1) {
                secondSum++;
            }
        }
    }

}
