/*
 * On a boot-completed broadcast, clears the stored notification prefs and the in-memory
 * notifications map, then rebuilds the daily-action notifications; any other action is ignored.
 */
package com.ralrizo.babydaybook.brreceivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ralrizo.babydaybook.log.AppLog;
import com.ralrizo.babydaybook.notifications.NotificationsMgr;
import com.ralrizo.babydaybook.prefs.NotificationsPrefsMgr;

public class DeviceRestartBrReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		AppLog.d("");

		if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
			// Both stores are cleared before the refresh so it starts with no saved or cached
			// notification state.
			NotificationsPrefsMgr.getInstance().clearNotificationsPrefs();
			NotificationsMgr.getInstance().allNotificationsMap.clear();
			NotificationsMgr.getInstance().refreshDaNotifications();
		}
	}
}
