/*
 * Helpers used by the notification and reminder tests. awaitAll is the synchronisation point every
 * other helper ends with: it loops until the data threads, the app's background executor and the
 * main looper stay quiet. notification finds posted notifications by the id NotificationsStatic
 * computes from baby and type. click and fire inflate or trigger what was posted and then wait
 * again, so a test can assert on the results right after the call. alarm looks up scheduled alarms
 * by action suffix, and row forces a RecyclerView layout so its rows exist.
 */
package com.ralrizo.babydaybook.notifications;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.FrameLayout;

import com.ralrizo.babydaybook.ExecutorMgr;
import com.ralrizo.babydaybook.MyApp;
import com.ralrizo.babydaybook.R;
import com.ralrizo.babydaybook.data.DataTestUtil;
import com.ralrizo.babydaybook.home.AppMainActivity;
import com.ralrizo.babydaybook.remindersandstickynotifications.RemindersAndNotificationsDialog;

import java.lang.reflect.Method;
import java.util.concurrent.ThreadPoolExecutor;

import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

/** Waits for the notifications pass on the app's pool; finds, clicks and fires what it posts. */
public class NotificationsTestUtil {

    /** Runs the data threads, the pool and the main looper until all are idle. */
    public static void awaitAll() throws Exception {
        // getExecutor is not public, so reflection is used to reach the pool that ExecutorMgr's
        // singleton holds.
        Method getExecutor = ExecutorMgr.class.getDeclaredMethod("getExecutor");
        getExecutor.setAccessible(true);
        ThreadPoolExecutor executor = (ThreadPoolExecutor) getExecutor.invoke(ExecutorMgr.getInstance());
        // The loop ends after three checks in a row find everything idle, or after 300 rounds
        // (about 6 s of sleeping), whichever comes first. Any busy check resets the idle count to
        // 0, so a task that queues another is waited for.
        for (int idle = 0, i = 0; idle < 3 && i < 300; i++) {
            DataTestUtil.flush();
            Thread.sleep(20);
            // The executor counts as idle when every task it was given has completed.
            boolean done = executor.getTaskCount() == executor.getCompletedTaskCount()
                    && shadowOf(Looper.getMainLooper()).isIdle();
            idle = done ? idle + 1 : 0;
        }
    }

    public static NotificationManager manager() {
        return (NotificationManager) MyApp.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** The posted notification of a baby's type ("quickAdd" for the quick-add one), or null. */
    public static Notification notification(String babyUid, String daType) {
        // The shadow returns null when nothing is posted under that id.
        return shadowOf(manager()).getNotification(NotificationsStatic.getDaTypeNotificationId(babyUid, daType));
    }

    /** Inflates the notification's view as the status bar does and taps a view in it. */
    public static void click(Notification notification, int viewId) throws Exception {
        // RemoteViews.apply needs a parent; the FrameLayout is only used to inflate into, as the
        // status bar would.
        View view = notification.contentView.apply(MyApp.getInstance(), new FrameLayout(MyApp.getInstance()));
        view.findViewById(viewId).performClick();
        // The click usually hands work to the pool, so the helper waits before returning.
        awaitAll();
    }

    /** The scheduled alarm whose intent has the given action suffix, or null. */
    public static ScheduledAlarm alarm(String actionSuffix) {
        AlarmManager alarmManager = (AlarmManager) MyApp.getInstance().getSystemService(Context.ALARM_SERVICE);
        for (ScheduledAlarm alarm : shadowOf(alarmManager).getScheduledAlarms()) {
            // The first alarm whose saved intent action ends with the suffix wins; alarms are
            // compared by suffix only.
            if (shadowOf(alarm.operation).getSavedIntent().getAction().endsWith(actionSuffix)) return alarm;
        }
        return null;
    }

    /** Delivers the alarm's broadcast as AlarmManager does when it goes off. */
    public static void fire(ScheduledAlarm alarm) throws Exception {
        // Sending the alarm's PendingIntent delivers the same broadcast the alarm would.
        alarm.operation.send();
        awaitAll();
    }

    /** Opens the reminders and notifications dialog from the home screen's options menu. */
    public static RemindersAndNotificationsDialog openRemindersAndNotifications(AppMainActivity home) throws Exception {
        Toolbar toolbar = home.findViewById(R.id.toolbar);
        // performIdentifierAction returns true only when a handler took the menu item, so the
        // assert fails if the entry is missing.
        assertTrue(toolbar.getMenu().performIdentifierAction(R.id.item_reminders_and_notifications, 0));
        awaitAll();
        // Null if the dialog was not shown under this tag.
        return (RemindersAndNotificationsDialog) home.getSupportFragmentManager().findFragmentByTag("RemindersAndNotificationsDialog");
    }

    /** Lays out a list shown in a dialog page and returns its row at the position. */
    public static View row(RecyclerView recyclerView, int position) {
        // Zero measure specs are UNSPECIFIED. The explicit 1000 by 5000 layout then gives the list
        // room, so rows near the position are bound and findViewByPosition can return them instead
        // of null.
        recyclerView.measure(0, 0);
        recyclerView.layout(0, 0, 1000, 5000);
        return recyclerView.getLayoutManager().findViewByPosition(position);
    }
}
