/*
 * Builds one tile of the quick-add notification for a single daily action type: its tinted icon, a
 * label, an optional reminder bell and an optional badge with today's count. Tapping the tile
 * opens the main activity with an edit-screen action, and a running timed action's uid is passed
 * along.
 */
package com.ralrizo.plugins.baby_daybook_notifications.remoteviews;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.RemoteViews;

import com.ralrizo.plugins.baby_daybook_notifications.R;
import com.ralrizo.plugins.baby_daybook_notifications.Utils;
import com.ralrizo.plugins.baby_daybook_notifications.models.NotificationDaType;
import com.ralrizo.plugins.baby_daybook_notifications.models.QuickAddNotificationItem;

class QuickAddNotificationItemRemoteView extends RemoteViews {

    QuickAddNotificationItemRemoteView(Context context, String babyUid, QuickAddNotificationItem item) {
        super(context.getPackageName(), R.layout.quick_add_item);

        NotificationDaType daType = item.getDaType();

        setupDailyActionIcon(context, daType.getIconName(), daType.getColor());

        if (item.getDa() == null) {
            // When there is no last action, the type title stands in as the label; otherwise the
            // label shows the last action's formatted time.
            setTextViewText(R.id.remote_da_type_last_da_time, daType.getTitle());
        } else {
            setTextViewText(R.id.remote_da_type_last_da_time, item.getFormattedDateTime());
        }

        setupReminderLayout(context, item);

        // At zero the count container is hidden, so no "0" badge appears.
        if (item.getDayDaCount() > 0) {
            setTextViewText(R.id.today_count, String.valueOf(item.getDayDaCount()));
            setInt(R.id.today_count_oval, "setColorFilter", daType.getColor());
            setViewVisibility(R.id.today_count_container, View.VISIBLE);
        } else {
            setViewVisibility(R.id.today_count_container, View.GONE);
        }

        Intent intent = new Intent(context, Utils.getMainActivityClass(context));
        intent.setAction("OPEN_DA_EDIT_SCREEN");

        // da_uid is passed only for a timed type whose action has not ended (end 0); finished or
        // untimed actions send only the type and baby uids.
        if (item.getDa() != null && daType.isWithEndTime() && item.getDa().getEndMillis() == 0) {
            intent.putExtra("da_uid", item.getDa().getUid());
        }

        intent.putExtra("da_type_uid", daType.getUid());
        intent.putExtra("baby_uid", babyUid);

        // The request code is keyed by type and baby, so each tile in the row keeps its own
        // PendingIntent instead of overwriting a neighbour's extras.
        PendingIntent pendingIntent = PendingIntent.getActivity(context,
                ("107" + daType.getUid() + babyUid).hashCode(),
                intent, PendingIntent.FLAG_UPDATE_CURRENT);

        setOnClickPendingIntent(R.id.remote_da_type_container, pendingIntent);

    }


    private void setupDailyActionIcon(Context context, String iconName, int color) {
        Utils.setRemoteViewImageResource(context, this, R.id.remote_da_type_icon,
                Utils.getNotificationIcon(context, iconName));
        setInt(R.id.remote_da_type_icon, "setColorFilter", color);
    }


    private void setupReminderLayout(Context context, QuickAddNotificationItem item) {
        // The bell appears only when both a last action and a reminder exist. It is red once the
        // reminder has expired and white before that, using the same drawable in both cases.
        if (item.getDa() != null && item.getReminder() != null) {
            setViewVisibility(R.id.remote_da_type_reminder_badge, View.VISIBLE);
            if (item.getReminder().isExpired()) {
                Utils.setRemoteViewImageResource(context, this, R.id.remote_da_type_reminder_badge,
                        R.drawable.bell_filled);
                setInt(R.id.remote_da_type_reminder_badge, "setColorFilter", Color.RED);
            } else {
                Utils.setRemoteViewImageResource(context, this, R.id.remote_da_type_reminder_badge,
                        R.drawable.bell_filled);
                setInt(R.id.remote_da_type_reminder_badge, "setColorFilter", Color.WHITE);
            }
        }
    }

}
