/*
 * Builds the number-of-times pie for one activity type. Every added activity raises total, which
 * becomes the centre value, divided by divisor when one is set. The slices count sub-categories in
 * label order, firstSum then secondSum: right/left, wet/dirty, pee/poo, or no hair wash/hair wash.
 * Types without sub-categories get a single slice that counts every activity.
 */
package com.ralrizo.babydaybook.stats.models;

import android.content.Context;

import com.ralrizo.babydaybook.R;
import com.ralrizo.babydaybook.da.DailyActionStatic;
import com.ralrizo.babydaybook.stats.StatsDailyAction;
import com.github.mikephil.charting.formatter.IValueFormatter;

public class NumberOfTimesPieData extends BasePieChartData {

    /**
     * Counts each added activity exactly once, unlike the slice sums, which may count one activity
     * twice.
     */
    private float total;

    NumberOfTimesPieData(Context context, String daType) {
        super(context, daType);
    }

    NumberOfTimesPieData(Context context, String daType, int divisor) {
        super(context, daType, divisor);
    }

    @Override
    protected void setupDataSetsLabels() {

        if (DailyActionStatic.hasLeftRightSide(mDaType)) {
            labels.add(mContext.getString(R.string.right));
            labels.add(mContext.getString(R.string.left));
        } else if (DailyActionStatic.isTypeDiaperChange(mDaType)) {
            labels.add(mContext.getString(R.string.wet));
            labels.add(mContext.getString(R.string.dirty));
        } else if (DailyActionStatic.isTypePotty(mDaType)) {
            labels.add(mContext.getString(R.string.pee));
            labels.add(mContext.getString(R.string.poo));
        } else if (DailyActionStatic.isTypeBath(mDaType)) {
            labels.add(mContext.getString(R.string.no_hair_wash));
            labels.add(mContext.getString(R.string.hair_wash));
        } else {
            // With a divisor, the single slice is named average because its values are per-divisor
            // figures.
            if (hasDivisor()) {
                labels.add(mContext.getString(R.string.average));
            } else {
                labels.add(mContext.getString(R.string.total));
            }
        }
    }

    @Override
    protected String getChartTitle() {
        return mContext.getString(R.string.number_of_times);
    }

    @Override
    protected IValueFormatter getValueFormatter() {
        return new StatsPieChartValueFormatter(StatsLoaderData.CHART_TYPE_NUMBER_OF_TIMES);
    }

    @Override
    float getTotalYValue() {
        // For example, 14 activities with a divisor of 7 give a centre value of 2.
        if (hasDivisor()) {
            return total / divisor;
        }
        return total;
    }

    @Override
    public void addDaToChart(StatsDailyAction da, long fromMillis, long toMillis) {
        total++;
        // A single label can only come from the final else branch of setupDataSetsLabels, so the
        // activity counts for that one slice and needs no sub-category check.
        boolean isCurrentChartDay = labels.size() == 1;
        if (isCurrentChartDay) {
            firstSum++;
            return;
        }

        if (DailyActionStatic.hasLeftRightSide(mDaType)) {
            switch (da.getSide()) {
                case "right":
                    firstSum++;
                    break;
                case "left":
                    secondSum++;
                    break;
                // Both sides raise both slices, so the slices can add up to more than total.
                case "both":
                    firstSum++;
                    secondSum++;
                    break;
            }
        } else if (DailyActionStatic.isTypeDiaperChange(mDaType)) {
            if (da.getPee() == 1) {
                firstSum++;
            }
            if (da.getPoo() == 1) {
                secondSum++;
            }
        } else if (DailyActionStatic.isTypePotty(mDaType)) {
            if (da.getPee() == 1) {
                firstSum++;
            }
            if (da.getPoo() == 1) {
                secondSum++;
            }
        } else if (DailyActionStatic.isTypeBath(mDaType)) {
            // Every bath lands in exactly one slice, so the two slices add up to the bath count.
            if (da.getHairWash() == 0) {
                firstSum++;
            } else {
                secondSum++;
            }
        }
    }

}
