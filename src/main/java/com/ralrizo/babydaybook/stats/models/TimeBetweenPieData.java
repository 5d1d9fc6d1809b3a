/*
 * Computes the average time between successive activities of one type for a pie chart. An overall
 * average is kept in totalIntervalMillis and intervalCount and returned as the centre value. Two
 * per-slice running sums in firstSum and secondSum, each with its own count, track gaps between
 * activities of the same sub-category. A gap runs from the previous activity's start, or its end
 * for types flagged by shouldCalculateTimeSinceEnd, to the new start. Gaps not above a minimum are
 * ignored, and getUpdatedYValue later divides the left sum by its count on its first call and the
 * right sum on its second.
 */
package com.ralrizo.babydaybook.stats.models;

import android.content.Context;

import com.ralrizo.babydaybook.Constants;
import com.ralrizo.babydaybook.R;
import com.ralrizo.babydaybook.da.DailyActionStatic;
import com.ralrizo.babydaybook.stats.StatsDailyAction;
import com.github.mikephil.charting.formatter.IValueFormatter;

public class TimeBetweenPieData extends BasePieChartData {

    /**
     * The counts are Integer so getUpdatedYValue can mark each one as used by setting it to null.
     */
    private Integer intervalCount = 0;
    private long totalIntervalMillis;

    /**
     * The previous activity for the overall average, followed by the previous activity that fell
     * into each slice.
     */
    private StatsDailyAction lastAction;
    private Integer leftIntervalCount = 0;
    private StatsDailyAction lastLeftAction;
    private Integer rightIntervalCount = 0;
    private StatsDailyAction lastRightAction;

    TimeBetweenPieData(Context context, String daType) {
        super(context, daType);
    }

