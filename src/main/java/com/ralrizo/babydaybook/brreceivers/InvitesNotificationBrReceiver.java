/*
 * Handles the accept and decline buttons of an invite notification. The intent action picks which
 * uiDataCtrl call runs with the babyUid extra, and the notification is then cancelled by its id.
 */
package com.ralrizo.babydaybook.brreceivers;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ralrizo.babydaybook.MyApp;
import com.ralrizo.babydaybook.log.AppLog;
import com.ralrizo.babydaybook.notifications.InvitesNotificationCtrl;

public class InvitesNotificationBrReceiver extends BroadcastReceiver {

	private int notificationId;

	@Override
	public void onReceive(Context context, Intent intent) {
		AppLog.d("");

		// Kept in a field so cancelNotification can read it; 0 means no id was sent, and then
		// nothing is cancelled.
		notificationId = intent.getIntExtra("notificationId", 0);

		if (intent.getAction().equals(InvitesNotificationCtrl.INVITES_ACTION_INVITE_ACCEPTED)) {
			acceptInvite(intent);
		}
		else if (intent.getAction().equals(InvitesNotificationCtrl.INVITES_ACTION_INVITE_DECLINED)) {
			declineInvite(intent);
		}

		// This runs for any action, including one that matches neither constant.
		cancelNotification(context);
	}

	private void acceptInvite(Intent intent) {
		String babyUid = intent.getStringExtra("babyUid");

		MyApp.getInstance().uiDataCtrl.acceptPendingInvite(babyUid);
	}

	private void declineInvite(Intent intent) {
		String babyUid = intent.getStringExtra("babyUid");

		MyApp.getInstance().uiDataCtrl.declinePendingInvite(babyUid);
	}

	private void cancelNotification(Context context) {
		if (notificationId != 0) {
			NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			notificationManager.cancel(notificationId);
		}
	}
}
