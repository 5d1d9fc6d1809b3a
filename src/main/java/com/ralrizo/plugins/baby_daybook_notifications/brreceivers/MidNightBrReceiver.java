/*
 * Keeps an exact alarm at local midnight that asks the plugin to refresh notifications.
 * scheduleReceiver replaces any pending alarm with one for the start of the next day. Each
 * delivery forwards refresh_notifications with no arguments and then schedules the following
 * midnight, so the chain continues as long as each alarm fires.
 */
package com.ralrizo.plugins.baby_daybook_notifications.brreceivers;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.ralrizo.plugins.baby_daybook_notifications.Utils;

import java.util.Map;

import org.joda.time.DateTime;

public class MidNightBrReceiver extends BaseBrReceiver {

    private static final String TAG = "MidNightBrReceiver";
    private static final String ACTION_REFRESH_NOTIFICATIONS = "BABY_DAYBOOK.ACTION_REFRESH_NOTIFICATIONS";

    public static void scheduleReceiver(Context context) {
        // Cancelling first means repeated calls leave at most one pending midnight alarm.
        cancelReceiver(context);
        Intent intent = new Intent(ACTION_REFRESH_NOTIFICATIONS);
        intent.setClass(context, MidNightBrReceiver.class);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, Utils.REQUEST_MID_NIGHT_RECEIVER, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        // This is the start of tomorrow in the default time zone: a call at 22:15 on one day
        // yields 00:00 of the next.
        DateTime midnight = DateTime.now().withTimeAtStartOfDay().plusDays(1);
        long time = midnight.getMillis();
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (am == null) return;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            am.setExact(AlarmManager.RTC_WAKEUP, time, pendingIntent);
        } else {
            am.set(AlarmManager.RTC_WAKEUP, time, pendingIntent);
        }
    }

    public static void cancelReceiver(Context context) {
        Intent intent = new Intent(ACTION_REFRESH_NOTIFICATIONS);
        // The intent must match the scheduled one in action, target class and request code so the
        // same PendingIntent is found and its alarm removed.
        intent.setClass(context, MidNightBrReceiver.class);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, Utils.REQUEST_MID_NIGHT_RECEIVER, intent, 0);
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (am == null) return;
        am.cancel(pendingIntent);
    }


    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
        // Re-arming after each delivery turns the one-shot alarm into a daily repeat.
        scheduleReceiver(context);
    }

    @Override
    String getChannelMethod(String action) {
        return "refresh_notifications";
    }

    @Override
    Map<String, Object> getExtrasMap(Intent intent) {
        return null;
    }
}
