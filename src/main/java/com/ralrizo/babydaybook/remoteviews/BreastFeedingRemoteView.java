/*
 * Builds the ongoing breastfeeding notification. After the shared setup, it wires the left and
 * right buttons by the side the action records. The active side gets the ACTION_STOP_DA broadcast,
 * a stop icon, a stop label and the baby's color. The other side gets ACTION_START_OTHER_SIDE, a
 * play icon, a start label and grey. Both broadcasts carry the daily action uid and the
 * notification id as extras.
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

public class BreastFeedingRemoteView extends BaseDARemoteView {
    /**
     * Broadcast action fired by the button of the side that is not running.
     */
    public static final String ACTION_START_OTHER_SIDE = "com.ralrizo.babydaybook.ACTION_START_OTHER_SIDE";

    public BreastFeedingRemoteView(String packageName, int layoutId, DailyAction dailyAction, Baby baby, int notificationId, NotificationCompat.Builder builder) {
        super(packageName, layoutId, dailyAction, notificationId, builder);
        setInProgressTitle(dailyAction.getType());
        showButtonsForType(dailyAction.getType());
        setBabyName(baby.getName());
        setStartTime(dailyAction.getStartMillis());
        loadBabyPhoto(baby.getPhotoBytes());
        setDaIcon(dailyAction.getType());

        Intent stopCurrentSideIntent = new Intent(BaseDARemoteView.ACTION_STOP_DA);
        stopCurrentSideIntent.putExtra("EXTRA_DAILY_ACTION_UID", dailyAction.getUid());
        stopCurrentSideIntent.putExtra("EXTRA_NOTIFICATION_ID", notificationId);
        // The request code is the action hash plus 17 plus the baby hash. With an action hash of
        // 1000 and a baby hash of 5, that gives 1022 here and 1023 for the other side, so each
        // button gets its own PendingIntent. FLAG_ONE_SHOT lets it be sent only once.
        PendingIntent stopCurrentSide = PendingIntent.getBroadcast(MyApp.getInstance(), dailyAction.getDailyActionHashCode() + 17 + baby.getBabyHashCode(), stopCurrentSideIntent, PendingIntent.FLAG_ONE_SHOT);

        Intent startOtherSideIntent = new Intent(ACTION_START_OTHER_SIDE);
        startOtherSideIntent.putExtra("EXTRA_DAILY_ACTION_UID", dailyAction.getUid());
        startOtherSideIntent.putExtra("EXTRA_NOTIFICATION_ID", notificationId);
        PendingIntent startOtherSide = PendingIntent.getBroadcast(MyApp.getInstance(), dailyAction.getDailyActionHashCode() + 18 + baby.getBabyHashCode(), startOtherSideIntent, PendingIntent.FLAG_ONE_SHOT);

        // Any side other than "left" is treated as right. getSide() must be non-null, since equals
        // is called on it.
        if (dailyAction.getSide().equals("left")) {
            setOnClickPendingIntent(R.id.remote_clickable_left, stopCurrentSide);
            setOnClickPendingIntent(R.id.remote_clickable_right, startOtherSide);
            setSideButtons("left", baby);
        } else {
            setOnClickPendingIntent(R.id.remote_clickable_right, stopCurrentSide);
            setOnClickPendingIntent(R.id.remote_clickable_left, startOtherSide);
            setSideButtons("right", baby);
        }
    }

    /**
     * The constructor passes only "left" or "right". Any other value falls through the switch and
     * changes nothing.
     */
    private void setSideButtons(String side, Baby baby) {
        switch (side) {
            case "left":
                setTextViewText(R.id.remote_left_start_stop, MyApp.getInstance().getString(R.string.stop_caps));
                setTextViewText(R.id.remote_right_start_stop, MyApp.getInstance().getString(R.string.start_caps));
                setInt(R.id.remote_clickable_left, "setBackgroundColor", BabyStatic.getParsedBabyUiColor(baby.getUiColorCode()));
                setInt(R.id.remote_clickable_right, "setBackgroundColor", MyApp.getInstance().getResources().getColor(R.color.grey_600));
                setImageViewResource(R.id.remote_left_icon, R.drawable.ic_stop_white_24dp);
                setImageViewResource(R.id.remote_right_icon, R.drawable.ic_play_white_24dp);
                break;
            case "right":
                setTextViewText(R.id.remote_left_start_stop, MyApp.getInstance().getString(R.string.start_caps));
                setTextViewText(R.id.remote_right_start_stop, MyApp.getInstance().getString(R.string.stop_caps));
                setInt(R.id.remote_clickable_left, "setBackgroundColor", MyApp.getInstance().getResources().getColor(R.color.grey_600));
                setInt(R.id.remote_clickable_right, "setBackgroundColor", BabyStatic.getParsedBabyUiColor(baby.getUiColorCode()));
                setImageViewResource(R.id.remote_left_icon, R.drawable.ic_play_white_24dp);
                setImageViewResource(R.id.remote_right_icon, R.drawable.ic_stop_white_24dp);
                break;
        }
    }
}
