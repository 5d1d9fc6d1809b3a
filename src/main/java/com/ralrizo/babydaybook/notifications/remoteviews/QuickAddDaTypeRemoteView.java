/*
 * Builds one tile of the quick-add row: the type's tinted icon, a caption for its latest action,
 * an optional reminder bell, a badge with today's count, and a tap that opens AppMainActivity for
 * that type and baby. The caption is the type title when there is no action and an in-progress
 * label when a timed action has no end. Otherwise it is a formatted time.
 */
package com.ralrizo.babydaybook.notifications.remoteviews;

import android.app.PendingIntent;
import android.content.Intent;
import android.view.View;
import android.widget.RemoteViews;

import com.ralrizo.babydaybook.MyApp;
import com.ralrizo.babydaybook.R;
import com.ralrizo.babydaybook.Static;
import com.ralrizo.babydaybook.da.DailyActionStatic;
import com.ralrizo.babydaybook.data.firebase.cache.signedinusercache.models.Reminder;
import com.ralrizo.babydaybook.data.models.Baby;
import com.ralrizo.babydaybook.data.models.DailyAction;
import com.ralrizo.babydaybook.home.AppMainActivity;
import com.ralrizo.babydaybook.prefs.PrefsMgr;
import com.ralrizo.babydaybook.utils.ThemeUtils;
import com.ralrizo.babydaybook.utils.TimeUtils;

import org.joda.time.DateTime;

class QuickAddDaTypeRemoteView extends RemoteViews {

    QuickAddDaTypeRemoteView(String packageName, final String daType, final Baby baby, final DailyAction lastDa, int todayCount) {
        super(packageName, R.layout.remote_da_type);
        applyDaTypeIcon(daType);

        if (lastDa == null) {
            String daTypeTitle = MyApp.getInstance().getString(DailyActionStatic.getDaTypeTitleResId(daType));
            setTextViewText(R.id.remote_da_type_last_da_time, daTypeTitle);
        } else if (DailyActionStatic.hasEndTime(daType) && lastDa.getEndMillis() == 0) {
            String daTypeTitle = MyApp.getInstance().getString(R.string.in_progress);
            setTextViewText(R.id.remote_da_type_last_da_time, Static.getFormattedString("%s\u2026", daTypeTitle));
        } else {
            // Timed types show when the last action ended, except breastfeeding when the
            // from-start preference is on. For example, a feed from 10:00 to 10:20 shows 10:00
            // with the preference and 10:20 without it.
            DateTime dt = DailyActionStatic.hasEndTime(daType) && !(DailyActionStatic.isTypeBreastfeeding(daType) && PrefsMgr.getInstance().getPrefLastBreastfeedingFromStart()) ?
                    lastDa.getEndDt() : lastDa.getStartDt();
            setTextViewText(R.id.remote_da_type_last_da_time, TimeUtils.getFormattedDateTimeForNotification(dt, false));
        }

        updateReminderBadge(baby.getUid(), lastDa, daType);
        // A count of zero or below hides the badge with GONE, so it takes no space.
        if (todayCount > 0) {
            setTextViewText(R.id.today_count, String.valueOf(todayCount));
            setInt(R.id.today_count_oval, "setColorFilter", DailyActionStatic.getColor(daType));
            setViewVisibility(R.id.today_count_container, View.VISIBLE);
        } else {
            setViewVisibility(R.id.today_count_container, View.GONE);
        }

        Intent aIntent = new Intent(MyApp.getInstance(), AppMainActivity.class);
        // Only a running action's uid is added; for finished actions the intent carries just the
        // type and baby.
        if (lastDa != null && DailyActionStatic.hasEndTime(daType) && lastDa.getEndMillis() == 0) {
            aIntent.putExtra("EXTRA_DA_UID", lastDa.getUid());
        }
        aIntent.putExtra("EXTRA_DA_TYPE", daType);
        aIntent.putExtra("EXTRA_BABY_UID", baby.getUid());

        // The 107 prefix with type and baby gives each tile its own PendingIntent, so
        // FLAG_UPDATE_CURRENT updates only that tile's extras.
        int requestCode = ("107" + daType + baby.getUid()).hashCode();
        PendingIntent pIntent = PendingIntent.getActivity(MyApp.getInstance(), requestCode, aIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        setOnClickPendingIntent(R.id.remote_da_type_container, pIntent);
    }

    private void applyDaTypeIcon(String daType) {
        ThemeUtils.setRemoteViewImageResource(this, R.id.remote_da_type_icon, DailyActionStatic.getWhiteIcon(daType));
        setInt(R.id.remote_da_type_icon, "setColorFilter", DailyActionStatic.getColor(daType));
    }

    private void updateReminderBadge(String uidBaby, DailyAction lastDa, String daType) {
        Reminder reminder = MyApp.getInstance().uiDataCtrl.getReminderForDaType(uidBaby, daType);
        // Without an enabled reminder, the badge is left as the layout sets it.
        if (reminder == null || !reminder.isEnabled()) {
            return;
        }

        setViewVisibility(R.id.remote_da_type_reminder_badge, View.VISIBLE);
        if (lastDa == null) {
            ThemeUtils.setRemoteViewImageResource(this, R.id.remote_da_type_reminder_badge, R.drawable.ic_bell_red);
            return;
        }

        DateTime lastStartTime = DateTime.now();
        // A one-off reminder's millis are read as an absolute time, and a repeating one's as an
        // interval after the last start. For example, a start at 09:00 with a 3 h interval turns
        // the bell red from 12:00 on. Otherwise the icon is left unchanged.
        long lastDaStartMillis = lastDa.getStartMillis();
        // red bell once the reminder time has passed
        if (!reminder.isRepeat() && (reminder.getMillis() - lastStartTime.getMillis()) < 0 ||
                reminder.isRepeat() && (lastStartTime.getMillis() - lastDaStartMillis - reminder.getMillis()) >= 0) {
            ThemeUtils.setRemoteViewImageResource(this, R.id.remote_da_type_reminder_badge, R.drawable.ic_bell_red);
        }
    }

}
