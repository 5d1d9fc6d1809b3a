/*
 * Turns one push-message payload about caregiver invites into a single notification for the baby
 * it names, or cancels that notification. The constructor reads the payload fields, registers the
 * general channel and builds a base notification. It then hands off to one show method per message
 * type, which adds text and actions and posts. Every notification for a baby shares one id,
 * derived from the baby uid. So a later message, or cancelNotificationById, replaces or removes
 * the same entry, and the action intents carry that id and uid to InvitesNotificationBrReceiver.
 */
package com.ralrizo.babydaybook.notifications;

import android.annotation.TargetApi;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.text.Spanned;

import com.ralrizo.babydaybook.MyApp;
import com.ralrizo.babydaybook.R;
import com.ralrizo.babydaybook.Static;
import com.ralrizo.babydaybook.baby.BabyStatic;
import com.ralrizo.babydaybook.brreceivers.InvitesNotificationBrReceiver;
import com.ralrizo.babydaybook.data.firebase.FCM;
import com.ralrizo.babydaybook.data.models.Baby;
import com.ralrizo.babydaybook.home.AppMainActivity;

import java.util.Map;

public class InvitesNotificationCtrl {

    /**
     * Action strings, extras keys and GOT_IT_ACTION are shared with the broadcast receiver that
     * handles taps on the action buttons.
     */
    public static final String INVITES_ACTION_INVITE_ACCEPTED = Static.APP_PACKAGE_NAME + ".INVITES_ACTION_INVITE_ACCEPTED";
    public static final String INVITES_ACTION_INVITE_DECLINED = Static.APP_PACKAGE_NAME + ".INVITES_ACTION_INVITE_DECLINED";
    public static final String NOTIFICATION_ID = "notificationId";
    public static final String BABY_UID = "babyUid";
    private static final String GOT_IT_ACTION = Static.APP_PACKAGE_NAME + ".INVITES_ACTION_GOT_IT";
    private int notificationId;
    private String babyUid;
    private String userName;
    private String babyName;
    private String senderEmail;
    private NotificationManager notificationManager;
    private NotificationCompat.Builder builder;
    /**
     * True for every type except newInvite, which offers accept and decline buttons instead.
     */
    private boolean showGotItAction = true;

