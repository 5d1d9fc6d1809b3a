/*
 * Totals the time that actions of one type spent in each period. It shows a total line, plus left
 * and right bars for types with sides.
 */
package com.ralrizo.babydaybook.stats.models;

import android.content.Context;

import com.ralrizo.babydaybook.R;
import com.ralrizo.babydaybook.da.DailyActionStatic;
import com.ralrizo.babydaybook.stats.StatsDailyAction;

import org.joda.time.DateTime;

public class DurationChartData extends BaseChartData {

    private long startMillis = DateTime.now().getMillis();

    DurationChartData(Context context, String daType) {
        super(context, daType);
    }

    @Override
    protected void setupDataSetsLabels() {
        // Label order matches the sums: total, then left, then right.
        labels.add(mContext.getString(R.string.total));
        if (DailyActionStatic.hasLeftRightSide(mDaType)) {
            labels.add(mContext.getString(R.string.left));
            labels.add(mContext.getString(R.string.right));
        }
    }

    @Override
    public void addDaToChart(StatsDailyAction da, long periodStartMillis, long periodEndMillis) {
        long durationMillis  = DailyActionStatic.getDaDayDurationMillis(da.getStartMillis(), da.getEndMillis(),
                da.getPauseMillis(), periodStartMillis, periodEndMillis);

        // Every action counts toward the total, whatever its side.
        firstSum += durationMillis;

        if (DailyActionStatic.hasLeftRightSide(mDaType)) {
            // For example, 10 min left and 15 min right give a total of 25 min, a left bar of 10
            // and a right bar of 15.
            if (da.getSide().equals("left")) {
                secondSum += durationMillis;
            } else if (da.getSide().equals("right")) {
                thirdSum += durationMillis;
            }
        }
    }

    @Override
    protected String getType() {
        return "duration";
    }
}
