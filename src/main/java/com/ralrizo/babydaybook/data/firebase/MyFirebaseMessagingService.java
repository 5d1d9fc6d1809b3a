/*
 * Receives Firebase Cloud Messaging data messages and routes them. Messages of the four sync types
 * start SyncService, but only for a signed-in creator or caregiver of the baby and only while the
 * app is not visible. All other data messages go to InvitesNotificationCtrl whatever the auth
 * state. Messages without a data payload are ignored.
 */
package com.ralrizo.babydaybook.data.firebase;

import com.ralrizo.babydaybook.MyApp;
import com.ralrizo.babydaybook.data.SyncService;
import com.ralrizo.babydaybook.log.AppLog;
import com.ralrizo.babydaybook.notifications.InvitesNotificationCtrl;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        AppLog.d("From: " + remoteMessage.getFrom() + ", SentTime: " + remoteMessage.getSentTime());

        if (remoteMessage.getData().size() > 0) {//Check if message contains a data payload.
            Map<String, String> data = remoteMessage.getData();

            String babyUid = data.get("babyUid");
            String fcmType = data.get("type");
            AppLog.d("fcmType: " + fcmType);

            if (isSyncMessageType(fcmType)) {
                // A null or unknown babyUid also fails this check, so the device is unsubscribed
                // from that baby topic and the message is dropped.
                if (!FirebaseAuthMgr.getInstance().isAuthenticated() || !UserStatic.isSignedInUserBabyCreatorOrCaregiver(babyUid)) {
                    AppLog.d("User not signed in or not baby creator or caregiver, unsubscribing from baby topic: "  + remoteMessage.getFrom());
                    FCM.unsubscribeFromBabyTopic(babyUid);
                    return;
                }

                if (MyApp.getInstance().isAppVisible()) {
                    AppLog.d("App visible, do nothing");
                    return;
                }
            }

            handleMessageData(data);
        }
    }

    private void handleMessageData(Map<String, String> data) {
        AppLog.d("Message data: " + data);

        String fcmType = data.get("type");
        if (isSyncMessageType(fcmType)) {
            SyncService.startService();
        } else {
            new InvitesNotificationCtrl(this, data);
        }
    }

    /**
     * Only these four type strings count as sync messages; a null or unknown type is treated as an
     * invite message.
     */
    private boolean isSyncMessageType(String fcmType) {
        return "dailyAction".equals(fcmType) || "growth".equals(fcmType) || "group".equals(fcmType) || "baby".equals(fcmType);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        AppLog.d("");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AppLog.d("");
    }

}
