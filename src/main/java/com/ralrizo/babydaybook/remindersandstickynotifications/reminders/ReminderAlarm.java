/*
 * Keeps one exact wall-clock alarm per baby and action type and turns a firing into a pending
 * reminder notification. scheduleReminders works out each type's next time with getAlarmMillis,
 * then sets the alarm or cancels it. onReceive adds the type's notification id to the expired
 * reminders set in NotificationsPrefsMgr and removes the id from NotificationsMgr's map before
 * refreshing, so the pass posts it anew. It then posts a RemindersUpdatedEvent, and the reminders
 * tab reloads. setAlarm and cancelReminder build the same PendingIntent through getPendingIntent,
 * which is what lets a cancel reach an alarm that was set earlier.
 */
package com.ralrizo.babydaybook.remindersandstickynotifications.reminders;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.ralrizo.babydaybook.MyApp;
import com.ralrizo.babydaybook.Static;
import com.ralrizo.babydaybook.baby.BabyStatic;
import com.ralrizo.babydaybook.da.DailyActionStatic;
import com.ralrizo.babydaybook.data.firebase.cache.signedinusercache.models.Reminder;
import com.ralrizo.babydaybook.data.models.Baby;
import com.ralrizo.babydaybook.data.models.DailyAction;
import com.ralrizo.babydaybook.events.RemindersUpdatedEvent;
import com.ralrizo.babydaybook.log.AppLog;
import com.ralrizo.babydaybook.notifications.NotificationsMgr;
import com.ralrizo.babydaybook.notifications.NotificationsStatic;
import com.ralrizo.babydaybook.prefs.NotificationsPrefsMgr;
import com.ralrizo.babydaybook.prefs.PrefsMgr;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.joda.time.DateTime;

/**
 * Alarm for the reminder of one baby and action type. When it fires, the type's notification id
 * goes into the expired reminders cache, so the next notifications pass shows it as a reminder.
 */
public class ReminderAlarm extends BroadcastReceiver {

    /**
     * Both the action and the receiver class are part of intent matching, so setting and
     * cancelling always build equal intents.
     */
    private static final String reminderAction = Static.APP_PACKAGE_NAME + ".ACTION_REMINDER";

    /**
     * Re-arms the alarms of all configured types of the baby from the stored reminders and the last
     * action of each type; runs with every notifications pass, so alarms follow data changes.
     */
    public static void scheduleReminders(Context context, Baby baby) {
        ArrayList<String> daTypes = BabyStatic.getDaTypesConfigList(baby);
        // A type that has no action in the map gives null from get, and for a repeating reminder
        // getAlarmMillis then returns 0.
        Map<String, DailyAction> lastDaMap = MyApp.getInstance().uiDataCtrl.getLastDaMapForPeriodFromSqlite(baby.getUid(), daTypes);

        for (String daType : daTypes) {
            Reminder reminder = MyApp.getInstance().uiDataCtrl.getReminderForDaType(baby.getUid(), daType);
            // A result of 0 always lies before now, so "no alarm" takes the cancel branch below.
            long alarmMillis = getAlarmMillis(reminder, daType, lastDaMap.get(daType));
            // A past time is never set: the reminder has already fired or expired, and an alarm in
            // the past would fire again at once on every pass.
            if (alarmMillis <= DateTime.now().getMillis()) {
                cancelReminder(context, baby.getUid(), daType);
            } else {
                setAlarm(context, baby.getUid(), daType, alarmMillis);
            }
        }
    }

