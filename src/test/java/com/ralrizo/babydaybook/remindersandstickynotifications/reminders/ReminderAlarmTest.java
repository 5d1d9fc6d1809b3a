/*
 * Saves a baby and a diaper change that started an hour ago. It then opens the reminders tab from
 * the home screen's menu. Checking the row's box must schedule an ACTION_REMINDER alarm three
 * hours after that start. Firing the alarm must post a dismissable notification on the reminders
 * channel. Unchecking the box must remove the alarm. Every step ends in
 * NotificationsTestUtil.awaitAll, because scheduling and posting happen on the app's pool.
 */
package com.ralrizo.babydaybook.remindersandstickynotifications.reminders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Notification;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.ralrizo.babydaybook.MyApp;
import com.ralrizo.babydaybook.R;
import com.ralrizo.babydaybook.data.DataTestUtil;
import com.ralrizo.babydaybook.data.models.Baby;
import com.ralrizo.babydaybook.data.models.DailyAction;
import com.ralrizo.babydaybook.home.AppMainActivity;
import com.ralrizo.babydaybook.notifications.NotificationsTestUtil;
import com.ralrizo.babydaybook.prefs.PrefsMgr;
import com.ralrizo.babydaybook.remindersandstickynotifications.RemindersAndNotificationsDialog;

import org.joda.time.DateTime;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

/**
 * A reminder enabled in the reminders tab is scheduled from the type's last action, fires as a
 * reminder notification, and disabling it cancels the alarm.
 */
@RunWith(RobolectricTestRunner.class)
public class ReminderAlarmTest {

    @Test
    public void reminderIsScheduledFiresAndIsCancelled() throws Exception {
        Baby baby = DataTestUtil.saveBaby("Emma", "girl");
        PrefsMgr.getInstance().prefs.edit().putBoolean(PrefsMgr.INTRO_DISPLAYED, true).apply();
        // A null uid makes the only baby active, so the dialog shows her reminders.
        PrefsMgr.getInstance().setPrefActiveBabyUid(null, true);
        DailyAction diaper = new DailyAction();
        diaper.setUid("diaper_uid");
        diaper.setType("diaper_change");
        diaper.setBabyUid(baby.getUid());
        // No end is set; the reminder time below is counted from the start alone.
        diaper.setStartMillis(DateTime.now().minusHours(1).getMillis());
        MyApp.getInstance().uiDataCtrl.updateOrCreateDailyAction(diaper);

        // The home activity is built only after the intro flag and the diaper change are stored.
        try (ActivityController<AppMainActivity> controller = Robolectric.buildActivity(AppMainActivity.class).setup()) {
            RemindersAndNotificationsDialog dialog = NotificationsTestUtil.openRemindersAndNotifications(controller.get());
            RecyclerView reminders = dialog.getDialog().findViewById(R.id.reminders_recycler);
            // Row 2 is the row whose checkbox this test ties to the diaper-change reminder.
            View checkBox = NotificationsTestUtil.row(reminders, 2).findViewById(R.id.sticky_notifications_check_box);

            // The default reminder repeats three hours after the last diaper change.
            checkBox.performClick();
            NotificationsTestUtil.awaitAll();
            ScheduledAlarm alarm = NotificationsTestUtil.alarm("ACTION_REMINDER");
            // With the start at now minus 1 h, the trigger is start plus 10,800,000 ms, two hours
            // from now.
            assertEquals(diaper.getStartMillis() + 3 * 60 * 60 * 1000L, alarm.getTriggerAtMs());

            // Sends the alarm's broadcast and waits, so the reminder notification is already
            // posted.
            NotificationsTestUtil.fire(alarm);
            // The reminder is posted under the same id the diaper-change type uses.
            Notification reminder = NotificationsTestUtil.notification(baby.getUid(), "diaper_change");
            assertEquals("channel_reminders", reminder.getChannelId());
            // Not sticky for this type, so the reminder can be dismissed.
            assertTrue((reminder.flags & Notification.FLAG_ONGOING_EVENT) == 0);

            // A second click on the same box unchecks it and disables the reminder.
            checkBox.performClick();
            NotificationsTestUtil.awaitAll();
            // Null means no scheduled alarm's action ends with ACTION_REMINDER, so the alarm was
            // cancelled.
            assertNull(NotificationsTestUtil.alarm("ACTION_REMINDER"));
        }
    }
}
