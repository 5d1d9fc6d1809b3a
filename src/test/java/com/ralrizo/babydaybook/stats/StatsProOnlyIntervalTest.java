/*
 * Checks that, without Pro, the stats screen keeps its default window of three days and every
 * interval control in the filters bar opens the Pro dialog instead. The activity is built from the
 * intent that home starts for the stats button. Loads are flushed after each click so the charts
 * and fragments show the result before anything is asserted.
 */
package com.ralrizo.babydaybook.stats;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.widget.ListView;

import com.github.mikephil.charting.charts.CombinedChart;
import com.ralrizo.babydaybook.R;
import com.ralrizo.babydaybook.data.DataTestUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Without Pro the interval stays the last 3 days: the arrows, the date pickers and the predefined
 * intervals open the Pro dialog instead.
 */
@RunWith(RobolectricTestRunner.class)
public class StatsProOnlyIntervalTest {

    @Test
    public void proOnlyIntervalAsksForPro() {
        DataTestUtil.saveBaby("Emma", "girl");
        StatsActivity activity = Robolectric.buildActivity(StatsActivity.class,
                shadowOf(DataTestUtil.startHomeAndClick(R.id.btn_open_stats).get()).getNextStartedActivity()).setup().get();
        DataTestUtil.flushLoads();
        CombinedChart counts = activity.findViewById(R.id.stats_chart1);
        // Three entries in the first data set of the counts chart means three days are charted;
        // the same check at the end shows that no click moved the interval.
        assertEquals(3, counts.getData().getDataSetByIndex(0).getEntryCount());

        Fragment filtersBar = activity.getSupportFragmentManager().findFragmentByTag("FiltersBarFragment");
        // Each control is tried in turn; the interval button needs one more step, because it first
        // opens a list dialog and only picking an option there should lead to the Pro dialog.
        for (int id : new int[]{R.id.image_back, R.id.text_from_date, R.id.btn_open_interval_dialog}) {
            // Asserting that no Pro dialog is shown before each click proves the previous
            // dismissal worked, so each dialog found below comes from its own click.
            assertNull(activity.getSupportFragmentManager().findFragmentByTag("ProAndFriendInvitesDialog"));
            filtersBar.getView().findViewById(id).performClick();
            DataTestUtil.flushLoads();
            // Option index 2 of the interval list is clicked with a null view, which still reaches
            // the list's item click listener for that position.
            if (id == R.id.btn_open_interval_dialog) {
                ((ListView) ((DialogFragment) filtersBar.getChildFragmentManager().findFragmentByTag("DIALOG_SELECT_TIME_INTERVAL"))
                        .getDialog().findViewById(R.id.options_list)).performItemClick(null, 2, 0);
                DataTestUtil.flushLoads();
            }
            DialogFragment pro = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("ProAndFriendInvitesDialog");
            assertNotNull(pro);
            pro.dismiss();
            DataTestUtil.flushLoads();
        }
        // The from-date click must not have opened a date picker among the filters bar's child
        // fragments.
        assertNull(filtersBar.getChildFragmentManager().findFragmentByTag("DIALOG_FROM_DATE_PICKER"));
        assertEquals(3, counts.getData().getDataSetByIndex(0).getEntryCount());
    }
}
