/*
 * Handles invite accept and decline actions from a notification. The action is mapped to a channel
 * method, the baby uid and notification id are forwarded to the plugin, and the notification is
 * then cancelled by its id.
 */
package com.ralrizo.plugins.baby_daybook_notifications.brreceivers;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.ralrizo.plugins.baby_daybook_notifications.Utils;

import java.util.HashMap;
import java.util.Map;

public class InvitesNotificationBrReceiver extends BaseBrReceiver {

    @Override
    Map<String, Object> getExtrasMap(Intent intent) {
        Map<String, Object> result = new HashMap<>();
        String babyUid = intent.getStringExtra(Utils.ARG_BABY_UID);
        // A missing id reads as 0, which dismissNotification treats as no notification to cancel.
        int notificationId = intent.getIntExtra(Utils.ARG_NOTIFICATION_ID, 0);
        result.put(Utils.ARG_BABY_UID, babyUid);
        result.put(Utils.ARG_NOTIFICATION_ID, notificationId);
        return result;
    }

    @Override
    String getChannelMethod(String action) {
        if (action.equals("BABY_DAYBOOK.INVITES_ACTION_INVITE_ACCEPTED")) {
            return "notification_invite_accepted";
        } else if (action.equals("BABY_DAYBOOK.INVITES_ACTION_INVITE_DECLINED")) {
            return "notification_invite_declined";
        } else {
            // Any other action still reaches the plugin, with an empty method name.
            return "";
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Forwarding to the plugin happens first; the notification is dismissed only after that
        // call returns.
        super.onReceive(context, intent);
        int notificationId = intent.getIntExtra(Utils.ARG_NOTIFICATION_ID, 0);
        dismissNotification(context, notificationId);
    }

    private void dismissNotification(Context context, int notificationId) {
        if (notificationId == 0) return;
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (nm != null) nm.cancel(notificationId);
    }
}
