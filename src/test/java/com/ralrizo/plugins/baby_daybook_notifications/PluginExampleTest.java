/*
 * Runs the notifications plug-in against a messenger that records what it gets: handlers the
 * plug-in sets are kept per channel, and calls it sends are kept in order. Each test drives the
 * plug-in from one side, a call on its channel, a broadcast to one of its receivers or a fired
 * alarm, and checks the notifications posted or cancelled in the shadow NotificationManager or the
 * calls sent back. The registrant callback is set on the class, so the test that sets it resets it
 * in finally.
 */
package com.ralrizo.plugins.baby_daybook_notifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.FrameLayout;

import com.ralrizo.plugins.baby_daybook_notifications.brreceivers.InvitesNotificationBrReceiver;
import com.ralrizo.plugins.baby_daybook_notifications.brreceivers.MidNightBrReceiver;
import com.ralrizo.plugins.baby_daybook_notifications.brreceivers.NotificationActionsBrReceiver;
import com.ralrizo.plugins.baby_daybook_notifications.brreceivers.ResumeAllowedBrReceiver;
import com.ralrizo.plugins.baby_daybook_notifications.models.NotificationDa;
import com.ralrizo.plugins.baby_daybook_notifications.remoteviews.BaseDaRemoteView;
import com.ralrizo.plugins.baby_daybook_notifications.remoteviews.DaWithSidesRemoteView;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;

