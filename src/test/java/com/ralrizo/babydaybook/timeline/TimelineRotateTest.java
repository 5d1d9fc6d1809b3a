/*
 * Checks that the rotate menu item switches the timeline between its vertical and horizontal forms
 * and back. In the horizontal form the list runs sideways in reverse, each row stacks its hours
 * vertically, and the side hour strip replaces the top one. A tap at hour 6 still finds the bottle
 * saved at 06:00 today.
 */
package com.ralrizo.babydaybook.timeline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;

import com.ralrizo.babydaybook.R;
import com.ralrizo.babydaybook.data.DataTestUtil;
import com.ralrizo.babydaybook.data.models.Baby;

import org.joda.time.DateTime;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Rotate turns the days list sideways, with each day's hours running down a column and the hour
 * strip at the side, and back again; actions stay placed by time.
 */
@RunWith(RobolectricTestRunner.class)
public class TimelineRotateTest {

    @Test
    public void rotateBetweenVerticalAndHorizontal() {
        Baby baby = DataTestUtil.saveBaby("Emma", "girl");
        DataTestUtil.saveDailyActions(DataTestUtil.dailyAction(baby, "bottle", DateTime.now().withTimeAtStartOfDay().plusHours(6), 0));
        TimelineActivity activity = TimelineTestUtil.open();
        RecyclerView recycler = activity.findViewById(R.id.recycler_timeline);
        LinearLayoutManager layoutManager = (LinearLayoutManager) recycler.getLayoutManager();
        // The timeline starts as a vertical list of day rows.
        assertEquals(LinearLayoutManager.VERTICAL, layoutManager.getOrientation());

        assertTrue(shadowOf(activity).clickMenuItem(R.id.item_rotate_timeline));
        DataTestUtil.flushLoads();
        assertEquals(LinearLayoutManager.HORIZONTAL, layoutManager.getOrientation());
        // Reverse layout puts position 0, today, at the end edge of the sideways list instead of
        // the start.
        assertTrue(layoutManager.getReverseLayout());
        // The parents of the two hour layouts are what change: the one holding layout_hours1 shows
        // when horizontal, and the one holding layout_hours is gone.
        assertEquals(View.VISIBLE, ((View) activity.findViewById(R.id.layout_hours1).getParent()).getVisibility());
        assertEquals(View.GONE, ((View) activity.findViewById(R.id.layout_hours).getParent()).getVisibility());
        // Each row turns vertical, so its hours run down a column.
        assertEquals(LinearLayout.VERTICAL, ((LinearLayout) TimelineTestUtil.row(activity, 0)).getOrientation());
        // TimelineTestUtil.tap takes the strip's longer side as the time axis, so hour 6 is
        // measured down the column here.
        TimelineTestUtil.tap(activity, 0, 6, 5);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.card_timeline_item).getVisibility());

        // The second click restores the vertical list, and rows lay out their hours horizontally
        // again.
        assertTrue(shadowOf(activity).clickMenuItem(R.id.item_rotate_timeline));
        DataTestUtil.flushLoads();
        assertEquals(LinearLayoutManager.VERTICAL, layoutManager.getOrientation());
        assertEquals(LinearLayout.HORIZONTAL, ((LinearLayout) TimelineTestUtil.row(activity, 0)).getOrientation());
    }
}
