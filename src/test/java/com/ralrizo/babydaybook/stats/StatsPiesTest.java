/*
 * Saves three breastfeeding actions, two on the right and one on the left, opens statistics from
 * home and checks each tab's pies. The assertions read the durations given, 30, 20 and 10, as
 * minutes, and the duration pie values are in milliseconds. assertPie finds a tab by its argument
 * and checks one chart's title and its right then left shares.
 */
package com.ralrizo.babydaybook.stats;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;
import android.widget.TextView;

import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.PieDataSet;
import com.ralrizo.babydaybook.R;
import com.ralrizo.babydaybook.data.DataTestUtil;
import com.ralrizo.babydaybook.data.models.Baby;
import com.ralrizo.babydaybook.data.models.DailyAction;
import com.ralrizo.babydaybook.prefs.PrefsMgr;

import org.joda.time.DateTime;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The pie tabs share a sided type's actions of the 3-day interval: totals by side on the period
 * tab, per-day averages on the day tab, the average duration per action on the activity tab.
 */
@RunWith(RobolectricTestRunner.class)
public class StatsPiesTest {

    @Test
    public void pieTabsHoldShares() {
        Baby baby = DataTestUtil.saveBaby("Emma", "girl");
        DateTime yesterday = DateTime.now().withTimeAtStartOfDay().minusDays(1);
        // This action is on the right, lasts 30 minutes and starts two days ago at 08:00; b and c
        // fall yesterday.
        DailyAction a = DataTestUtil.dailyAction(baby, "breastfeeding", yesterday.minusDays(1).plusHours(8), 30);
        a.setSide("right");
        DailyAction b = DataTestUtil.dailyAction(baby, "breastfeeding", yesterday.plusHours(8), 20);
        b.setSide("right");
        DailyAction c = DataTestUtil.dailyAction(baby, "breastfeeding", yesterday.plusHours(10), 10);
        c.setSide("left");
        DataTestUtil.saveDailyActions(a, b, c);
        PrefsMgr.getInstance().prefs.edit().putString(PrefsMgr.PREF_STATS_LAST_DA_TYPE, "breastfeeding").apply();

        StatsActivity activity = Robolectric.buildActivity(StatsActivity.class,
                shadowOf(DataTestUtil.startHomeAndClick(R.id.btn_open_stats).get()).getNextStartedActivity()).setup().get();
        DataTestUtil.flushLoads();
        // One minute in milliseconds, the unit of the duration pies.
        float minute = 60000f;
        // Period tab totals: right has 2 actions and 50 minutes, left has 1 action and 10 minutes.
        assertPie(activity, "period_tab", R.id.chartLayout1, R.string.number_of_times, 2, 1);
        assertPie(activity, "period_tab", R.id.chartLayout2, R.string.duration, 50 * minute, 10 * minute);
        // The day tab divides the period totals by the interval's 3 days, giving 2/3 and 1/3 of a
        // time, and 50/3 and 10/3 minutes.
        assertPie(activity, "day_tab", R.id.chartLayout1, R.string.number_of_times, 2 / 3f, 1 / 3f);
        assertPie(activity, "day_tab", R.id.chartLayout2, R.string.duration, 50 * minute / 3, 10 * minute / 3);
        // The activity tab divides duration by count: 50 minutes over 2 actions is 25, and 10 over
        // 1 is 10.
        assertPie(activity, "activity_tab", R.id.chartLayout1, R.string.duration, 25 * minute, 10 * minute);
    }

    private void assertPie(StatsActivity activity, String tab, int layoutId, int titleId, float right, float left) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            // Tabs are told apart by their ARG_KEY_TAB_TYPE argument, and only the first match is
            // checked.
            if (fragment instanceof StatsTabFragment && tab.equals(fragment.getArguments().getString("ARG_KEY_TAB_TYPE"))) {
                android.view.View layout = fragment.getView().findViewById(layoutId);
                assertEquals(activity.getString(titleId), ((TextView) layout.findViewById(R.id.chart_title)).getText().toString());
                PieDataSet set = ((PieChart) layout.findViewById(R.id.chart)).getData().getDataSet();
                // Right must be entry 0 and left entry 1; values may differ from the expected ones
                // by up to 0.01.
                assertEquals(activity.getString(R.string.right), set.getEntryForIndex(0).getLabel());
                assertEquals(right, set.getEntryForIndex(0).getY(), 0.01f);
                assertEquals(activity.getString(R.string.left), set.getEntryForIndex(1).getLabel());
                assertEquals(left, set.getEntryForIndex(1).getY(), 0.01f);
                return;
            }
        }
        // Reached only when no tab fragment carries the requested type.
        throw new AssertionError(tab + " not found");
    }
}
