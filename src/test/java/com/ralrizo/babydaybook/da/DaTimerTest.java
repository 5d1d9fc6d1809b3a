/*
 * Walks breastfeeding through its side buttons with the Joda clock moved to set minutes from t0,
 * the noon fixed by startHome. tapSide fixes the clock, taps a side and looks the dialog up again,
 * since a tap on the other side reopens it on a new action. Results are checked on the dialog's
 * labels, on the rows read back from SQLite through stored, and on the quick-launch row and the
 * day summary.
 */
package com.ralrizo.babydaybook.da;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.ralrizo.babydaybook.MyApp;
import com.ralrizo.babydaybook.R;
import com.ralrizo.babydaybook.data.models.DailyAction;
import com.ralrizo.babydaybook.home.AppMainActivity;

import org.joda.time.DateTime;
import org.joda.time.DateTimeUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Breastfeeding from the quick-launch row: a side starts it, the same side pauses and resumes it,
 * the other side ends it and goes on with a new action for that side, which the same side stops.
 */
@RunWith(RobolectricTestRunner.class)
public class DaTimerTest {

    private static final long MIN = 60000;
    private long t0;

    @Test
    public void breastfeedingStartPauseResumeOtherSideStop() {
        AppMainActivity activity = DaTestUtil.startHome().get();
        t0 = DateTime.now().getMillis();
        DaTestUtil.quickLaunchItem(activity, 0).performClick();
        DaTestUtil.flush();

        DaAddEditDialog dialog = tapSide(activity, R.id.left_side_button, 0);
        DailyAction left = dialog.da;
        // An end of 0 marks an action that is still running.
        assertEquals(0, left.getEndMillis());
        assertEquals("In progress…", text(dialog, R.id.subtitle_chronometer));
        assertEquals("STOP\nLeft", text(dialog, R.id.left_side_button));
        assertEquals("START\nRight", text(dialog, R.id.right_side_button));

        // pause, then resume two minutes later
        dialog = tapSide(activity, R.id.left_side_button, 5);
        // Pausing writes the pause time as the end.
        assertEquals(t0 + 5 * MIN, stored(left).getEndMillis());
        assertEquals("RESUME\nLeft", text(dialog, R.id.left_side_button));
        dialog = tapSide(activity, R.id.left_side_button, 7);
        // the quick-launch row counts the running time without the pause
        assertEquals("5m 0s (L)\n", DaTestUtil.texts(DaTestUtil.quickLaunchItem(activity, 0)));
        // Resuming clears the end again and adds the 2 minutes between minute 5 and 7 to the pause
        // time.
        assertEquals(0, stored(left).getEndMillis());
        assertEquals(2 * MIN, stored(left).getPauseMillis());

        // the other side ends the left action and reopens the dialog on a new right one
        dialog = tapSide(activity, R.id.right_side_button, 10);
        assertEquals(t0 + 10 * MIN, stored(left).getEndMillis());
        DailyAction right = dialog.da;
        // A new action, not the left one resumed.
        assertNotEquals(left.getUid(), right.getUid());
        assertEquals("right", right.getSide());
        assertEquals(0, stored(right).getEndMillis());

        // while the right side runs, the ended left action offers no resume
        DaTestUtil.tapDayListRow(activity, 2);
        // The older left action sits at row 2, below the right one.
        dialog = DaTestUtil.daDialog(activity, "breastfeeding");
        assertEquals(left.getUid(), dialog.da.getUid());
        // The ended left action's button carries no START, STOP or RESUME label.
        assertEquals("Left", text(dialog, R.id.left_side_button));

        DaTestUtil.quickLaunchItem(activity, 0).performClick();
        DaTestUtil.flush();
        dialog = tapSide(activity, R.id.right_side_button, 14);
        assertEquals(right.getUid(), dialog.da.getUid());
        assertEquals(t0 + 14 * MIN, stored(right).getEndMillis());
        String day = DaTestUtil.texts(DaTestUtil.dayList(activity));
        // Left counts 10 minutes less its 2 minute pause, 8m; right runs from minute 10 to 14, 4m.
        assertTrue(day, day.contains("Breastfeeding: 2 (Left 8m, Right 4m)"));
    }

    /**
     * The click goes to the side button's parent, which takes the taps.
     */
    private DaAddEditDialog tapSide(AppMainActivity activity, int sideButtonId, int atMinute) {
        DateTimeUtils.setCurrentMillisFixed(t0 + atMinute * MIN);
        DaAddEditDialog dialog = DaTestUtil.daDialog(activity, "breastfeeding");
        ((View) dialog.getDialog().findViewById(sideButtonId).getParent()).performClick();
        DaTestUtil.flush();
        return DaTestUtil.daDialog(activity, "breastfeeding");
    }

    private static String text(DaAddEditDialog dialog, int id) {
        return ((TextView) dialog.getDialog().findViewById(id)).getText().toString();
    }

    private static DailyAction stored(DailyAction da) {
        // Reads the row back by uid, so the checks see what was stored and not the in-memory
        // object.
        return MyApp.getInstance().uiDataCtrl.getDailyActionFromSqlite(da.getUid());
    }
}
