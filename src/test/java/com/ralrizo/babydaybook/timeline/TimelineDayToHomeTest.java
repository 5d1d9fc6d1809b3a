/*
 * Checks the round trip from a timeline day back to home. Tapping the date of the row at position
 * 3 finishes the timeline with result 201, carrying the baby uid and the start of that day in
 * millis. Handing that result to home moves its days pager to the same day.
 */
package com.ralrizo.babydaybook.timeline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;

import com.ralrizo.babydaybook.R;
import com.ralrizo.babydaybook.data.DataTestUtil;
import com.ralrizo.babydaybook.data.models.Baby;

import org.joda.time.DateTime;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/**
 * Tapping a day's date on the timeline returns result 201 with the baby and the day, and home
 * shows that day.
 */
@RunWith(RobolectricTestRunner.class)
public class TimelineDayToHomeTest {

    @Test
    public void tapDayAndReturnHomeOnThatDay() {
        Baby baby = DataTestUtil.saveBaby("Emma", "girl");
        TimelineActivity activity = TimelineTestUtil.open();
        ViewPager days = TimelineTestUtil.home.get().findViewById(R.id.days_pager);
        // Home starts on page 30, and the row at position 3 is three days back, so the pager
        // should end on 30 - 3 = 27.
        assertEquals(30, days.getCurrentItem());

        TimelineTestUtil.row(activity, 3).findViewById(R.id.text_timeline_date).performClick();
        assertTrue(activity.isFinishing());
        ShadowActivity shadow = shadowOf(activity);
        assertEquals(201, shadow.getResultCode());
        Intent result = shadow.getResultIntent();
        assertEquals(baby.getUid(), result.getStringExtra("EXTRA_BABY_UID"));
        // The day is sent as midnight three days ago, matching the row position counted back from
        // today.
        assertEquals(DateTime.now().withTimeAtStartOfDay().minusDays(3).getMillis(), result.getLongExtra("EXTRA_DAY_MILLIS", 0));

        // The result is delivered with the intent home used to start the timeline, so home matches
        // it to that request.
        shadowOf(TimelineTestUtil.home.get()).receiveResult(TimelineTestUtil.intent, 201, result);
        DataTestUtil.flushLoads();
        assertEquals(27, days.getCurrentItem());
    }
}
