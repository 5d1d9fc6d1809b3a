/*
 * Uses Joda's DateTimeUtils to move the clock and NotificationsTestUtil to fire scheduled alarms
 * found by their action. A sticky sleeping notification is set up and a sleep is started, which
 * arms the refresh alarm for the next midnight; stopping the sleep arms a resume-expired alarm 16
 * minutes after its end. Once that window has passed, the play button must start a new sleep and
 * leave the old end time alone. At midnight the refresh must post a new notification object and
 * arm the following midnight.
 */
package com.ralrizo.babydaybook.brreceivers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;

import android.app.Notification;

import com.ralrizo.babydaybook.MyApp;
import com.ralrizo.babydaybook.R;
import com.ralrizo.babydaybook.data.DataTestUtil;
import com.ralrizo.babydaybook.data.UiDataCtrl;
import com.ralrizo.babydaybook.data.firebase.cache.signedinusercache.models.StickyNotification;
import com.ralrizo.babydaybook.data.models.Baby;
import com.ralrizo.babydaybook.data.models.DailyAction;
import com.ralrizo.babydaybook.notifications.NotificationsTestUtil;

import org.joda.time.DateTime;
import org.joda.time.DateTimeUtils;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

/**
 * The resume-window and midnight alarms rebuild the notifications: a stopped action can no longer
 * be resumed once its window has passed, and a new day re-posts them and re-arms midnight.
 */
@RunWith(RobolectricTestRunner.class)
public class RefreshReceiversTest {

    @After
    public void resetClock() {
        // Joda's clock is static, so without this reset the offset or fixed time would carry over
        // into later tests in the same JVM.
        DateTimeUtils.setCurrentMillisSystem();
    }

    @Test
    public void resumeWindowAndMidnightAlarmsRefreshNotifications() throws Exception {
        UiDataCtrl ctrl = MyApp.getInstance().uiDataCtrl;
        Baby baby = DataTestUtil.saveBaby("Emma", "girl");
        // The sticky setting is made before the start, so the play button can still be pressed
        // after the sleep stops.
        ctrl.updateOrCreateStickyNotification(baby.getUid(), "sleeping", new StickyNotification("sleeping", true));
        ctrl.startNewDailyAction("sleeping", baby.getUid(), false);
        NotificationsTestUtil.awaitAll();
        ScheduledAlarm midnight = NotificationsTestUtil.alarm("ACTION_REFRESH_NOTIFICATIONS");
        // For example, a sleep started at 14:00 must arm this alarm for 00:00 of the next day.
        assertEquals(DateTime.now().withTimeAtStartOfDay().plusDays(1).getMillis(), midnight.getTriggerAtMs());
        DailyAction sleep = ctrl.getDailyActionInProgressFromSqlite(baby.getUid(), "sleeping");
        ctrl.stopDailyAction(sleep.getUid());
        NotificationsTestUtil.awaitAll();
        long endMillis = ctrl.getDailyActionFromSqlite(sleep.getUid()).getEndMillis();
        ScheduledAlarm resumeAlarm = NotificationsTestUtil.alarm("RESUME_EXPIRED");
        // The resume window ends 16 minutes after the stored end time.
        assertEquals(endMillis + 16 * 60 * 1000L, resumeAlarm.getTriggerAtMs());

        // 17 minutes later the play button starts a new sleep instead of resuming the old one.
        DateTimeUtils.setCurrentMillisOffset(17 * 60 * 1000L);
        NotificationsTestUtil.fire(resumeAlarm);
        NotificationsTestUtil.click(NotificationsTestUtil.notification(baby.getUid(), "sleeping"), R.id.remote_action_button);
        // The old sleep keeps its end time, so it was not resumed.
        assertEquals(endMillis, ctrl.getDailyActionFromSqlite(sleep.getUid()).getEndMillis());
        assertNotEquals(sleep.getUid(), ctrl.getDailyActionInProgressFromSqlite(baby.getUid(), "sleeping").getUid());

        // The next day the midnight alarm re-posts the notification and re-arms itself.
        Notification before = NotificationsTestUtil.notification(baby.getUid(), "sleeping");
        // Fixed one second after the armed midnight, so the refresh sees the new day.
        DateTimeUtils.setCurrentMillisFixed(midnight.getTriggerAtMs() + 1000);
        NotificationsTestUtil.fire(midnight);
        // assertNotSame checks identity, so the refresh must build a new Notification rather than
        // keep the old object.
        assertNotSame(before, NotificationsTestUtil.notification(baby.getUid(), "sleeping"));
        // new DateTime() now reads the fixed clock, so the expected value is the midnight after
        // the one just fired.
        assertEquals(new DateTime().plusDays(1).withTimeAtStartOfDay().getMillis(),
                NotificationsTestUtil.alarm("ACTION_REFRESH_NOTIFICATIONS").getTriggerAtMs());
    }
}
