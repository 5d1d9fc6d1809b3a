/*
 * Saves two girls and one boy with one measurement each, and opens growth for Emma, the first baby
 * saved. With compare on at start, the weight chart holds Emma's points, Mia's points and seven
 * percentile curves, nine datasets in all. The boy Leo is left out because his gender differs.
 * Each click on the compare icon turns the other baby's dataset off and back on.
 */
package com.ralrizo.babydaybook.growth;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;
import android.view.View;

import com.github.mikephil.charting.data.LineData;
import com.ralrizo.babydaybook.R;
import com.ralrizo.babydaybook.data.DataTestUtil;
import com.ralrizo.babydaybook.data.models.Baby;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Compare adds the growth of the other babies of the same gender to the charts; the compare icon
 * turns it off and on.
 */
@RunWith(RobolectricTestRunner.class)
public class GrowthCompareTest {

    @Test
    public void compareWithBabyOfSameGender() {
        Baby emma = DataTestUtil.saveBaby("Emma", "girl");
        DataTestUtil.saveGrowth(emma, 20, 4.0, 53.0, 36.0);
        DataTestUtil.saveGrowth(DataTestUtil.saveBaby("Mia", "girl"), 20, 3.8, 52.0, 35.5);
        DataTestUtil.saveGrowth(DataTestUtil.saveBaby("Leo", "boy"), 20, 4.4, 55.0, 37.0);

        GrowthActivity activity = Robolectric.buildActivity(GrowthActivity.class,
                shadowOf(DataTestUtil.startHomeAndClick(R.id.btn_open_growth).get()).getNextStartedActivity()).setup().get();
        DataTestUtil.flushLoads();
        assertEquals(emma.getUid(), activity.getBabyUid());
        View compare = activity.findViewById(R.id.compare);
        assertEquals(View.VISIBLE, ((View) compare.getParent()).getVisibility());
        LineData data = weightChart(activity).getData();
        // Emma plus Mia plus seven curves gives nine datasets, and Leo adds none.
        assertEquals(9, data.getDataSetCount());
        assertEquals("Emma", data.getDataSetByIndex(0).getLabel());
        assertEquals("Mia", data.getDataSetByIndex(1).getLabel());

        compare.performClick();
        DataTestUtil.flushLoads();
        // With compare off only Emma's dataset and the seven curves remain.
        assertEquals(8, weightChart(activity).getData().getDataSetCount());
        compare.performClick();
        DataTestUtil.flushLoads();
        // Turned back on, Mia returns at index 1, right after the selected baby.
        assertEquals("Mia", weightChart(activity).getData().getDataSetByIndex(1).getLabel());
    }

    private GrowthLineChart weightChart(GrowthActivity activity) {
        // Same lookup as in the charts test but fixed to the weight chart, or null when that
        // fragment is not attached.
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof GrowthChartFragment
                    && fragment.getArguments().getSerializable("chartType") == Percentiles.ChartType.WEIGHT)
                return ((GrowthChartFragment) fragment).getGrowthLineChart();
        }
        return null;
    }
}