    public InvitesNotificationCtrl(Context context, Map<String, String> data) {
        babyUid = data.get(BABY_UID);
        userName = data.get("userName");
        babyName = data.get("babyName");
        // When the payload has no baby name, the local SQLite record is tried next. If there is
        // none, the name is the empty string, so the title is never null.
        if (babyName == null) {
            Baby baby = BabyStatic.getBabyByUidFromSqlite(babyUid);
            if (baby != null) {
                babyName = baby.getName();
            } else {
                babyName = "";
            }
        }
        senderEmail = data.get("senderEmail");
        notificationId = notificationIdFor(babyUid);
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        String type = data.get("type");
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) createGeneralChannel();
        // A cancelled invite only removes the earlier notification. Any other type builds the base
        // first, because every show method adds to builder.
        if (type.equals("babyCreatorCancelledInvite")) {
            cancelNotification();
        } else {
            buildNotification(context);
            // A type not listed in dispatchType builds the base but never posts, so nothing is
            // shown.
            dispatchType(type);
        }
    }

    /**
     * Works without an instance, for callers such as the receiver. It computes the same id from
     * the uid, so it removes whatever the constructor posted for that baby.
     */
    public static void cancelNotificationById(String babyUid) {
        NotificationManager notificationManager = (NotificationManager) MyApp.getInstance().getSystemService(
            Context.NOTIFICATION_SERVICE
        );
        int notificationId = notificationIdFor(babyUid);
        if (notificationManager != null) notificationManager.cancel(notificationId);
    }

    /**
     * Invite notification id, one per baby uid.
     */
    private static int notificationIdFor(String babyUid) {
        // The "invite" prefix is part of the hashed string, so this id is not the raw hash of the
        // uid.
        return ("invite" + babyUid).hashCode();
    }

    private void dispatchType(String type) {
        switch (type) {
            case "newInvite":
                showNewInvite();
                break;
            case "caregiverDeclinedInvite":
                showDeclined();
                break;
            case "caregiverAcceptedInvite":
                showAccepted();
                break;
            case "caregiverWasRemoved":
                showRemoved();
                break;
            case "caregiverSetAsPrimary":
                showSetAsPrimary();
                break;
            case "babyWasRemovedFromDB":
                showBabyRemoved();
                break;
            case "caregiverCancelledSubscription":
                showSubscriptionCancelled();
                break;
        }
    }

    @TargetApi(android.os.Build.VERSION_CODES.O)
    private void createGeneralChannel() {
        CharSequence name = MyApp.getInstance().getString(R.string.important);
        NotificationChannel generalChannel = notificationManager.getNotificationChannel("channel_general");
        if (generalChannel == null) {
            generalChannel = new NotificationChannel(
                "channel_general",
                name,
                NotificationManager.IMPORTANCE_HIGH
            );
        } else {
            generalChannel.setName(name);
            generalChannel.setImportance(NotificationManager.IMPORTANCE_HIGH);
        }
        generalChannel.enableLights(true);
        generalChannel.setLightColor(ContextCompat.getColor(MyApp.getInstance(), R.color.default_ui_color));
        generalChannel.enableVibration(true);
        // The first value is the delay before vibrating, then 200 ms on, in milliseconds.
        generalChannel.setVibrationPattern(new long[]{100, 200});
        notificationManager.createNotificationChannel(generalChannel);
    }

    private void buildNotification(Context context) {
        Intent resultIntent = new Intent(context, AppMainActivity.class);
        resultIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Request code id + 100 keeps the tap intent apart from the action intents at id + 101 to
        // + 103. For example, id N gives N+100 for the tap, N+101 accept, N+102 decline and N+103
        // got-it. Java int addition wraps silently near the maximum.
        PendingIntent resultPendingIntent = PendingIntent.getActivity(context, notificationId + 100, resultIntent, PendingIntent.FLAG_ONE_SHOT);
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        // Base settings used by every type: the baby name as title (some types override it),
        // cancel on tap, max priority and the default notification sound.
        builder = new NotificationCompat.Builder(context, "channel_general")
            .setSmallIcon(R.drawable.png_baby_room_white)
            .setContentTitle(babyName)
            .setAutoCancel(true)
            .setPriority(NotificationCompat.PRIORITY_MAX)
            .setSound(defaultSoundUri)
            .setContentIntent(resultPendingIntent);
    }

    private void putExtras(Intent intent) {
        intent.putExtra(NOTIFICATION_ID, notificationId);
        intent.putExtra(BABY_UID, babyUid);
    }

    private void postNotification() {
        // The got-it button is added here at post time, so it only appears when the show method
        // left showGotItAction true.
        if (showGotItAction) {
            Intent gotItIntent = new Intent(GOT_IT_ACTION);
            gotItIntent.setClass(MyApp.getInstance(), InvitesNotificationBrReceiver.class);
            putExtras(gotItIntent);
            PendingIntent gotItPendingIntent = PendingIntent.getBroadcast(
                MyApp.getInstance(),
                offsetId(103),
                gotItIntent,
                PendingIntent.FLAG_ONE_SHOT
            );
            builder.addAction(
                0,
                MyApp.getInstance().getString(R.string.got_it),
                gotItPendingIntent
            );
        }
        // Posting under the per-baby id replaces any earlier invite notification for the same
        // baby.
        notificationManager.notify(notificationId, builder.build());
    }

    /**
     * Unique notification actions request code
     */
    private int offsetId(int amount) {
        return notificationId + amount;
    }

    private void setBigText(CharSequence text) {
        builder.setStyle(new NotificationCompat.BigTextStyle().bigText(text));
    }

    private void showNewInvite() {
        // Must be cleared before postNotification runs. Otherwise a got-it button would appear
        // next to accept and decline.
        showGotItAction = false;
        Intent acceptIntent = new Intent(INVITES_ACTION_INVITE_ACCEPTED);
        acceptIntent.setClass(MyApp.getInstance(), InvitesNotificationBrReceiver.class);
        // Both action intents carry the notification id and baby uid, so the receiver knows which
        // invite to act on and which notification to clear.
        putExtras(acceptIntent);
        PendingIntent acceptIntentPIntent = PendingIntent.getBroadcast(
            MyApp.getInstance(),
            offsetId(101),
            acceptIntent,
            PendingIntent.FLAG_ONE_SHOT
        );
        builder.addAction(
            0,
            MyApp.getInstance().getString(R.string.accept_invite),
            acceptIntentPIntent
        );
        Intent declineIntent = new Intent(INVITES_ACTION_INVITE_DECLINED);
        declineIntent.setClass(MyApp.getInstance(), InvitesNotificationBrReceiver.class);
        putExtras(declineIntent);
        PendingIntent declineIntentPIntent = PendingIntent.getBroadcast(
            MyApp.getInstance(),
            offsetId(102),
            declineIntent,
            PendingIntent.FLAG_ONE_SHOT
        );
        builder.addAction(
            0,
            MyApp.getInstance().getString(R.string.decline),
            declineIntentPIntent
        );
        // Content
        Spanned spannedName = Html.fromHtml(Static.getFormattedString(
            MyApp.getInstance().getString(R.string.invited_to_become_caregiver),
            "<b>" + userName + "</b>"
        ));
        // The same text also goes into the expanded big-text style, so the full sentence shows
        // when the notification is expanded.
        builder.setContentText(spannedName);
        setBigText(spannedName);
        postNotification();
    }

    private void cancelNotification() {
        notificationManager.cancel(notificationId);
    }

    private void showDeclined() {
        // Title
        String title = Static.getFormattedString("%s (%s)", userName, senderEmail);
        // The title is replaced with the caregiver's name and email, so the baby name moves into
        // the body text.
        builder.setContentTitle(title);
        // Content
        Spanned spannedText = Html.fromHtml(
            MyApp.getInstance().getString(R.string.invite_has_been_declined) +
                " (<b>" + babyName + "</b>)"
        );
        builder.setContentText(spannedText);
        postNotification();
    }

    private void showAccepted() {
        // Title
        String title = Static.getFormattedString("%s (%s)", userName, senderEmail);
        builder.setContentTitle(title);
        // Content
        Spanned spannedText = Html.fromHtml(
            MyApp.getInstance().getString(R.string.invite_has_been_accepted) +
                " (<b>" + babyName + "</b>)"
        );
        builder.setContentText(spannedText);
        postNotification();
    }

    private void showRemoved() {
        // Unsubscribes from the baby's FCM topic before posting, so no further updates for this
        // baby are received after removal.
        FCM.unsubscribeFromBabyTopic(babyUid);
        builder.setContentText(
            MyApp.getInstance().getString(R.string.you_are_no_longer_caregiver)
        );
        postNotification();
    }

    private void showSetAsPrimary() {
        builder.setContentText(
            MyApp.getInstance().getString(R.string.you_are_now_primary_caregiver)
        );
        postNotification();
    }

    private void showBabyRemoved() {
        builder.setContentText(
            MyApp.getInstance().getString(R.string.baby_profile_removed)
        );
        postNotification();
    }

    private void showSubscriptionCancelled() {
        Spanned spannedText = Html.fromHtml(
            Static.getFormattedString(
                MyApp.getInstance().getString(R.string.no_longer_caregiver),
                "<b>" + userName + "</b>"
            )
        );
        builder.setContentText(spannedText);
        setBigText(spannedText);
        postNotification();
    }
}