    TimeBetweenPieData(Context context, String daType, int divisor) {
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
            labels.add(mContext.getString(R.string.average));
        }
    }

    @Override
    protected String getChartTitle() {
        return mContext.getString(R.string.time_between_activities);
    }

    @Override
    protected IValueFormatter getValueFormatter() {
        return new StatsPieChartValueFormatter(StatsLoaderData.CHART_TYPE_TIME_BETWEEN);
    }

    @Override
    float getTotalYValue() {
        float intervalMillis;
        // With no counted gap the centre shows zero instead of dividing by zero.
        if (intervalCount == 0) {
            intervalMillis = 0;
        } else {
            // This is long division, so fractional milliseconds are dropped: 7,200,001 ms over 3
            // gaps gives 2,400,000.
            intervalMillis = totalIntervalMillis / intervalCount;
        }
        return intervalMillis;
    }

    @Override
    public void addDaToChart(StatsDailyAction da, long fromMillis, long toDateMills) {
        // The first activity only sets the reference, because a gap needs two activities.
        if (lastAction == null) {
            lastAction = da;
        } else {
            long referenceTime = getReferenceMillis(lastAction);
            // When the reference time is not positive, no gap is measured and lastAction is kept,
            // so the next activity is compared with the same earlier one.
            if (referenceTime > 0) {
                float timeBetween = da.getStartMillis() - referenceTime;
                // Short gaps still move the reference forward, so they are dropped rather than
                // merged into the next gap: starts at 1,000,000, 1,030,000 and 1,180,000 drop the
                // 30,000 gap and count 150,000.
                if (isSignificantInterval(timeBetween)) {
                    totalIntervalMillis += timeBetween;
                    intervalCount++;
                }
                lastAction = da;
            }
        }

        // "left" tracks the first data set (firstSum), "right" the second one (secondSum),
        // in the order of the labels
        boolean left = false;
        boolean right = false;
        if (DailyActionStatic.hasLeftRightSide(mDaType)) {
            switch (da.getSide()) {
                case "right":
                    left = true;
                    break;
                case "left":
                    right = true;
                    break;
                case "both":
                    left = true;
                    right = true;
                    break;
            }
        } else if (DailyActionStatic.isTypeDiaperChange(mDaType)) {
            if (da.getPee() == 1) {
                left = true;
            }
            if (da.getPoo() == 1) {
                right = true;
            }
        } else if (DailyActionStatic.isTypePotty(mDaType)) {
            if (da.getPee() == 1) {
                left = true;
            }
            if (da.getPoo() == 1) {
                right = true;
            }
        } else if (DailyActionStatic.isTypeBath(mDaType)) {
            if (da.getHairWash() == 0) {
                left = true;
            } else {
                right = true;
            }
        } else {
            left = true;
        }

        // The first activity that belongs to both slices sets both references at once and measures
        // nothing.
        if (left && right && lastLeftAction == null && lastRightAction == null) {
            lastLeftAction = da;
            lastRightAction = da;
            return;
        }

        // A slice's first activity only sets its reference. If the activity also belongs to the
        // other slice, control continues so that slice can measure its gap, and the left block
        // below then measures this activity against itself.
        if (left && lastLeftAction == null) {
            lastLeftAction = da;
            if (!right) {
                return;
            }
        }

        if (right && lastRightAction == null) {
            lastRightAction = da;
            if (!left) {
                return;
            }
        }

        // The slice reference moves to this activity even when the reference time is not positive,
        // unlike the overall lastAction.
        if (left) {
            long referenceTime = getReferenceMillis(lastLeftAction);
            if (referenceTime > 0) {
                float timeBetween = da.getStartMillis() - referenceTime;
                // Each counted gap adds to the slice sum and to that slice's own count; the
                // average is formed only in getUpdatedYValue.
                if (isSignificantInterval(timeBetween)) {
                    firstSum += timeBetween;
                    leftIntervalCount++;
                }
            }
            lastLeftAction = da;
        }

        if (right) {
            long referenceTime = getReferenceMillis(lastRightAction);
            if (referenceTime > 0) {
                float timeBetween = da.getStartMillis() - referenceTime;
                if (isSignificantInterval(timeBetween)) {
                    secondSum += timeBetween;
                    rightIntervalCount++;
                }
            }
            lastRightAction = da;
        }

    }

    private boolean isSignificantInterval(float timeBetween) {
        // 60000 ms is one minute, and breastfeeding types use the grouping interval from Constants
        // instead. The comparison is strict, so a gap exactly at the limit is dropped.
        long differenceValue = DailyActionStatic.isTypeBreastfeeding(mDaType) ? Constants.BREASTFEEDING_GROUPING_INTERVAL : 60000;
        return timeBetween > differenceValue;
    }

    @Override
    public void onDayChanged() {
        super.onDayChanged();
        // References are cleared only when a divisor is set, so each day's gaps start fresh and
        // none spans a day change; without a divisor, gaps chain across days.
        if (hasDivisor()) {
            lastAction = null;
            lastLeftAction = null;
            lastRightAction = null;
        }
    }

    @Override
    protected float getUpdatedYValue(float updatedYValue) {
        // The first call divides by the left count and the second by the right count, nulling each
        // count once it is used. Later calls and zero counts return the value unchanged; for
        // example, 9,000,000 with a left count of 3 gives 3,000,000.
        float divisor = 0;

        if (leftIntervalCount != null) {
            divisor = leftIntervalCount;
            leftIntervalCount = null;
        } else if (rightIntervalCount != null) {
            divisor = rightIntervalCount;
            rightIntervalCount = null;
        }

        if (divisor == 0) {
            return updatedYValue;
        } else {
            return updatedYValue / divisor;
        }
    }

    private long getReferenceMillis(StatsDailyAction lastAction) {
        long referenceTime;
        // Types flagged by shouldCalculateTimeSinceEnd measure from when the previous activity
        // ended; all others measure from when it started.
        if (DailyActionStatic.shouldCalculateTimeSinceEnd(mDaType)) {
            referenceTime = lastAction.getEndMillis();
        } else {
            referenceTime = lastAction.getStartMillis();
        }
        return referenceTime;
    }

}
