/*
 * Handles taps on the buttons of daily-action notifications. onReceive copies the baby, type,
 * action uid and side extras into fields, then picks one of three handlers by the intent action:
 * start or resume, stop, or switch side. Each handler passes the work to the shared uiDataCtrl on
 * MyApp. The private helpers read those fields, so they rely on onReceive having filled them
 * first.
 */
package com.ralrizo.babydaybook.brreceivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ralrizo.babydaybook.MyApp;
import com.ralrizo.babydaybook.base.remoteviews.BaseDaWithEndTimeRemoteView;
import com.ralrizo.babydaybook.log.AppLog;
import com.ralrizo.babydaybook.notifications.NotificationsMgr;
import com.ralrizo.babydaybook.notifications.remoteviews.DaWithSidesRemoteView;

public class DaNotificationActionsBrReceiver extends BroadcastReceiver {

	private String babyUid;
	private String daType;
	private String daUid;
	private String daSide;

	@Override
	public void onReceive(Context context, Intent intent) {
		String notificationAction = intent.getAction();
		babyUid = intent.getStringExtra("EXTRA_BABY_UID");
		daType = intent.getStringExtra("EXTRA_DA_TYPE");
		daUid = intent.getStringExtra("EXTRA_DA_UID");
		daSide = intent.getStringExtra("EXTRA_DA_SIDE");
		// A missing notification id defaults to 0, and it is only logged here.
		int notificationId = intent.getIntExtra("EXTRA_NOTIFICATION_ID", 0);

		AppLog.d("babyUid: " + babyUid + ", daType: " + daType + ", daUid: " + daUid
				+ ", side: " + daSide + ", notificationId: " + notificationId);
		AppLog.d("notificationAction: " + notificationAction);

		// A null action ends processing, and an action that matches none of the three constants
		// below does nothing.
		if (notificationAction == null) {
			AppLog.d("notificationAction is null");
			return;
		}

		if (notificationAction.equals(BaseDaWithEndTimeRemoteView.ACTION_START_DA)) {
			startOrResumeDailyAction();
		}
		else if (notificationAction.equals(BaseDaWithEndTimeRemoteView.ACTION_STOP_DA)) {
			stopDailyAction();
		}
		else if (notificationAction.equals(DaWithSidesRemoteView.ACTION_START_OTHER_SIDE)) {
			changeDailyActionSide();
		}
	}

	private void startOrResumeDailyAction() {
		// With no action uid a new action of daType is wanted; with a uid the existing action is
		// resumed instead.
		if (daUid == null) { // startNewDailyAction() call
			if (daType == null) return;

			// A new action starts only when none of this type is in progress for the baby;
			// otherwise the notifications are just refreshed. The side flag is true only for the
			// exact string "right", so a null or any other side passes false.
			if (MyApp.getInstance().uiDataCtrl.getDailyActionInProgressFromSqlite(babyUid, daType) == null) // startNewDailyAction() call
				MyApp.getInstance().uiDataCtrl.startNewDailyAction(daType, babyUid, (daSide != null && daSide
						.equals("right")));
			else // Another DailyAction of this type is already in progress
				NotificationsMgr.getInstance().refreshDaNotifications();
		}
		else { // resumeDailyAction() call
			MyApp.getInstance().uiDataCtrl.resumeDailyAction(daUid);
		}
	}

	private void changeDailyActionSide() {
		MyApp.getInstance().uiDataCtrl.changeDailyActionSide(daUid);
	}

	private void stopDailyAction() {
		MyApp.getInstance().uiDataCtrl.stopDailyAction(daUid);
	}
}
