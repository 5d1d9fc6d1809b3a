/*
 * Signs in once, then signs out. While signed out, it stores a daily action locally and writes a
 * different one straight into the cloud, as another device would. SQLite must not see the cloud
 * record while the user is signed out. Signing in again must bring the cloud record into SQLite
 * and send the local one up.
 */
package com.ralrizo.babydaybook.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.ralrizo.babydaybook.MyApp;
import com.ralrizo.babydaybook.data.firebase.CloudTestUtil;
import com.ralrizo.babydaybook.data.models.DailyAction;
import com.ralrizo.babydaybook.home.AppMainActivity;

import java.util.HashMap;
import java.util.Map;

import org.joda.time.DateTime;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/**
 * Edits made while signed out and cloud changes made meanwhile on another device meet when the
 * user signs in again: the sync brings the cloud's records into SQLite and sends the local ones.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = CloudTestUtil.PlayServices.class)
public class SyncMissingTest {

    @Test
    public void syncReconcilesSqliteWithCloud() throws Exception {
        try (ActivityController<AppMainActivity> controller = CloudTestUtil.startHome()) {
            AppMainActivity activity = controller.get();
            CloudTestUtil.signInWithGoogle(activity, "ann", "ann@example.com");
            // Lets the first sign-in's jobs finish before signing out, so they cannot send the
            // later local edit.
            CloudTestUtil.runJobs();
            CloudTestUtil.signOut(activity);

            UiDataCtrl ctrl = MyApp.getInstance().uiDataCtrl;
            DailyAction local = new DailyAction("da1", "emma_uid");
            local.setType("food");
            local.setStartMillis(DateTime.now().minusHours(1).getMillis());
            local.setEndMillis(local.getStartMillis());
            // Saved while signed out, so nothing is sent yet.
            ctrl.updateOrCreateDailyAction(local);
            Map<String, Object> remote = new HashMap<>();
            remote.put("uid", "da2");
            remote.put("babyUid", "emma_uid");
            remote.put("type", "sleep");
            remote.put("startMillis", DateTime.now().minusHours(2).getMillis());
            remote.put("endMillis", DateTime.now().minusHours(1).getMillis());
            remote.put("svt", 5L);
            // Written straight into the cloud tree, bypassing this device's controller.
            CloudTestUtil.root().child("dailyActions/babyUid_emma_uid/da2").setValue(remote);
            DataTestUtil.flush();
            // While signed out, the cloud change must not reach SQLite.
            assertNull(ctrl.getDailyActionFromSqlite("da2"));

            // signInWithGoogle waits for the sync started by the sign-in. runJobs then lets the
            // scheduled jobs finish.
            CloudTestUtil.signInWithGoogle(activity, "ann", "ann@example.com");
            CloudTestUtil.runJobs();
            assertEquals("sleep", ctrl.getDailyActionFromSqlite("da2").getType());
            assertNotNull(CloudTestUtil.read("dailyActions/babyUid_emma_uid/da1"));
        }
    }
}