    /**
     * A one-time reminder fires at its own time. A repeating one fires its interval after the last
     * action, counted from the end for types with an end time (breastfeeding from the start when
     * the preference says so), and waits while that action is in progress. 0 means no alarm.
     */
    private static long getAlarmMillis(Reminder reminder, String daType, DailyAction lastDa) {
        if (reminder == null || !reminder.isEnabled()) return 0;
        // The same millis field holds an absolute time for a one-time reminder and an interval for
        // a repeating one.
        if (!reminder.isRepeat()) return reminder.getMillis();
        if (lastDa == null) return 0;

        long relatedStartMillis = lastDa.getStartMillis();
        if (DailyActionStatic.hasEndTime(daType)
                && !(DailyActionStatic.isTypeBreastfeeding(daType) && PrefsMgr.getInstance().getPrefLastBreastfeedingFromStart())) {
            // An end of 0 marks the action as still running, so no alarm is set until it ends.
            if (lastDa.getEndMillis() == 0) return 0;
            relatedStartMillis = lastDa.getEndMillis();
        }
        // Example: a three-hour interval of 10,800,000 ms after a feeding that ended at 14:00
        // fires at 17:00. A breastfeeding that started at 13:30, with the from-start preference
        // on, fires at 16:30.
        return relatedStartMillis + reminder.getMillis();
    }

    private static PendingIntent getPendingIntent(Context context, String babyUid, String daType, int flags) {
        Intent alarmIntent = new Intent(reminderAction);
        alarmIntent.setClass(context, ReminderAlarm.class);
        alarmIntent.putExtra("EXTRA_BABY_UID", babyUid);
        alarmIntent.putExtra("EXTRA_DA_TYPE", daType);
        // Extras take no part in matching, so the request code keeps one alarm per baby and type.
        return PendingIntent.getBroadcast(context, (babyUid + daType).hashCode(), alarmIntent, flags);
    }

    private static void setAlarm(Context context, String babyUid, String daType, long alarmMillis) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Without an alarm service the call does nothing and raises no error.
        if (alarmManager == null) return;

        PendingIntent pendingIntent = getPendingIntent(context, babyUid, daType, PendingIntent.FLAG_UPDATE_CURRENT);
        // From KitKat on, set may deliver late, so setExact keeps the reminder on time; RTC_WAKEUP
        // counts wall-clock millis and wakes the device.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, alarmMillis, pendingIntent);
        else alarmManager.set(AlarmManager.RTC_WAKEUP, alarmMillis, pendingIntent);

        AppLog.d("babyUid: " + babyUid + ", daType: " + daType + ", at: " + new DateTime(alarmMillis));
    }

    public static void cancelReminder(Context context, String babyUid, String daType) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (alarmManager == null) return;

        alarmManager.cancel(getPendingIntent(context, babyUid, daType, 0));
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String babyUid = intent.getStringExtra("EXTRA_BABY_UID");
        String daType = intent.getStringExtra("EXTRA_DA_TYPE");
        AppLog.d("babyUid: " + babyUid + ", daType: " + daType);
        // A broadcast that lacks either extra is ignored and changes no stored state.
        if (babyUid == null || daType == null) return;

        // Same id order as the notifications pass uses.
        int notificationId = NotificationsStatic.getDaTypeNotificationId(babyUid, daType);

        // The stored set must be copied before it is changed.
        Set<String> expiredReminderIds = new HashSet<>(NotificationsPrefsMgr.getInstance()
                .getNotificationsPrefStringSet(NotificationsPrefsMgr.PREF_EXPIRED_REMINDERS_CACHE));
        // Ids are stored as strings in a set, so a second firing of the same type before the set
        // is cleared adds nothing.
        expiredReminderIds.add(String.valueOf(notificationId));
        NotificationsPrefsMgr.getInstance().setNotificationsPrefStringSet(NotificationsPrefsMgr.PREF_EXPIRED_REMINDERS_CACHE, expiredReminderIds);

        // A sticky notification with an unchanged hash would be skipped; dropping it from the map
        // makes the pass post it again as a reminder.
        NotificationsMgr.getInstance().allNotificationsMap.remove(notificationId);
        NotificationsMgr.getInstance().refreshDaNotifications();

        // RemindersLiveData reloads on this event, so an open reminders tab shows the change.
        EventBus.getDefault().post(new RemindersUpdatedEvent());
    }
}
