/*
 * Draws the notification for a daily action type without an end time: a filled add button, a
 * last-action line when an action exists, and a reminder layout. The button opens the main
 * activity's edit screen for this type and baby.
 */
package com.ralrizo.plugins.baby_daybook_notifications.remoteviews;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;

import com.ralrizo.plugins.baby_daybook_notifications.R;
import com.ralrizo.plugins.baby_daybook_notifications.Utils;
import com.ralrizo.plugins.baby_daybook_notifications.models.NotificationDetails;

public class SingleDaRemoteView extends BaseDaRemoteView {

    public SingleDaRemoteView(Context context, NotificationDetails details) {
        super(context, R.layout.da_notification, details);

        init();
    }


    private void init() {
        setupButton();

        if (mDetails.getDa() != null) {
            setupLastDaLayout();
        }
        setupReminderLayout();

        Intent intent = new Intent(mContext, Utils.getMainActivityClass(mContext));
        intent.setAction("OPEN_DA_EDIT_SCREEN");

        intent.putExtra("da_type_uid", mDaType.getUid());
        intent.putExtra("baby_uid", mBaby.getUid());
        // The notification id and whether the reminder has expired travel with the intent;
        // expired_reminder is false when no reminder is set.
        intent.putExtra("notification_id", mDetails.getNotificationId());
        intent.putExtra("expired_reminder",
                mDetails.getReminder() != null && mDetails.getReminder().isExpired());

        // This string differs from the quick-add tile's only by its prefix. That keeps the two
        // PendingIntents, which share an action and target, from overwriting each other's extras.
        int requestCode = ("106" + mDaType.getUid() + mBaby.getUid()).hashCode();

        PendingIntent pendingIntent = PendingIntent.getActivity(mContext, requestCode,
                intent, PendingIntent.FLAG_UPDATE_CURRENT);
        setOnClickPendingIntent(R.id.remote_action_button, pendingIntent);
    }


    private void setupLastDaLayout() {
        setupUserPhotoIfExists();

        setViewVisibility(R.id.remote_last_da_layout, View.VISIBLE);
        Utils.setRemoteViewImageResource(mContext, this, R.id.remote_last_da_first_ic, R.drawable.clock);
        setInt(R.id.remote_last_da_first_ic, "setColorFilter", Color.GRAY);
        setTextViewText(R.id.remote_last_da_first_text, mDetails.getFormattedDateTime());
    }


    /**
     * Unlike the timed views, this button's look never depends on state: it is always a
     * type-coloured oval with a white add icon.
     */
    private void setupButton() {
        setInt(R.id.remote_action_button_oval, "setColorFilter", mDaType.getColor());
        Utils.setRemoteViewImageResource(mContext, this, R.id.remote_action_button_ic, R.drawable.add);
        setInt(R.id.remote_action_button_ic, "setColorFilter", Color.WHITE);

        setViewVisibility(R.id.remote_action_button, View.VISIBLE);
    }

}
