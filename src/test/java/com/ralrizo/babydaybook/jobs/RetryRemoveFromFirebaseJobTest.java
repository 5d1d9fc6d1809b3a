/*
 * Checks that deleting a daily action while the app has dropped its cloud connection still reaches
 * the cloud through the retry job. The test signs in and saves one action. The job run pushes it,
 * and its svt field reads 1. The activity is then hidden until the connection closes, and the
 * action is deleted locally, which leaves svt at 1. A second job run must bring svt to 0. cloudSvt
 * reads the svt field directly from the cloud node after each step.
 */
package com.ralrizo.babydaybook.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.ralrizo.babydaybook.MyApp;
import com.ralrizo.babydaybook.data.DataTestUtil;
import com.ralrizo.babydaybook.data.firebase.CloudTestUtil;
import com.ralrizo.babydaybook.data.models.DailyAction;
import com.ralrizo.babydaybook.home.AppMainActivity;

import java.time.Duration;
import java.util.Map;

import org.joda.time.DateTime;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/**
 * A daily action deleted while the app is hidden and its cloud connection closed is marked removed
 * in the cloud by the retry job, which the dispatcher runs once its window opens.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = CloudTestUtil.PlayServices.class)
public class RetryRemoveFromFirebaseJobTest {

    @Test
    public void failedRemoteDeleteIsRetriedByJob() throws Exception {
        // Closing the controller at the end of the try block tears down the home activity even
        // when an assertion fails.
        try (ActivityController<AppMainActivity> controller = CloudTestUtil.startHome()) {
            CloudTestUtil.signInWithGoogle(controller.get(), "ann", "ann@example.com");
            DailyAction da = new DailyAction("da1", "emma_uid");
            da.setType("food");
            da.setStartMillis(DateTime.now().minusHours(1).getMillis());
            // An end equal to the start makes this a zero-length action.
            da.setEndMillis(da.getStartMillis());
            MyApp.getInstance().uiDataCtrl.updateOrCreateDailyAction(da);
            // The first job run is what pushes the new action; the cloud node exists only after
            // this.
            CloudTestUtil.runJobs();
            assertEquals(1L, cloudSvt());

            // Hidden, the app lets its connection go after 15 s.
            controller.pause().stop();
            // Sixteen seconds of main-looper time is one second past the 15 s release delay.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(16));
            DataTestUtil.flush();
            assertTrue(CloudTestUtil.awaitTrue(() -> !MyApp.getInstance().nonUiDataCtrl.isConnectionToFirebaseEstablished()));
            MyApp.getInstance().uiDataCtrl.deleteDailyAction("da1");
            DataTestUtil.flush();
            // With the connection gone, the local delete has not reached the cloud yet, so svt is
            // still 1.
            assertEquals(1L, cloudSvt());

            CloudTestUtil.runJobs();
            assertTrue(CloudTestUtil.awaitTrue(() -> cloudSvt() == 0L));
            // Brings the activity back to resumed before the controller is closed.
            controller.start().resume();
        }
    }

    /**
     * Casts the node to a map and its svt entry to Long; the node must exist, or the get call is
     * made on null.
     */
    private static long cloudSvt() {
        return (Long) ((Map<?, ?>) CloudTestUtil.read("dailyActions/babyUid_emma_uid/da1")).get("svt");
    }
}
