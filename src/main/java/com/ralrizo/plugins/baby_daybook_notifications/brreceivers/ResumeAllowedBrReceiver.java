/*
 * Schedules one exact alarm per baby and activity type for the moment the resume window closes,
 * RESUME_ALLOWED_MINUTES after the activity ended. When the alarm fires, the plugin is asked to
 * refresh notifications, with no arguments. Each new schedule first cancels the previous alarm for
 * the same pair.
 */
package com.ralrizo.plugins.baby_daybook_notifications.brreceivers;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.ralrizo.plugins.baby_daybook_notifications.Utils;
import com.ralrizo.plugins.baby_daybook_notifications.models.NotificationDa;

import java.util.Map;

import org.joda.time.DateTime;

public class ResumeAllowedBrReceiver extends BaseBrReceiver {

    private static final String TAG = "ResumeAllowedBrReceiver";
    private static final String RESUME_EXPIRED = "BABY_DAYBOOK.RESUME_EXPIRED";

    public static void scheduleAlarm(Context context, String babyUid, NotificationDa notificationDa, String thisDaTypeUid) {
        cancelAlarm(context, babyUid, thisDaTypeUid);
        // The request code is the hash of the baby uid and type uid joined together, giving each
        // pair its own PendingIntent. cancelAlarm derives it the same way.
        int hash = (babyUid + thisDaTypeUid).hashCode();
        long now = DateTime.now().getMillis();
        long mills = 1000 * 60 * Utils.RESUME_ALLOWED_MINUTES;
        // An activity ending at 10:00 gets an alarm at 10:20. If that moment has already passed,
        // nothing is scheduled, and because of the earlier cancel no alarm remains for the pair.
        long time = notificationDa.getEndMillis() + mills;
        if (time < now) return;
        Intent intent = new Intent(RESUME_EXPIRED);
        intent.setClass(context, ResumeAllowedBrReceiver.class);
        intent.putExtra(Utils.ARG_BABY_UID, babyUid);
        intent.putExtra(Utils.ARG_DA_TYPE_UID, thisDaTypeUid);
        PendingIntent pending = PendingIntent.getBroadcast(context, hash, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (am == null) return;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            am.setExact(AlarmManager.RTC_WAKEUP, time, pending);
        } else {
            am.set(AlarmManager.RTC_WAKEUP, time, pending);
        }
    }

    private static void cancelAlarm(Context context, String babyUid, String daTypeId) {
        int hash = (babyUid + daTypeId).hashCode();
        Intent intent = new Intent(RESUME_EXPIRED);
        intent.setClass(context, ResumeAllowedBrReceiver.class);
        // Extras are not part of PendingIntent matching, so this intent without extras still finds
        // the alarm built in scheduleAlarm.
        PendingIntent pending = PendingIntent.getBroadcast(context, hash, intent, 0);
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (am == null) return;
        am.cancel(pending);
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
