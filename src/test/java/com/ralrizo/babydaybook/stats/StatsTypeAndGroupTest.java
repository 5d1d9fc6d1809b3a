/*
 * Drives the stats screen through its type and group dialogs and checks what the two charts show
 * after each pick. Yesterday holds a right breastfeeding of 20 minutes and a left one of 10
 * minutes in group Night, plus temperatures of 36.9 two days back and 38.1 and 37.2 yesterday.
 * pickType opens the type dialog and clicks the matching row. Every click is followed by flushing
 * loads, so the charts reflect the new selection before the assertions.
 */
package com.ralrizo.babydaybook.stats;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.github.mikephil.charting.charts.CombinedChart;
import com.github.mikephil.charting.data.CombinedData;
import com.ralrizo.babydaybook.MyApp;
import com.ralrizo.babydaybook.R;
import com.ralrizo.babydaybook.data.DataTestUtil;
import com.ralrizo.babydaybook.data.models.Baby;
import com.ralrizo.babydaybook.data.models.DailyAction;
import com.ralrizo.babydaybook.data.models.Group;

import org.joda.time.DateTime;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Picking another type in the type dialog and a group in the group dialog recharts the stats: the
 * duration chart by side, counts of the group only, the maximum temperature per day.
 */
@RunWith(RobolectricTestRunner.class)
public class StatsTypeAndGroupTest {

    @Test
    public void pickTypeAndGroup() {
        Baby baby = DataTestUtil.saveBaby("Emma", "girl");
        // Tied to this baby and to breastfeeding; only the left feeding below carries its uid,
        // which is what makes the group counts differ from the totals.
        Group night = new Group("night_uid", "Night");
        night.setBabyUid(baby.getUid());
        night.setDaType("breastfeeding");
        MyApp.getInstance().uiDataCtrl.updateOrCreateGroup(night);
        DateTime yesterday = DateTime.now().withTimeAtStartOfDay().minusDays(1);
        DailyAction right = DataTestUtil.dailyAction(baby, "breastfeeding", yesterday.plusHours(8), 20);
        right.setSide("right");
        DailyAction left = DataTestUtil.dailyAction(baby, "breastfeeding", yesterday.plusHours(10), 10);
        left.setSide("left");
        left.setGroupUid("night_uid");
        // t1 lies two days back, so entry 0 of the temperature chart has its own value, while
        // yesterday's entry 1 has to choose between two readings.
        DailyAction t1 = DataTestUtil.dailyAction(baby, "temperature", yesterday.minusDays(1).plusHours(9), 0);
        t1.setTemperature(36.9);
        DailyAction t2 = DataTestUtil.dailyAction(baby, "temperature", yesterday.plusHours(9), 0);
        t2.setTemperature(38.1);
        DailyAction t3 = DataTestUtil.dailyAction(baby, "temperature", yesterday.plusHours(18), 0);
        t3.setTemperature(37.2);
        DataTestUtil.saveDailyActions(right, left, t1, t2, t3);

        StatsActivity activity = Robolectric.buildActivity(StatsActivity.class,
                shadowOf(DataTestUtil.startHomeAndClick(R.id.btn_open_stats).get()).getNextStartedActivity()).setup().get();
        DataTestUtil.flushLoads();
        CombinedChart counts = activity.findViewById(R.id.stats_chart1);
        CombinedChart chart2 = activity.findViewById(R.id.stats_chart2);

        pickType(activity, "breastfeeding");
        assertEquals(activity.getString(R.string.duration), chart2.getDescription().getText());
        CombinedData durations = chart2.getData();
        assertEquals(activity.getString(R.string.total), durations.getDataSetByIndex(0).getLabel());
        // Entry 1 is yesterday. Data set 0 is the total, 20 + 10 = 30 minutes in milliseconds; set
        // 1 holds the left 10 minutes and set 2 the right 20.
        assertEquals(30 * 60000f, durations.getDataSetByIndex(0).getEntryForIndex(1).getY(), 0f);
        assertEquals(10 * 60000f, durations.getDataSetByIndex(1).getEntryForIndex(1).getY(), 0f);
        assertEquals(20 * 60000f, durations.getDataSetByIndex(2).getEntryForIndex(1).getY(), 0f);
        // The left axis formatter turns 90 minutes into one hour and 30 minutes, using the short
        // unit strings from resources.
        assertEquals("1" + activity.getString(R.string.hour_short) + " 30" + activity.getString(R.string.minute_short),
                chart2.getAxisLeft().getValueFormatter().getFormattedValue(90 * 60000f, null));
        // With no group chosen both feedings count, so yesterday shows 2.
        assertEquals(2f, counts.getData().getDataSetByIndex(0).getEntryForIndex(1).getY(), 0f);

        ((View) activity.findViewById(R.id.selected_group).getParent()).performClick();
        DataTestUtil.flushLoads();
        // The dialog was opened by clicking the parent of the selected-group label, not the label
        // itself.
        RecyclerView groups = ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("GroupSelectDialog"))
                .getDialog().findViewById(R.id.recycler_groups);
        // Three rows for one saved group; position 1 is expected to be Night, which the label
        // check after the click confirms.
        assertEquals(3, groups.getAdapter().getItemCount());
        groups.findViewHolderForAdapterPosition(1).itemView.performClick();
        DataTestUtil.flushLoads();
        assertEquals("Night", ((TextView) activity.findViewById(R.id.selected_group)).getText().toString());
        // With Night chosen only the left feeding counts, giving 1 in data set 0 and 1 in data set
        // 1.
        assertEquals(1f, counts.getData().getDataSetByIndex(0).getEntryForIndex(1).getY(), 0f);
        assertEquals(1f, counts.getData().getDataSetByIndex(1).getEntryForIndex(1).getY(), 0f);

        pickType(activity, "temperature");
        // Switching the type resets the group choice to all groups.
        assertEquals(activity.getString(R.string.all_groups), ((TextView) activity.findViewById(R.id.selected_group)).getText().toString());
        assertEquals(activity.getString(R.string.max_temperature), chart2.getDescription().getText());
        // One value per day, the maximum: 36.9 at entry 0, max(38.1, 37.2) = 38.1 at entry 1, and
        // 0 at entry 2, today, which has no reading.
        assertEquals(36.9f, chart2.getData().getDataSetByIndex(0).getEntryForIndex(0).getY(), 0.001f);
        assertEquals(38.1f, chart2.getData().getDataSetByIndex(0).getEntryForIndex(1).getY(), 0.001f);
        assertEquals(0f, chart2.getData().getDataSetByIndex(0).getEntryForIndex(2).getY(), 0f);
    }

    /**
     * Opens the type dialog from the type card and clicks each row whose adapter item equals
     * daType as a string, then flushes so the charts redraw for that type.
     */
    private void pickType(StatsActivity activity, String daType) {
        activity.findViewById(R.id.selected_da_type_card).performClick();
        DataTestUtil.flushLoads();
        ListView types = ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("DaTypeSelectDialog"))
                .getDialog().findViewById(R.id.da_types_listview);
        for (int i = 0; i < types.getCount(); i++) {
            if (daType.equals(types.getItemAtPosition(i))) types.performItemClick(null, i, 0);
        }
        DataTestUtil.flushLoads();
    }
}
