/*
 * Feeds push messages straight to MyFirebaseMessagingService and checks their effects. Two data
 * pushes, one sent while the activity is visible and one for a baby that is not the user's, leave
 * JobScheduler empty. A push for the user's baby sent while the activity is stopped schedules
 * SyncService. The test then runs SyncService itself and waits for the cloud record in SQLite.
 * Finally, an invite message posts a notification with two actions, and the cancel message removes
 * it.
 */
package com.ralrizo.babydaybook.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.google.firebase.database.ServerValue;
import com.google.firebase.messaging.RemoteMessage;
import com.ralrizo.babydaybook.MyApp;
import com.ralrizo.babydaybook.data.firebase.CloudTestUtil;
import com.ralrizo.babydaybook.data.firebase.MyFirebaseMessagingService;
import com.ralrizo.babydaybook.home.AppMainActivity;

import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.joda.time.DateTime;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/**
 * Push messages: a data change of the user's baby, while the app is hidden, has SyncService sync
 * the cloud into SQLite; one while the app is visible, or for another's baby, starts nothing; an
 * invite message posts its notification, and a cancelled invite takes it away.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = CloudTestUtil.PlayServices.class)
public class PushMessageTest {

    @Test
    public void pushMessagesDoTheirWork() throws Exception {
        // The try-with-resources closes the activity controller when the test ends.
        try (ActivityController<AppMainActivity> controller = CloudTestUtil.startHome()) {
            CloudTestUtil.signInWithGoogle(controller.get(), "ann", "ann@example.com");
            // Lets the jobs started by the sign-in finish before any push arrives.
            CloudTestUtil.runJobs();
            MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);
            JobScheduler scheduler = (JobScheduler) MyApp.getInstance().getSystemService(Context.JOB_SCHEDULER_SERVICE);

            // Sent while the activity is still resumed.
            service.onMessageReceived(push("dailyAction", "emma_uid"));
            controller.pause().stop();
            // This baby was never stored on this device.
            service.onMessageReceived(push("dailyAction", "zoe_uid"));
            assertTrue(scheduler.getAllPendingJobs().isEmpty());

            // Hidden, the app lets its connection go after 15 s; the change comes meanwhile.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(16));
            DataTestUtil.flush();
            Map<String, Object> da = new HashMap<>();
            da.put("uid", "daBob");
            da.put("babyUid", "emma_uid");
            da.put("type", "sleep");
            da.put("startMillis", DateTime.now().minusHours(1).getMillis());
            da.put("endMillis", DateTime.now().minusMinutes(30).getMillis());
            da.put("svt", ServerValue.TIMESTAMP);
            // ServerValue.TIMESTAMP has the database fill in svt itself.
            CloudTestUtil.root().child("dailyActions/babyUid_emma_uid/daBob").setValue(da);
            service.onMessageReceived(push("dailyAction", "emma_uid"));
            List<JobInfo> jobs = scheduler.getAllPendingJobs();
            // Only the first pending job is checked, and it must target SyncService.
            assertEquals(SyncService.class.getName(), jobs.get(0).getService().getClassName());

            final SyncService sync = Robolectric.setupService(SyncService.class);
            // The sync runs on its own thread, keeping this thread free to run the main looper,
            // where the cloud answers arrive, while the sync waits for them.
            new Thread(() -> sync.onHandleWork(new Intent())).start();
            // awaitTrue polls for up to about 5 s, flushing each round.
            assertTrue(CloudTestUtil.awaitTrue(() -> MyApp.getInstance().uiDataCtrl.getDailyActionFromSqlite("daBob") != null));
            CloudTestUtil.awaitSync();

            Map<String, String> invite = new HashMap<>();
            invite.put("type", "newInvite");
            invite.put("babyUid", "zoe_uid");
            invite.put("babyName", "Zoe");
            invite.put("userName", "Bob");
            service.onMessageReceived(new RemoteMessage("/topics/x", 0, invite));
            NotificationManager manager = (NotificationManager) MyApp.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
            // The notification id is the hash of "invite" plus the baby uid. The test rebuilds the
            // id the same way to look it up.
            assertNotNull(shadowOf(manager).getNotification(("invite" + "zoe_uid").hashCode()));
            assertEquals(2, shadowOf(manager).getNotification(("invite" + "zoe_uid").hashCode()).actions.length);
            // The same data with only the type changed, so it cancels the invite just posted.
            invite.put("type", "babyCreatorCancelledInvite");
            service.onMessageReceived(new RemoteMessage("/topics/x", 0, invite));
            assertEquals(null, shadowOf(manager).getNotification(("invite" + "zoe_uid").hashCode()));
            // Brings the activity back to resumed before the controller is closed.
            controller.start().resume();
        }
    }

    /**
     * The topic is "/topics/baby_" plus the uid. The data holds only the type and the baby uid.
     */
    private static RemoteMessage push(String type, String babyUid) {
        Map<String, String> data = new HashMap<>();
        data.put("type", type);
        data.put("babyUid", babyUid);
        return new RemoteMessage("/topics/baby_" + babyUid, 0, data);
    }
}
