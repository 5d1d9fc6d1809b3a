/*
 * Saves five bottles for a baby born 800 days ago, turns on Pro and opens statistics from home. It
 * then reads the counts chart while switching the interval in the filters bar. Each step clicks a
 * view of the filters bar fragment or one of its dialogs, then flushes the loads so the chart is
 * rebuilt before it is read. The bottles fall 1 day back (twice) and 50, 150 and 700 days back, so
 * each interval holds a different number of them.
 */
package com.ralrizo.babydaybook.stats;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.widget.DatePicker;
import android.widget.ListView;

import com.github.mikephil.charting.charts.CombinedChart;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;
import com.ralrizo.babydaybook.MyApp;
import com.ralrizo.babydaybook.R;
import com.ralrizo.babydaybook.data.DataTestUtil;
import com.ralrizo.babydaybook.data.models.Baby;
import com.ralrizo.babydaybook.prefs.PrefsMgr;

import org.joda.time.DateTime;
import org.joda.time.Months;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * With Pro, the filters bar switches the interval: days for the last 7 days, years since the
 * birthday, months for a picked start date; the arrows move the range back and forward.
 */
@RunWith(RobolectricTestRunner.class)
public class StatsIntervalTest {

    /**
     * Midnight of today is the base for every saved date, the birthday and the picked start date.
     */
    private final DateTime today = DateTime.now().withTimeAtStartOfDay();

    @Test
    public void switchIntervalAndMoveBackAndForward() {
        Baby baby = DataTestUtil.saveBaby("Emma", "girl");
        baby.setBirthdayMillis(today.minusDays(800).getMillis());
        MyApp.getInstance().uiDataCtrl.updateOrCreateBaby(baby);
        // Two bottles fall yesterday, and one falls on each of the other chosen days back.
        DataTestUtil.saveDailyActions(DataTestUtil.dailyAction(baby, "bottle", today.minusDays(1).plusHours(8), 0),
                DataTestUtil.dailyAction(baby, "bottle", today.minusDays(1).plusHours(12), 0),
                DataTestUtil.dailyAction(baby, "bottle", today.minusDays(50).plusHours(8), 0),
                DataTestUtil.dailyAction(baby, "bottle", today.minusDays(150).plusHours(8), 0),
                DataTestUtil.dailyAction(baby, "bottle", today.minusDays(700).plusHours(8), 0));
        // Stats open on the type stored here, so the charts show bottles.
        PrefsMgr.getInstance().prefs.edit().putString(PrefsMgr.PREF_STATS_LAST_DA_TYPE, "bottle").apply();
        // Pro is turned on before the stats activity starts.
        PrefsMgr.getInstance().turnOnPro();

        StatsActivity activity = Robolectric.buildActivity(StatsActivity.class,
                shadowOf(DataTestUtil.startHomeAndClick(R.id.btn_open_stats).get()).getNextStartedActivity()).setup().get();
        DataTestUtil.flushLoads();
        CombinedChart counts = activity.findViewById(R.id.stats_chart1);
        // The default 7-day interval has one entry per day ending today, so index 5 is yesterday
        // with its two bottles and index 6 is today.
        assertEquals(7, counts.getData().getDataSetByIndex(0).getEntryCount());
        assertEquals(2f, counts.getData().getDataSetByIndex(0).getEntryForIndex(5).getY(), 0f);
        assertEquals(today.minusDays(1).toString("MMM dd"), counts.getXAxis().getValueFormatter().getFormattedValue(5f, null));

        Fragment filtersBar = activity.getSupportFragmentManager().findFragmentByTag("FiltersBarFragment");
        filtersBar.getView().findViewById(R.id.btn_open_interval_dialog).performClick();
        DataTestUtil.flushLoads();
        ListView intervals = ((DialogFragment) filtersBar.getChildFragmentManager().findFragmentByTag("DIALOG_SELECT_TIME_INTERVAL"))
                .getDialog().findViewById(R.id.options_list);
        intervals.performItemClick(null, 5, 0); // since birthday
        DataTestUtil.flushLoads();

        // There is one entry per calendar year, from the birthday's year to this year inclusive; a
        // birthday two calendar years back gives 3 entries. All five bottles fall after the
        // birthday, so the sum is 5.
        assertEquals(today.getYear() - today.minusDays(800).getYear() + 1, counts.getData().getDataSetByIndex(0).getEntryCount());
        assertEquals(5f, sum(counts.getData().getDataSetByIndex(0)), 0f);
        // The first year entry is labelled with the birthday's own date.
        assertEquals(today.minusDays(800).toString("MMM d - YYYY"), counts.getXAxis().getValueFormatter().getFormattedValue(0f, null));

        filtersBar.getView().findViewById(R.id.text_from_date).performClick();
        DataTestUtil.flushLoads();
        AlertDialog picker = (AlertDialog) ((DialogFragment) filtersBar.getChildFragmentManager()
                .findFragmentByTag("DIALOG_FROM_DATE_PICKER")).getDialog();
        DateTime from = today.minusDays(100);
        ((DatePicker) picker.findViewById(R.id.dialog_datepicker)).updateDate(from.getYear(), from.getMonthOfYear() - 1, from.getDayOfMonth());
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        DataTestUtil.flushLoads();
        // There is one entry per month from the start month to this month inclusive, hence the
        // plus 1; a start 100 days back spans four or five months.
        int months = Months.monthsBetween(from.withDayOfMonth(1), today.withDayOfMonth(1)).getMonths() + 1;
        assertEquals(months, counts.getData().getDataSetByIndex(0).getEntryCount());
        // Only the bottles from 1 and 50 days back fall in this range: two plus one.
        assertEquals(3f, sum(counts.getData().getDataSetByIndex(0)), 0f);

        filtersBar.getView().findViewById(R.id.image_back).performClick();
        DataTestUtil.flushLoads();
        // Back moves to the earlier range, which holds one of the saved bottles; forward returns
        // to the three.
        assertEquals(1f, sum(counts.getData().getDataSetByIndex(0)), 0f);
        filtersBar.getView().findViewById(R.id.image_forward).performClick();
        DataTestUtil.flushLoads();
        assertEquals(3f, sum(counts.getData().getDataSetByIndex(0)), 0f);
    }

    /**
     * Adds up the y values of all entries, so the checks do not depend on which entry a count
     * lands in.
     */
    private float sum(IDataSet set) {
        float sum = 0;
        for (int i = 0; i < set.getEntryCount(); i++) sum += set.getEntryForIndex(i).getY();
        return sum;
    }
}
