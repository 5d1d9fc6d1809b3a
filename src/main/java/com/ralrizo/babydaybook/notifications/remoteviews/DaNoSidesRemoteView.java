/*
 * Shows one action button on a daily-action notification, and the button's icon, tint and click
 * broadcast follow the action's state. initDaParams makes the button visible and then calls the
 * inherited setupDaViewByState. Each of the three state overrides pairs an icon and a color with a
 * broadcast to DaNotificationActionsBrReceiver: play and start when stopped, resume and start when
 * paused, and stop when in progress.
 */
package com.ralrizo.babydaybook.notifications.remoteviews;

import android.app.PendingIntent;
import android.content.Intent;
import android.view.View;

import com.ralrizo.babydaybook.MyApp;
import com.ralrizo.babydaybook.R;
import com.ralrizo.babydaybook.base.remoteviews.BaseDaWithEndTimeRemoteView;
import com.ralrizo.babydaybook.brreceivers.DaNotificationActionsBrReceiver;
import com.ralrizo.babydaybook.data.models.Baby;
import com.ralrizo.babydaybook.data.models.DailyAction;
import com.ralrizo.babydaybook.utils.ThemeUtils;

public class DaNoSidesRemoteView extends BaseDaWithEndTimeRemoteView {

    public DaNoSidesRemoteView(String packageName, DailyAction da, String daType, Baby baby, int notificationId, int todayCount) {
        super(packageName, R.layout.remote_da_notification, baby, da, daType, notificationId, todayCount);
    }

    @Override
    public void initDaParams() {
        setViewVisibility(R.id.remote_action_button, View.VISIBLE);
        setupDaViewByState();
    }

    @Override
    public void setupStoppedDaView() {
        setupIconAndTitle();
        // The code is keyed on baby uid and type rather than on an action uid, so the stopped
        // button of one type for one baby maps to the same PendingIntent slot every time.
        setButtonAction(ACTION_START_DA, ("108" + mBaby.getUid() + mDaType).hashCode());
    }

    @Override
    public void setupPausedDaView() {
        setupClickIntent();
        setButtonAction(ACTION_START_DA, ("108" + mDa.getUid() + mBaby.getUid()).hashCode());
    }

    @Override
    public void setupInProgressDaView() {
        init();
        // The 105 prefix keeps the stop code apart from the 108 start code that the paused view
        // builds from the same two uids.
        setButtonAction(ACTION_STOP_DA, ("105" + mDa.getUid() + mBaby.getUid()).hashCode());
    }

    private void init() {
        setButtonIcon(R.drawable.ic_stop_white);
        setButtonColor(inProgressDaButtonColor);
    }

    private void setupClickIntent() {
        setButtonIcon(R.drawable.ic_resume_white);
        setButtonColor(inProgressDaButtonColor);
    }

    private void setupIconAndTitle() {
        setButtonIcon(R.drawable.ic_play_white);
        setButtonColor(stoppedDaButtonColor);
    }

    /**
     * The explicit class sends the broadcast to DaNotificationActionsBrReceiver.
     * FLAG_UPDATE_CURRENT gives an existing PendingIntent with the same request code and action
     * these new extras instead of keeping its old ones.
     */
    private void setButtonAction(String action, int requestCode) {
        Intent aIntent = new Intent(action);
        aIntent.setClass(MyApp.getInstance(), DaNotificationActionsBrReceiver.class);
        setDefaultButtonIntentExtras(aIntent);

        PendingIntent pIntent = PendingIntent.getBroadcast(MyApp.getInstance(), requestCode, aIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        setOnClickPendingIntent(R.id.remote_action_button, pIntent);
    }

    private void setButtonColor(int color) {
        setInt(R.id.remote_action_button_oval, "setColorFilter", color);
    }

    private void setButtonIcon(int icDrawable) {
        ThemeUtils.setRemoteViewImageResource(this, R.id.remote_action_button_ic, icDrawable);
    }

}
