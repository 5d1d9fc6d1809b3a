/*
 * Runs one breastfeeding timer through start, stop, resume, a side change and a final stop. The
 * Joda clock is pinned before each step, so stored millis can be compared exactly. After each step
 * the rows are read back from SQLite, and the recorder checks the events the controller posted.
 * The clock goes back to system time at the end.
 */
package com.ralrizo.babydaybook.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ralrizo.babydaybook.MyApp;
import com.ralrizo.babydaybook.data.models.Baby;
import com.ralrizo.babydaybook.data.models.DailyAction;
import com.ralrizo.babydaybook.events.DASideChangedFromNotificationEvent;
import com.ralrizo.babydaybook.events.DaOrGroupDataChangedEvent;

import org.joda.time.DateTimeUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Starts a breastfeeding timer, pauses and resumes it, switches side and stops it. */
@RunWith(RobolectricTestRunner.class)
public class DailyActionTimerTest {

    @Test
    public void startPauseResumeChangeSideStop() {
        UiDataCtrl ctrl = MyApp.getInstance().uiDataCtrl;
        Baby baby = DataTestUtil.saveBaby("Emma", "girl");
        // Created after saveBaby has flushed, so only the timer steps' events are counted.
        DataTestUtil.EventRecorder recorder = new DataTestUtil.EventRecorder();
        long t0 = DateTimeUtils.currentTimeMillis();
        // With the clock fixed, the new row's start must equal t0 exactly.
        DateTimeUtils.setCurrentMillisFixed(t0);

        ctrl.startNewDailyAction("breastfeeding", baby.getUid(), false);
        DailyAction running = ctrl.getDailyActionInProgressFromSqlite(baby.getUid(), "breastfeeding");
        assertEquals("left", running.getSide());
        assertEquals(t0, running.getStartMillis());
        assertTrue(ctrl.getDaInProgressTypesListFromSqlite(baby.getUid()).contains("breastfeeding"));
        // A running one overlaps any later time.
        assertTrue(ctrl.isDaOverlapping(baby.getUid(), null, "breastfeeding", t0 + 600000, t0 + 700000));

        DateTimeUtils.setCurrentMillisFixed(t0 + 60000);
        ctrl.stopDailyAction(running.getUid());
        assertNull(ctrl.getDailyActionInProgressFromSqlite(baby.getUid(), "breastfeeding"));
        DateTimeUtils.setCurrentMillisFixed(t0 + 90000);
        // Resumed at t0 + 90000 after the stop at t0 + 60000, so the pause grows by 90000 − 60000
        // = 30000. The end goes back to 0, which marks a running row, and the start stays t0.
        ctrl.resumeDailyAction(running.getUid());
        DailyAction resumed = ctrl.getDailyActionFromSqlite(running.getUid());
        assertEquals(0, resumed.getEndMillis());
        assertEquals(30000, resumed.getPauseMillis());
        assertEquals(t0, resumed.getStartMillis());

        DateTimeUtils.setCurrentMillisFixed(t0 + 120000);
        // At t0 + 120000 the left row is closed at that time. A new row with its own uid starts on
        // the right side with no pause, and the side-change event carries that new uid.
        ctrl.changeDailyActionSide(running.getUid());
        assertEquals(t0 + 120000, ctrl.getDailyActionFromSqlite(running.getUid()).getEndMillis());
        DailyAction right = ctrl.getDailyActionInProgressFromSqlite(baby.getUid(), "breastfeeding");
        assertNotEquals(running.getUid(), right.getUid());
        assertEquals("right", right.getSide());
        assertEquals(0, right.getPauseMillis());
        assertEquals(right.getUid(), recorder.of(DASideChangedFromNotificationEvent.class).get(0).getRowUid());

        DateTimeUtils.setCurrentMillisFixed(t0 + 180000);
        ctrl.stopDailyAction(right.getUid());
        assertEquals(t0 + 180000, ctrl.getDailyActionFromSqlite(right.getUid()).getEndMillis());
        assertTrue(ctrl.getDaInProgressTypesListFromSqlite(baby.getUid()).isEmpty());
        // Change events reach the recorder only after the handlers and the main looper have run.
        // Six arrive for these five controller calls.
        DataTestUtil.flush();
        assertEquals(6, recorder.of(DaOrGroupDataChangedEvent.class).size());
        DateTimeUtils.setCurrentMillisSystem();
    }
}
