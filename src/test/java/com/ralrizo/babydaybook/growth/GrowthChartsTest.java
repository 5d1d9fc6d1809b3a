/*
 * Saves one girl's measurement and checks each chart tab in Percentiles.ChartType order: weight,
 * height, head size. Each tab is selected in the pager and its chart fragment is found by its
 * chartType argument. Each chart must name girls in its description and hold the baby's points at
 * index 0, followed by seven percentile curves with P50 at index 4. Pressing the three-year toggle
 * must lengthen the curves and the x axis.
 */
package com.ralrizo.babydaybook.growth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;

import com.github.mikephil.charting.data.LineData;
import com.ralrizo.babydaybook.R;
import com.ralrizo.babydaybook.data.DataTestUtil;
import com.ralrizo.babydaybook.data.models.Baby;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Each chart tab holds the baby's measurements and the percentile curves of the baby's gender over
 * the years chosen by the toggles.
 */
@RunWith(RobolectricTestRunner.class)
public class GrowthChartsTest {

    @Test
    public void chartTabsHoldPointsAndPercentilesOverChosenYears() {
        Baby baby = DataTestUtil.saveBaby("Emma", "girl");
        // The x value of this point is asserted below as 30 / 30.45, about 0.985.
        DataTestUtil.saveGrowth(baby, 30, 4.2, 53.7, 36.5);

        GrowthActivity activity = Robolectric.buildActivity(GrowthActivity.class,
                shadowOf(DataTestUtil.startHomeAndClick(R.id.btn_open_growth).get()).getNextStartedActivity()).setup().get();
        DataTestUtil.flushLoads();
        ViewPager pager = activity.findViewById(R.id.growth_tabs_pager);
        // Ordered like the tabs, weight, height and head size, matching the values saved above.
        double[] measured = {4.2, 53.7, 36.5};
        double[] girlsMedianAtBirth = {3.2, 49.1, 33.9};
        for (int tab = 0; tab < 3; tab++) {
            pager.setCurrentItem(tab);
            DataTestUtil.flushLoads();
            GrowthLineChart chart = chartOfTab(activity, tab);
            assertTrue(chart.getDescription().getText().contains(activity.getString(R.string.girls)));
            LineData data = chart.getData();
            // One dataset for the baby plus seven percentile curves gives eight.
            assertEquals(8, data.getDataSetCount());
            assertEquals("Emma", data.getDataSetByIndex(0).getLabel());
            assertEquals(30 / 30.45, data.getDataSetByIndex(0).getEntryForIndex(0).getX(), 0.001);
            assertEquals(measured[tab], data.getDataSetByIndex(0).getEntryForIndex(0).getY(), 0.001);
            assertEquals("P50", data.getDataSetByIndex(4).getLabel());
            assertEquals(girlsMedianAtBirth[tab], data.getDataSetByIndex(4).getEntryForIndex(0).getY(), 0.001);
            // A curve has 13 points with the default range. After the three-year toggle it has 37
            // and the x axis ends at 36.
            assertEquals(13, data.getDataSetByIndex(4).getEntryCount());
        }

        activity.findViewById(R.id.toggle_3y).performClick();
        DataTestUtil.flushLoads();
        assertEquals(37, chartOfTab(activity, 2).getData().getDataSetByIndex(1).getEntryCount());
        assertEquals(36f, chartOfTab(activity, 2).getXAxis().getAxisMaximum(), 0f);
    }

    private GrowthLineChart chartOfTab(GrowthActivity activity, int tab) {
        // Returns the chart of the fragment whose chartType argument is the enum constant at
        // position tab, or null when no such fragment is attached. Enum constants are single
        // instances, so == can compare them.
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof GrowthChartFragment
                    && fragment.getArguments().getSerializable("chartType") == Percentiles.ChartType.values()[tab])
                return ((GrowthChartFragment) fragment).getGrowthLineChart();
        }
        return null;
    }
}
