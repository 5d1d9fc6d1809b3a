/*
 * Turns one push message's details into a posted Android notification, or removes one, all from
 * the constructor. A cancelled-invite message only cancels the notification under the message's
 * id. Every other type first gets a shared builder from initNotificationParams;
 * showNotificationByType then picks a per-type method that adds text, style and actions, and
 * notifyNotification posts the result. The builder and the addGotItAction flag are the state these
 * steps share, so initNotificationParams must run before any show method, and the flag must be set
 * before notifyNotification reads it. Action buttons broadcast to InvitesNotificationBrReceiver
 * with the notification id and baby uid as extras.
 */
package com.ralrizo.plugins.baby_daybook_notifications;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;

import androidx.core.app.NotificationCompat;

import com.ralrizo.plugins.baby_daybook_notifications.brreceivers.InvitesNotificationBrReceiver;
import com.ralrizo.plugins.baby_daybook_notifications.models.FcmNotificationDetails;

public class FcmNotification {

    /**
     * Public, unlike the got-it action below, so code outside this class can compare a received
     * intent's action with these values.
     */
    public static final String INVITES_ACTION_INVITE_ACCEPTED = "BABY_DAYBOOK.INVITES_ACTION_INVITE_ACCEPTED";
    public static final String INVITES_ACTION_INVITE_DECLINED = "BABY_DAYBOOK.INVITES_ACTION_INVITE_DECLINED";
    private static final String INVITES_ACTION_GOT_IT = "BABY_DAYBOOK.INVITES_ACTION_GOT_IT";
    /**
     * Values compared with the message's notification type; each one except the cancelled-invite
     * value selects a show method below.
     */
    private static final String FCM_TYPE_NEW_INVITE = "newInvite";
    private static final String FCM_TYPE_NEW_INVITE_DECLINED = "caregiverDeclinedInvite";
    private static final String FCM_TYPE_NEW_INVITE_ACCEPTED = "caregiverAcceptedInvite";
    private static final String FCM_TYPE_CAREGIVER_REMOVED = "caregiverWasRemoved";
    private static final String FCM_TYPE_CAREGIVER_SET_AS_PRIMARY = "caregiverSetAsPrimary";
    private static final String FCM_TYPE_BABY_WAS_REMOVED_FROM_FIREBASE = "babyWasRemovedFromDB";
    private static final String FCM_TYPE_CAREGIVER_CANCELLED_SUBSCRIPTION = "caregiverCancelledSubscription";
    private static final String FCM_TYPE_NEW_INVITE_CANCELLED = "babyCreatorCancelledInvite";
    private final Context mContext;
    private final NotificationManager mNotificationManager;
    private final FcmNotificationDetails mDetails;
    /**
     * True by default, so every posted type gets a got-it button; only the new-invite path clears
     * it, because that notification carries accept and decline buttons instead.
     */
    private boolean addGotItAction = true;
    private NotificationCompat.Builder mNotificationBuilder;

    FcmNotification(Context context, FcmNotificationDetails details) {
        mContext = context;
        mDetails = details;
        mNotificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);

