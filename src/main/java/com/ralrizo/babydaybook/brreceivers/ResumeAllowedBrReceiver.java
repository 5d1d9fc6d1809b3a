/*
 * Sets an alarm for each baby and action type that fires 16 minutes after a daily action ends, and
 * refreshes the daily-action notifications when it fires. scheduleReminder and cancelReminder
 * derive the same request code from babyUid plus the action type. As a result only one alarm
 * exists for each pair, and a new schedule replaces the old one. The receiver reads no extras; it
 * only triggers the refresh.
 */
package com.ralrizo.babydaybook.brreceivers;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.ralrizo.babydaybook.MyApp;
import com.ralrizo.babydaybook.Static;
import com.ralrizo.babydaybook.data.models.DailyAction;
import com.ralrizo.babydaybook.log.AppLog;
import com.ralrizo.babydaybook.notifications.NotificationsMgr;

import org.joda.time.DateTime;

public class ResumeAllowedBrReceiver extends BroadcastReceiver {

	private static final String resumeExpiredAction = Static.APP_PACKAGE_NAME + ".RESUME_EXPIRED";

	public static void scheduleReminder(Context context, String babyUid, DailyAction dailyAction) {
		cancelReminder(context, babyUid, dailyAction);

		// The request code is the hash of the joined strings, for example "b1" + "feed".
		// PendingIntent matching ignores extras, so this code together with the action and class
		// is what lets cancelReminder find the alarm.
		int requestCode = (babyUid + dailyAction.getType()).hashCode();

		long currentTimeMillis = DateTime.now().getMillis();
		// The alarm fires 16 minutes after the action's end, e.g. an end at 10:00 fires at 10:16.
		long reminderEndTimeMillis = dailyAction.getEndMillis() + 1000L * 60 * 16; // 16 min

		// When the end is more than 16 minutes in the past nothing is scheduled, but the cancel
		// above has already run.
		if (reminderEndTimeMillis < currentTimeMillis)
			return;

		AppLog.d("Setting reminder alarm");

		Intent alarmIntent = new Intent(resumeExpiredAction);
		alarmIntent.setClass(MyApp.getInstance(), ResumeAllowedBrReceiver.class);
		alarmIntent.putExtra("EXTRA_BABY_UID", babyUid);
		alarmIntent.putExtra("EXTRA_DA_TYPE", dailyAction.getType());
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context,
				requestCode, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		if (alarmManager == null) {
			AppLog.d("alarmManager is null");
			return;
		}

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
			alarmManager.setExact(AlarmManager.RTC_WAKEUP, reminderEndTimeMillis, pendingIntent);
		else alarmManager.set(AlarmManager.RTC_WAKEUP, reminderEndTimeMillis, pendingIntent);

		AppLog.d("Reminder set at: " + new DateTime(reminderEndTimeMillis).toString());
	}

	public static void cancelReminder(Context context, String babyUid, DailyAction dailyAction) {
		AppLog.d("babyUid: " + babyUid + ", daType: " + dailyAction.getType());
		int requestCode = (babyUid + dailyAction.getType()).hashCode();

		Intent alarmIntent = new Intent(resumeExpiredAction);
		alarmIntent.setClass(MyApp.getInstance(), ResumeAllowedBrReceiver.class);
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context,
				requestCode, alarmIntent, 0);

		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		if (alarmManager == null) {
			AppLog.d("alarmManager is null");
			return;
		}

		alarmManager.cancel(pendingIntent);
		AppLog.d("Reminder Alarm cancelled");
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		AppLog.d("");

		NotificationsMgr.getInstance().refreshDaNotifications();
	}
}
