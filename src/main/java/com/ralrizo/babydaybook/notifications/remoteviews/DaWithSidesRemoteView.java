/*
 * Gives a daily-action notification separate left and right buttons, and each one starts, resumes
 * or stops the action on its side. initDaParams labels both buttons, shows their container and
 * lets the inherited setupDaViewByState pick colors and icons through the three state overrides.
 * Only then does it call init, which works out the state again from the action's end time and side
 * to build both click broadcasts.
 */
package com.ralrizo.babydaybook.notifications.remoteviews;

import android.app.PendingIntent;
import android.content.Intent;
import android.view.View;

import com.ralrizo.babydaybook.Constants;
import com.ralrizo.babydaybook.MyApp;
import com.ralrizo.babydaybook.R;
import com.ralrizo.babydaybook.Static;
import com.ralrizo.babydaybook.base.remoteviews.BaseDaWithEndTimeRemoteView;
import com.ralrizo.babydaybook.brreceivers.DaNotificationActionsBrReceiver;
import com.ralrizo.babydaybook.data.models.Baby;
import com.ralrizo.babydaybook.data.models.DailyAction;
import com.ralrizo.babydaybook.utils.ThemeUtils;

import org.joda.time.DateTime;
import org.joda.time.Duration;

public class DaWithSidesRemoteView extends BaseDaWithEndTimeRemoteView {

    /**
     * Sent by the idle side's button while the other side is in progress.
     */
    public static final String ACTION_START_OTHER_SIDE = Static.APP_PACKAGE_NAME + ".ACTION_START_OTHER_SIDE";

    public DaWithSidesRemoteView(String packageName, DailyAction da, String daType, Baby baby, int notificationId, int todayCount) {
        super(packageName, R.layout.remote_da_notification, baby, da, daType, notificationId, todayCount);
    }

    @Override
    public void initDaParams() {
        setTextViewText(R.id.remote_action_left_button_text, MyApp.getInstance().getString(R.string.left));
        setTextViewText(R.id.remote_action_right_button_text, MyApp.getInstance().getString(R.string.right));
        setViewVisibility(R.id.remote_actions_with_sides_container, View.VISIBLE);
        setupDaViewByState();
        init();
    }

    @Override
    public void setupStoppedDaView() {
        setButtonColors(stoppedDaButtonColor, stoppedDaButtonColor);
        setButtonIcons(R.drawable.ic_play_white, R.drawable.ic_play_white);
    }

    @Override
    public void setupPausedDaView() {
        // Any side other than "left" is drawn as right. mDa and its side must be non-null here,
        // since equals is called on the side.
        if (mDa.getSide().equals("left")) {
            setButtonColors(inProgressDaButtonColor, stoppedDaButtonColor);
            setButtonIcons(R.drawable.ic_resume_white, R.drawable.ic_play_white);
        } else {
            setButtonColors(stoppedDaButtonColor, inProgressDaButtonColor);
            setButtonIcons(R.drawable.ic_play_white, R.drawable.ic_resume_white);
        }
    }

    @Override
    public void setupInProgressDaView() {
        if (mDa.getSide().equals("left")) {
            setButtonColors(inProgressDaButtonColor, stoppedDaButtonColor);
            setButtonIcons(R.drawable.ic_stop_white, R.drawable.ic_play_white);
        } else {
            setButtonColors(stoppedDaButtonColor, inProgressDaButtonColor);
            setButtonIcons(R.drawable.ic_play_white, R.drawable.ic_stop_white);
        }
    }

    private void setButtonColors(int colorLeft, int colorRight) {
        setInt(R.id.remote_action_left_button_oval, "setColorFilter", colorLeft);
        setInt(R.id.remote_action_right_button_oval, "setColorFilter", colorRight);
    }

    private void setButtonIcons(int leftIcDrawable, int rightIcDrawable) {
        ThemeUtils.setRemoteViewImageResource(this, R.id.remote_action_left_button_ic, leftIcDrawable);
        ThemeUtils.setRemoteViewImageResource(this, R.id.remote_action_right_button_ic, rightIcDrawable);
    }

    private void init() {
        // Both buttons begin as start broadcasts carrying the shared extras plus a side extra. The
        // branches below change only their action, request code or extras.
        Intent aLeftIntent = new Intent(ACTION_START_DA);
        aLeftIntent.setClass(MyApp.getInstance(), DaNotificationActionsBrReceiver.class);
        setDefaultButtonIntentExtras(aLeftIntent);
        aLeftIntent.putExtra("EXTRA_DA_SIDE", "left");

        Intent aRightIntent = new Intent(ACTION_START_DA);
        aRightIntent.setClass(MyApp.getInstance(), DaNotificationActionsBrReceiver.class);
        setDefaultButtonIntentExtras(aRightIntent);
        aRightIntent.putExtra("EXTRA_DA_SIDE", "right");

        PendingIntent pLeftIntent, pRightIntent;
        // These defaults stay when there is no action or it ended too long ago to resume. They are
        // keyed on baby, type and side, so each side of each type has its own slot.
        int requestLeftCode = ("108" + mBaby.getUid() + mDaType + "left").hashCode(),
                requestRightCode = ("108" + mBaby.getUid() + mDaType + "right").hashCode();

        if (mDa != null) {
            // Measures from the action's end to now. An end three minutes ago gives 3 minutes and
            // counts as paused when RESUME_ALLOWED_MINUTES is at least 3. An end in the future
            // gives a negative count and also passes the check.
            Duration durationToEnd = new Duration(mDa.getEndMillis(), DateTime.now().getMillis());
            if (durationToEnd.getStandardMinutes() <= Constants.RESUME_ALLOWED_MINUTES) { // paused
                if (mDa.getSide().equals("left")) { // left side is paused
                    // The paused side gets a code tied to this action. The other side's intent
                    // loses the action uid, so only the paused side's broadcast refers to it.
                    requestLeftCode = ("108" + mBaby.getUid() + mDa.getUid()).hashCode();
                    aRightIntent.removeExtra("EXTRA_DA_UID");
                } else {
                    requestRightCode = ("108" + mBaby.getUid() + mDa.getUid()).hashCode();
                    aLeftIntent.removeExtra("EXTRA_DA_UID");
                }
            } else if (mDa.getEndMillis() == 0) { // in progress
                if (mDa.getSide().equals("left")) {
                    aLeftIntent.setAction(ACTION_STOP_DA);
                    aRightIntent.setAction(ACTION_START_OTHER_SIDE);
                    requestLeftCode = ("105" + mBaby.getUid() + mDa.getUid()).hashCode();
                    requestRightCode = ("104" + mBaby.getUid() + mDa.getUid()).hashCode();
                } else {
                    aRightIntent.setAction(ACTION_STOP_DA);
                    aLeftIntent.setAction(ACTION_START_OTHER_SIDE);
                    requestLeftCode = ("104" + mBaby.getUid() + mDa.getUid()).hashCode();
                    requestRightCode = ("105" + mBaby.getUid() + mDa.getUid()).hashCode();
                }
            }
        }
        // FLAG_UPDATE_CURRENT refreshes the extras on an existing PendingIntent with the same
        // code. Rebuilding the view after a state change therefore replaces the old side and uid
        // extras.
        pLeftIntent = PendingIntent.getBroadcast(MyApp.getInstance(), requestLeftCode, aLeftIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        pRightIntent = PendingIntent.getBroadcast(MyApp.getInstance(), requestRightCode, aRightIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        setOnClickPendingIntent(R.id.remote_action_left_button, pLeftIntent);
        setOnClickPendingIntent(R.id.remote_action_right_button, pRightIntent);
    }

}
