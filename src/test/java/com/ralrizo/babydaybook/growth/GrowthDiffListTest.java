/*
 * Saves three measurements at 10, 20 and 29, where the middle one has no height. The list must
 * show them newest first, each with its change from the previous value of the same measure. A zero
 * value shows as "-" with no change, and later changes skip over it to the last real value.
 */
package com.ralrizo.babydaybook.growth;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.ralrizo.babydaybook.R;
import com.ralrizo.babydaybook.data.DataTestUtil;
import com.ralrizo.babydaybook.data.models.Baby;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The list shows the newest measurement first, each with its change from the previous value of the
 * same measure; an unmeasured value is skipped.
 */
@RunWith(RobolectricTestRunner.class)
public class GrowthDiffListTest {

    @Test
    public void listShowsDifferencesBetweenMeasurements() {
        Baby baby = DataTestUtil.saveBaby("Emma", "girl");
        DataTestUtil.saveGrowth(baby, 10, 3.5, 52.0, 35.0);
        // A height of 0 marks the value as unmeasured.
        DataTestUtil.saveGrowth(baby, 20, 4.0, 0, 35.5);
        DataTestUtil.saveGrowth(baby, 29, 3.9, 55.0, 36.0);

        GrowthActivity activity = Robolectric.buildActivity(GrowthActivity.class,
                shadowOf(DataTestUtil.startHomeAndClick(R.id.btn_open_growth).get()).getNextStartedActivity()).setup().get();
        DataTestUtil.flushLoads();
        RecyclerView recycler = activity.findViewById(R.id.recycler_growth);
        assertEquals(3, recycler.getAdapter().getItemCount());
        View newest = recycler.getChildAt(0);
        assertEquals("3.9 kg", text(newest, R.id.weight1));
        // 3.9 − 4.0 gives −0.1, shown in red as a loss.
        assertEquals(" -0.1 kg", text(newest, R.id.weight_diff));
        assertEquals(activity.getResources().getColor(R.color.android_red), ((TextView) newest.findViewById(R.id.weight_diff)).getCurrentTextColor());
        // 55 − 52 gives +3, because the diff skips the zero height of the middle row.
        assertEquals(" +3 cm", text(newest, R.id.height_diff));
        assertEquals("-", text(recycler.getChildAt(1), R.id.height));
        assertEquals(View.GONE, recycler.getChildAt(1).findViewById(R.id.height_diff).getVisibility());
        // 4.0 − 3.5 gives +0.5 against the oldest row.
        assertEquals(" +0.5 kg", text(recycler.getChildAt(1), R.id.weight_diff));
        // The oldest row has no earlier value, so its diff is hidden.
        assertEquals(View.GONE, recycler.getChildAt(2).findViewById(R.id.weight_diff).getVisibility());
    }

    private String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