        // The type must be non-null, since equals is called on it. A cancelled invite builds
        // nothing and only removes the notification posted earlier under the same id.
        if (mDetails.getNotificationType().equals(FCM_TYPE_NEW_INVITE_CANCELLED)) {
            cancelNotification();
        } else {
            initNotificationParams();
            showNotificationByType();
        }
    }

    private void showNotificationByType() {
        // There is no default case, so a type matching none of these cases posts nothing and the
        // builder made in the constructor is dropped.
        switch (mDetails.getNotificationType()) {
            case FCM_TYPE_NEW_INVITE:
                showNewInviteNotification();
                break;
            case FCM_TYPE_NEW_INVITE_DECLINED:
                showInviteDeclinedNotification();
                break;
            case FCM_TYPE_NEW_INVITE_ACCEPTED:
                showInviteAcceptedNotification();
                break;
            case FCM_TYPE_CAREGIVER_REMOVED:
                showCaregiverRemovedNotification();
                break;
            case FCM_TYPE_CAREGIVER_SET_AS_PRIMARY:
                showCaregiverSetAsPrimaryNotification();
                break;
            case FCM_TYPE_BABY_WAS_REMOVED_FROM_FIREBASE:
                showBabyRemovedFromFirebaseNotification();
                break;
            case FCM_TYPE_CAREGIVER_CANCELLED_SUBSCRIPTION:
                showCaregiverCancelledSubNotification();
                break;
        }
    }

    private void initNotificationParams() {
        // Tapping the notification opens the host app's main activity; FLAG_ACTIVITY_CLEAR_TOP
        // finishes any activities above an existing instance of it in the task.
        Intent mainIntent = new Intent(mContext, Utils.getMainActivityClass(mContext));
        mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // The request code is offset by the notification id so that taps on different
        // notifications get separate PendingIntents; FLAG_ONE_SHOT lets each one fire only once.
        PendingIntent contentIntent = PendingIntent.getActivity(mContext,
                mDetails.getNotificationId() + Utils.REQUEST_INVITES_NOTIFICATION, mainIntent,
                PendingIntent.FLAG_ONE_SHOT);

        Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        // On Android 8 and later, the channel's own settings decide how intrusive the notification
        // is, rather than the priority and sound set here. Auto-cancel dismisses the notification
        // when it is tapped.
        mNotificationBuilder = new NotificationCompat.Builder(mContext, "channel_general")
                .setSmallIcon(Utils.getNotificationSmallIcon(mContext, "baby_face"))
                .setContentTitle(mDetails.getContentTitle())
                .setAutoCancel(true)
                .setPriority(NotificationCompat.PRIORITY_MAX)
                .setSound(alarmSound)
                .setContentIntent(contentIntent);
    }

    /**
     * Every action broadcast carries these two extras so the receiver can tell which notification
     * was acted on and which baby it concerns; the keys must match what the receiver reads.
     */
    private void addDefaultExtrasForActions(Intent intent) {
        intent.putExtra("notification_id", mDetails.getNotificationId());
        intent.putExtra("baby_uid", mDetails.getBabyUid());
    }

    private void notifyNotification() {
        // This runs after the show method has added its own actions, so a got-it button always
        // comes last.
        if (addGotItAction) {
            Intent gotItIntent = new Intent(INVITES_ACTION_GOT_IT);
            gotItIntent.setClass(mContext, InvitesNotificationBrReceiver.class);

            addDefaultExtrasForActions(gotItIntent);

            // Example: for notification id n, the got-it broadcast uses request code n +
            // REQUEST_GOT_IT, while the same notification's accept and decline buttons use their
            // own constant offsets.
            PendingIntent gotItPendingIntent = PendingIntent.getBroadcast(mContext,
                    generatePendingIntentRequestCode(Utils.REQUEST_GOT_IT),
                    gotItIntent, PendingIntent.FLAG_ONE_SHOT);

            mNotificationBuilder.addAction(0, mDetails.getGotItString(), gotItPendingIntent);
        }

        // Posting under an id that is already shown replaces that notification instead of adding a
        // second one.
        mNotificationManager.notify(mDetails.getNotificationId(), mNotificationBuilder.build());
    }

    // Offsets the request code by the notification id so each notification gets its own pending intents
    private int generatePendingIntentRequestCode(int requestCode) {
        return mDetails.getNotificationId() + requestCode;
    }

    private void addBigTextStyle(CharSequence content) {
        mNotificationBuilder.setStyle(new NotificationCompat.BigTextStyle().bigText(content));
    }

    private void showNewInviteNotification() {
        // Cleared before notifyNotification runs, so this notification shows only the accept and
        // decline buttons.
        addGotItAction = false;

        //accept invite
        Intent inviteAcceptedIntent = new Intent(INVITES_ACTION_INVITE_ACCEPTED);
        inviteAcceptedIntent.setClass(mContext, InvitesNotificationBrReceiver.class);

        addDefaultExtrasForActions(inviteAcceptedIntent);

        // Each button's PendingIntent is one-shot, so once a button has fired, pressing it again
        // sends nothing.
        PendingIntent inviteAcceptedPendingIntent = PendingIntent.getBroadcast(mContext,
                generatePendingIntentRequestCode(Utils.REQUEST_INVITE_ACCEPTED),
                inviteAcceptedIntent, PendingIntent.FLAG_ONE_SHOT);

        mNotificationBuilder.addAction(0, mDetails.getAcceptInviteString(), inviteAcceptedPendingIntent);

        //decline invite
        Intent inviteDeclinedIntent = new Intent(INVITES_ACTION_INVITE_DECLINED);
        inviteDeclinedIntent.setClass(mContext, InvitesNotificationBrReceiver.class);

        addDefaultExtrasForActions(inviteDeclinedIntent);

        PendingIntent inviteDeclinedPendingIntent = PendingIntent.getBroadcast(mContext,
                generatePendingIntentRequestCode(Utils.REQUEST_INVITE_DECLINED),
                inviteDeclinedIntent, PendingIntent.FLAG_ONE_SHOT);

        mNotificationBuilder.addAction(0, mDetails.getDeclineInviteString(), inviteDeclinedPendingIntent);
        mNotificationBuilder.setContentText(mDetails.getContentText());

        // Big-text style lets the full invite text show when the notification is expanded, instead
        // of being cut to one line.
        addBigTextStyle(mDetails.getContentText());

        notifyNotification();
    }

    private void cancelNotification() {
        // Removes only a notification posted earlier under this same id; if none is showing, the
        // call has no visible effect.
        mNotificationManager.cancel(mDetails.getNotificationId());
    }

    private void showInviteDeclinedNotification() {
        mNotificationBuilder.setContentTitle(mDetails.getContentTitle());
        mNotificationBuilder.setContentText(mDetails.getContentText());

        notifyNotification();
    }

    private void showInviteAcceptedNotification() {
        mNotificationBuilder.setContentTitle(mDetails.getContentTitle());
        mNotificationBuilder.setContentText(mDetails.getContentText());

        notifyNotification();
    }

    private void showCaregiverRemovedNotification() {
        mNotificationBuilder.setContentText(mDetails.getContentText());

        notifyNotification();
    }

    private void showCaregiverSetAsPrimaryNotification() {
        mNotificationBuilder.setContentText(mDetails.getContentText());

        notifyNotification();
    }

    private void showBabyRemovedFromFirebaseNotification() {
        mNotificationBuilder.setContentText(mDetails.getContentText());

        notifyNotification();
    }

    private void showCaregiverCancelledSubNotification() {
        mNotificationBuilder.setContentText(mDetails.getContentText());

        // Only this type and the new invite expand to big text; the other types show just a
        // collapsed line of content text.
        addBigTextStyle(mDetails.getContentText());

        notifyNotification();
    }
}
