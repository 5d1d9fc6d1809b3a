/*
 * Builds the ongoing notification for actions without breast sides. After the shared setup, it
 * colors the single non-breastfeeding button area in the baby's color. Tapping that area sends a
 * one-shot ACTION_STOP_DA broadcast carrying the daily action uid and the notification id.
 */
package com.ralrizo.babydaybook.remoteviews;

import android.app.PendingIntent;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.ralrizo.babydaybook.MyApp;
import com.ralrizo.babydaybook.R;
import com.ralrizo.babydaybook.data.models.Baby;
import com.ralrizo.babydaybook.data.models.DailyAction;
import com.ralrizo.babydaybook.data.sqlite.BabyStatic;

public class DANoSidesRemoteView extends BaseDARemoteView {

    public DANoSidesRemoteView(String packageName, int layoutId, DailyAction dailyAction, Baby baby, int notificationId, NotificationCompat.Builder builder) {
        super(packageName, layoutId, dailyAction, notificationId, builder);
        setInProgressTitle(dailyAction.getType());
        showButtonsForType(dailyAction.getType());
        setBabyName(baby.getName());
        setStartTime(dailyAction.getStartMillis());
        setDaIcon(dailyAction.getType());
        loadBabyPhoto(baby.getPhotoBytes());
        setInt(R.id.remote_buttons_not_breastfeeding, "setBackgroundColor", BabyStatic.getParsedBabyUiColor(baby.getUiColorCode()));

        Intent stopOngoingIntent = new Intent(ACTION_STOP_DA);
        stopOngoingIntent.putExtra("EXTRA_DAILY_ACTION_UID", dailyAction.getUid());
        stopOngoingIntent.putExtra("EXTRA_NOTIFICATION_ID", notificationId);
        // The offset 11 keeps this request code apart from the 17 and 18 used by the breastfeeding
        // buttons for the same action and baby.
        PendingIntent stopOngoing = PendingIntent.getBroadcast(MyApp.getInstance(), dailyAction.getDailyActionHashCode() + 11 + baby.getBabyHashCode(), stopOngoingIntent, PendingIntent.FLAG_ONE_SHOT);

        setOnClickPendingIntent(R.id.remote_buttons_not_breastfeeding, stopOngoing);
    }
}
