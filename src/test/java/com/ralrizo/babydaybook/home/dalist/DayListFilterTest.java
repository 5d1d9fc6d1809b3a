/*
 * Builds one morning of entries by tapping quick-launch items at pinned Joda times, then reads the
 * day list as text after each summary tap. Row 0 is the summary, and the rows after it are
 * entries, newest first. save() pins the clock to t0 plus the given minutes, so every entry time
 * is exact.
 */
package com.ralrizo.babydaybook.home.dalist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.ralrizo.babydaybook.R;
import com.ralrizo.babydaybook.da.DaTestUtil;
import com.ralrizo.babydaybook.home.AppMainActivity;

import org.joda.time.DateTime;
import org.joda.time.DateTimeUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Tapping a type in the day summary filters the list to it, with the time between its actions;
 * a second type drops the time-between rows, clear shows all again, the arrow collapses the
 * summary to counts.
 */
@RunWith(RobolectricTestRunner.class)
public class DayListFilterTest {

    /**
     * 9:00 today in milliseconds, the base for every entry time.
     */
    private long t0;

    @Test
    public void summaryFiltersAndTimeBetween() {
        AppMainActivity activity = DaTestUtil.startHome().get();
        t0 = DateTime.now().withTime(9, 0, 0, 0).getMillis();
        save(activity, 2, "diaper_change", 0);
        save(activity, 2, "diaper_change", 90);
        save(activity, 1, "bottle", 120);
        // The entries at 9:00, 10:30 and 11:00 list newest first under the summary lines. Diaper
        // shows 2, both wet.
        assertEquals("Bottle: 1 (0ml)\nDiaper: 2 (Wet 2, Dirty 0)\n11:00 AM\nBottle (0ml)\n10:30 AM\nDiaper (Wet)\n9:00 AM\nDiaper (Wet)\n", list(activity));

        summaryItem(activity, "diaper_change").performClick();
        DaTestUtil.flush();
        // Filtering to diaper drops the bottle row and inserts "1h 30m" between the two diapers:
        // 10:30 minus 9:00 is 90 minutes.
        assertEquals("Bottle: 1 (0ml)\nDiaper: 2 (Wet 2, Dirty 0)\n10:30 AM\nDiaper (Wet)\n1h 30m\n9:00 AM\nDiaper (Wet)\n", list(activity));
        assertEquals(View.VISIBLE, summaryView(activity, R.id.clear_filters).getVisibility());

        summaryItem(activity, "bottle").performClick();
        DaTestUtil.flush();
        // Adding bottle as a second type shows both types again and drops the time-between row,
        // giving the unfiltered text.
        assertEquals("Bottle: 1 (0ml)\nDiaper: 2 (Wet 2, Dirty 0)\n11:00 AM\nBottle (0ml)\n10:30 AM\nDiaper (Wet)\n9:00 AM\nDiaper (Wet)\n", list(activity));

        summaryView(activity, R.id.summary_arrow).performClick();
        DaTestUtil.flush();
        // The collapsed summary keeps only the counts, 1 and 2.
        assertTrue(list(activity).startsWith("1\n2\n11:00 AM\n"));
        summaryView(activity, R.id.clear_filters).performClick();
        DaTestUtil.flush();
        assertEquals(View.GONE, summaryView(activity, R.id.clear_filters).getVisibility());
        // After subtracting the summary row, all 3 entries are back.
        assertEquals(3, DaTestUtil.dayList(activity).getAdapter().getItemCount() - 1);
    }

    private static String list(AppMainActivity activity) {
        return DaTestUtil.texts(DaTestUtil.dayList(activity));
    }

    private static View summaryView(AppMainActivity activity, int id) {
        // findViewHolderForAdapterPosition returns null when row 0 is not laid out, and this line
        // would then throw.
        return DaTestUtil.dayList(activity).findViewHolderForAdapterPosition(0).itemView.findViewById(id);
    }

    private static View summaryItem(AppMainActivity activity, String daType) {
        RecyclerView list = DaTestUtil.dayList(activity);
        // Each summary item is found by the tag "summary_item_" followed by its type.
        return list.findViewHolderForAdapterPosition(0).itemView.findViewWithTag("summary_item_" + daType);
    }

    private void save(AppMainActivity activity, int quickLaunchPosition, String daType, int atMinute) {
        // For example, atMinute 90 gives t0 plus 5,400,000 ms, which is 10:30. The clock stays
        // fixed until the next call.
        DateTimeUtils.setCurrentMillisFixed(t0 + atMinute * 60000L);
        // Position 2 is used for diaper_change and 1 for bottle, matched to the type handed to
        // daDialog next.
        DaTestUtil.quickLaunchItem(activity, quickLaunchPosition).performClick();
        DaTestUtil.flush();
        DaTestUtil.daDialog(activity, daType).positiveButton.performClick();
        DaTestUtil.flush();
    }
}