/**
 * The plug-in's start is its host's call. This test plays the Flutter engine's part: it attaches the
 * plug-in through a stand-in binding, sends it calls and records the calls it sends back.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PluginExampleTest {

    /**
     * Channel name to the handler the plug-in set; a handler cleared on detach is stored as null,
     * so get returns null.
     */
    private final Map<String, MethodChannel.MethodCallHandler> handlers = new HashMap<>();
    /**
     * Every call the plug-in sends toward Dart, in order; methodsSent reads the method names from
     * it.
     */
    private final List<MethodCall> sent = new ArrayList<>();
    private Context app;
    private NotificationManager nm;
    /**
     * Kept so the detach test can hand the same binding back.
     */
    private FlutterPlugin.FlutterPluginBinding binding;

    @Before
    public void attach() {
        app = RuntimeEnvironment.getApplication();
        nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // send records the call instead of delivering it, and setMessageHandler stores the handler
        // under the channel name.
        BinaryMessenger messenger = new BinaryMessenger() {
            @Override
            public void send(String channel, MethodCall call) {
                sent.add(call);
            }

            @Override
            public void setMessageHandler(String channel, MethodChannel.MethodCallHandler handler) {
                handlers.put(channel, handler);
            }
        };
        binding = new FlutterPlugin.FlutterPluginBinding(app, messenger);
        // Attaching is what puts a handler under "baby_daybook_notifications", which call looks
        // up.
        new BabyDaybookNotificationsPlugin().onAttachedToEngine(binding);
    }

    /** Sends one call on the plug-in's channel, runs the work it queued and returns its answer. */
    private String call(String method, Object arguments) {
        // An array so the anonymous Result can write to it; the answer stays null if neither
        // success nor notImplemented is called.
        final String[] answer = new String[1];
        handlers.get("baby_daybook_notifications").onMethodCall(new MethodCall(method, arguments), new MethodChannel.Result() {
            @Override
            public void success(Object result) {
                answer[0] = "success";
            }

            @Override
            public void notImplemented() {
                answer[0] = "notImplemented";
            }
        });
        // Idles every live looper, not only the main one, so work the plug-in posted to other
        // threads finishes before the asserts; loopers of ended threads are skipped.
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            if (looper.getThread().isAlive()) {
                shadowOf(looper).idle();
            }
        }
        return answer[0];
    }

    private static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> map = new HashMap<>();
        // Arguments alternate key and value, so an even count is expected; e.g. map("a", 1) holds
        // "a" mapped to 1.
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    private static Map<String, Object> daType(String uid, boolean withEndTime) {
        // isWithLeftRightSide follows withEndTime too, so t1 is a timed two-sided type and t2 a
        // type with neither.
        return map("uid", uid, "title", "Feeding", "color", "#E91E63", "iconName", "feeding",
                "isWithEndTime", withEndTime, "isWithLeftRightSide", withEndTime, "stickyNotificationsEnabled", true);
    }

    /** A breastfeeding in progress on the left side (notification 1) and a quick-add row (notification 2). */
    private static Map<String, Object> update(String daHash, String quickAddHash) {
        Map<String, Object> baby = map("uid", "b1", "name", "Anna", "photoBase64", "", "uiColorCode", "#FF9800");
        // The timer started one minute before the test runs; notificationHash is the value the
        // first test varies to tell a kept notification from a reposted one.
        Map<String, Object> da = map("baby", baby, "daType", daType("t1", true), "dayDaCount", 2,
                "notificationId", 1, "notificationHash", daHash, "formattedDateTime", "10:00", "position", 0,
                "lastBreastfeedingFromStart", false, "leftSideString", "L", "rightSideString", "R",
                "da", map("uid", "d1", "timerStartMillis", System.currentTimeMillis() - 60000, "endMillis", 0L, "side", "left"));
        Map<String, Object> quickAdd = map("baby", baby, "notificationId", 2, "notificationHash", quickAddHash,
                "quickAddNotificationItems", Arrays.asList(map("daType", daType("t2", false), "dayDaCount", 1)));
        return map("daNotificationsList", new ArrayList<>(Arrays.asList(da)),
                "quickAddNotificationsList", new ArrayList<>(Arrays.asList(quickAdd)));
    }

    private List<String> methodsSent() {
        List<String> methods = new ArrayList<>();
        for (MethodCall call : sent) {
            methods.add(call.method);
        }
        return methods;
    }

    @Test
    public void updateNotificationsPostsDaAndQuickAddAndSkipsUnchanged() {
        // Applying each contentView inflates its RemoteViews into a frame, so a layout or view
        // that doesn't resolve fails here.
        assertEquals("success", call("update_notifications", update("da-1", "qa-1")));
        Notification da = shadowOf(nm).getNotification(1);
        Notification quickAdd = shadowOf(nm).getNotification(2);
        da.contentView.apply(app, new FrameLayout(app));
        quickAdd.contentView.apply(app, new FrameLayout(app));

        // Same da hash, new quick-add hash: notification 1 must be the very object posted before,
        // notification 2 a new post.
        call("update_notifications", update("da-1", "qa-2"));
        assertSame(da, shadowOf(nm).getNotification(1));
        assertNotSame(quickAdd, shadowOf(nm).getNotification(2));
    }

    @Test
    public void showFcmNotificationPostsInviteWhoseButtonsSendAcceptAndDecline() {
        // Posts an invite as notification 7 whose first two actions carry the accept and decline
        // labels.
        assertEquals("success", call("show_fcm_notification", map("notificationType", "newInvite", "notificationId", 7,
                "babyUid", "b1", "contentTitle", "Invite", "contentText", "Care for Anna?",
                "acceptInviteString", "Accept", "declineInviteString", "Decline", "gotItString", "Got it")));
        Notification invite = shadowOf(nm).getNotification(7);
        assertEquals("Accept", invite.actions[0].title.toString());
        assertEquals("Decline", invite.actions[1].title.toString());

        for (Notification.Action action : invite.actions) {
            // Each action's PendingIntent holds an intent that is handed straight to the receiver,
            // as a tap would deliver it.
            new InvitesNotificationBrReceiver().onReceive(app, shadowOf(action.actionIntent).getSavedIntent());
        }
        assertEquals(Arrays.asList("notification_invite_accepted", "notification_invite_declined"), methodsSent());
        // The accept call carries the baby uid and the notification id under snake-case keys.
        assertEquals(map("baby_uid", "b1", "notification_id", 7), sent.get(0).arguments);
        assertNull(shadowOf(nm).getNotification(7));
    }

    @Test
    public void cancelNotificationCancels() {
        call("update_notifications", update("da-1", "qa-1"));
        // Only id 1 is cancelled; the quick-add row under id 2 stays.
        assertEquals("success", call("cancel_notification", map("notificationId", 1)));
        assertNull(shadowOf(nm).getNotification(1));
        assertNotNull(shadowOf(nm).getNotification(2));
    }

    @Test
    public void daButtonsSendStartStopAndOtherSide() {
        // All three actions go out with the same extras; each maps to its own method, in this
        // order.
        for (String action : Arrays.asList(BaseDaRemoteView.ACTION_START_DA, BaseDaRemoteView.ACTION_STOP_DA,
                DaWithSidesRemoteView.ACTION_START_OTHER_SIDE)) {
            new NotificationActionsBrReceiver().onReceive(app, new Intent(action).putExtra("baby_uid", "b1")
                    .putExtra("da_type_uid", "t1").putExtra("da_uid", "d1").putExtra("da_side", "right"));
        }
        assertEquals(Arrays.asList("notification_start_da", "notification_stop_da", "notification_start_other_da_side"), methodsSent());
        // The other-side call passes all four extras on, side included.
        assertEquals(map("baby_uid", "b1", "da_type_uid", "t1", "da_uid", "d1", "da_side", "right"), sent.get(2).arguments);
    }

    @Test
    public void midnightAndResumeWindowAlarmsSendRefresh() {
        // A da that ended five minutes ago, with no side.
        NotificationDa ended = NotificationDa.from(map("uid", "d1", "timerStartMillis", 0L,
                "endMillis", System.currentTimeMillis() - 5 * 60000, "side", null));
        ResumeAllowedBrReceiver.scheduleAlarm(app, "b1", ended, "t1");
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // One schedule call sets two alarms, which the loop below tells apart by target class:
        // MidNightBrReceiver or ResumeAllowedBrReceiver.
        assertEquals(2, alarms.getScheduledAlarms().size());

        // Iterates over a copy, so a receiver that changes the scheduled alarms doesn't disturb
        // the loop.
        for (ShadowAlarmManager.ScheduledAlarm alarm : new ArrayList<>(alarms.getScheduledAlarms())) {
            Intent fired = shadowOf(alarm.operation).getSavedIntent();
            if (fired.getComponent().getClassName().equals(MidNightBrReceiver.class.getName())) {
                new MidNightBrReceiver().onReceive(app, fired);
            } else {
                new ResumeAllowedBrReceiver().onReceive(app, fired);
            }
        }
        assertEquals(Arrays.asList("refresh_notifications", "refresh_notifications"), methodsSent());
        // A refresh carries no arguments.
        assertNull(sent.get(0).arguments);
    }

    @Test
    public void callAfterDetachRegistersThePluginAgainThroughTheHostsCallback() {
        // Detaching through a new instance still clears the handler, so the test relies on the
        // channel state being shared by the plug-in's instances.
        new BabyDaybookNotificationsPlugin().onDetachedFromEngine(binding);
        assertNull(handlers.get("baby_daybook_notifications"));
        // The callback registers the plug-in again through a registrar of whatever registry it is
        // given.
        BabyDaybookNotificationsPlugin.setPluginRegistrantCallback(registry -> BabyDaybookNotificationsPlugin.registerWith(
                registry.registrarFor(BabyDaybookNotificationsPlugin.class.getName())));
        try {
            // With no channel, this broadcast makes the plug-in run the callback on the last
            // engine, which attaches a new handler before refresh_notifications is sent.
            new MidNightBrReceiver().onReceive(app, new Intent("BABY_DAYBOOK.ACTION_REFRESH_NOTIFICATIONS"));
            assertEquals(Arrays.asList("refresh_notifications"), methodsSent());
            // The handler set by that registration answers calls again.
            assertEquals("success", call("cancel_notification", map("notificationId", 1)));
        } finally {
            // Reset in finally so a failed assert doesn't leave the callback set for later tests.
            BabyDaybookNotificationsPlugin.setPluginRegistrantCallback(null);
        }
    }

    @Test
    public void unknownMethodAnswersNotImplemented() {
        // A method name the plug-in doesn't handle, with null arguments, answers notImplemented.
        assertEquals("notImplemented", call("snooze_notification", null));
    }
}
