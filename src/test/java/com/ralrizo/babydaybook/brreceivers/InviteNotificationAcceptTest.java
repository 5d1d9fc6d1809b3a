package com.ralrizo.babydaybook.brreceivers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.google.firebase.messaging.RemoteMessage;
import com.ralrizo.babydaybook.MyApp;
import com.ralrizo.babydaybook.R;
import com.ralrizo.babydaybook.data.firebase.CloudTestUtil;
import com.ralrizo.babydaybook.data.firebase.FirebaseAuthMgr;
import com.ralrizo.babydaybook.data.firebase.MyFirebaseMessagingService;
import com.ralrizo.babydaybook.home.AppMainActivity;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** The invite notification's Accept button accepts the invite and takes the notification away. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = CloudTestUtil.PlayServices.class)
public class InviteNotificationAcceptTest {

    @Test
    public void acceptFromInviteNotification() throws Exception {
        // try-with-resources closes the controller, so the activity is torn down even when an
        // assertion fails.
        try (ActivityController<AppMainActivity> controller = CloudTestUtil.startHome()) {
            CloudTestUtil.inviteFromOtherDevice("zoe_uid", "Zoe", "bob@example.com");
            CloudTestUtil.signInWithGoogle(controller.get(), "bob", "bob@example.com");
            Map<String, String> data = new HashMap<>();
            data.put("type", "newInvite");
            data.put("babyUid", "zoe_uid");
            data.put("babyName", "Zoe");
            data.put("userName", "Carol");
            // Skips delivery and calls onMessageReceived on a service that Robolectric has
            // created, as a push would.
            Robolectric.setupService(MyFirebaseMessagingService.class).onMessageReceived(new RemoteMessage("/topics/x", 0, data));

            NotificationManager manager = (NotificationManager) MyApp.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
            // The notification id is the hash of "invite" joined to the baby uid, so each baby's
            // invite gets its own notification.
            Notification notification = shadowOf(manager).getNotification(("invite" + "zoe_uid").hashCode());
            // Accept is expected to be the first action; its title is checked to confirm this.
            Notification.Action accept = notification.actions[0];
            assertEquals(MyApp.getInstance().getString(R.string.accept_invite), accept.title.toString());
            accept.actionIntent.send();
            // awaitSync waits for the cloud writes that the accept starts.
            CloudTestUtil.awaitSync();

            assertNotNull(CloudTestUtil.read("acceptedInvites/byUser/" + FirebaseAuthMgr.getInstance().getUserUid() + "/babyUid_zoe_uid"));
            assertNull(CloudTestUtil.read("pendingInvites"));
            // The same id now finds nothing, so accepting also cancelled the notification.
            assertNull(shadowOf(manager).getNotification(("invite" + "zoe_uid").hashCode()));
            // Zoe arrives in the local store later, so the check is polled with awaitTrue.
            assertTrue(CloudTestUtil.awaitTrue(() -> MyApp.getInstance().uiDataCtrl.getBabyFromSqlite("zoe_uid") != null));
        }
    }
}
