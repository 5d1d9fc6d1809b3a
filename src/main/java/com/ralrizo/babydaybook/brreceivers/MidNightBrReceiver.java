/*
 * Refreshes the daily-action notifications every day at local midnight. scheduleReceiver sets one
 * wakeup alarm for the start of tomorrow, and onReceive refreshes the notifications and schedules
 * the next alarm, so the chain repeats each day. cancelReceiver builds a matching PendingIntent to
 * clear an alarm that is still pending.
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
import com.ralrizo.babydaybook.notifications.NotificationsMgr;

import org.joda.time.DateTime;

public class MidNightBrReceiver extends BroadcastReceiver {

	private static final String refreshAction = Static.APP_PACKAGE_NAME + ".ACTION_REFRESH_NOTIFICATIONS";

	public static void scheduleReceiver(Context context) {
		// Cancelling first leaves at most one pending alarm; both methods identify it by the same
		// action, the same class and request code 109.
		cancelReceiver(context);

		Intent alarmIntent = new Intent(refreshAction);
		alarmIntent.setClass(MyApp.getInstance(), MidNightBrReceiver.class);

		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 109, alarmIntent, PendingIntent
				.FLAG_UPDATE_CURRENT);

		// The start of tomorrow in the default time zone.
		long nextRefreshMillis = DateTime.now().withTimeAtStartOfDay().plusDays(1).getMillis();
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		if (alarmManager == null) return;

		// From KitKat on, set may deliver late, so setExact is needed to fire at midnight; older
		// versions fire on time with set.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
			alarmManager.setExact(AlarmManager.RTC_WAKEUP, nextRefreshMillis, pendingIntent);
		else alarmManager.set(AlarmManager.RTC_WAKEUP, nextRefreshMillis, pendingIntent);
	}

	public static void cancelReceiver(Context context) {
		Intent alarmIntent = new Intent(refreshAction);
		alarmIntent.setClass(MyApp.getInstance(), MidNightBrReceiver.class);

		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 109, alarmIntent, 0);

		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		if (alarmManager == null) return;
		alarmManager.cancel(pendingIntent);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		NotificationsMgr.getInstance().refreshDaNotifications();
		// Each alarm fires once, so rescheduling here is what makes it recur.
		scheduleReceiver(context);
	}
}
