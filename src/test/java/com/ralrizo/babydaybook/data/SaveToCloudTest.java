/*
 * Signs in, then writes a baby, a group, a daily action and a growth record through UiDataCtrl. It
 * then reads each back from its cloud path. After signing out, it writes another daily action and
 * another baby and checks that neither path gets a value. awaitBatch covers the delay before daily
 * actions are sent.
 */
package com.ralrizo.babydaybook.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.ralrizo.babydaybook.MyApp;
import com.ralrizo.babydaybook.data.firebase.CloudTestUtil;
import com.ralrizo.babydaybook.data.models.Baby;
import com.ralrizo.babydaybook.data.models.DailyAction;
import com.ralrizo.babydaybook.data.models.Group;
import com.ralrizo.babydaybook.data.models.Growth;
import com.ralrizo.babydaybook.home.AppMainActivity;

import java.util.Map;

import org.joda.time.DateTime;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** Signed in, saved records reach the cloud database; signed out, nothing more is written there. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = CloudTestUtil.PlayServices.class)
public class SaveToCloudTest {

    @Test
    public void savedRecordsReachCloudOnlyWhileSignedIn() throws Exception {
        try (ActivityController<AppMainActivity> controller = CloudTestUtil.startHome()) {
            CloudTestUtil.signInWithGoogle(controller.get(), "ann", "ann@example.com");
            UiDataCtrl ctrl = MyApp.getInstance().uiDataCtrl;
            // saveBaby derives the uid "mia_uid", which every path below uses.
            Baby baby = DataTestUtil.saveBaby("Mia", "girl");
            Group group = new Group("grp1", "Rice");
            group.setBabyUid(baby.getUid());
            group.setDaType("food");
            ctrl.updateOrCreateGroup(group);
            ctrl.updateOrCreateDailyAction(dailyAction("da1", baby.getUid()));
            Growth growth = new Growth();
            growth.setUid("gr1");
            growth.setBabyUid(baby.getUid());
            growth.setDateMillis(DateTime.now().getMillis());
            growth.setWeight(4.2);
            growth.setNotes("");
            ctrl.updateOrCreateGrowth(growth);
            awaitBatch();

            // Baby info lives under babies/<uid>/info. The group, daily action and growth records
            // live under their type's node, keyed by "babyUid_" plus the baby uid and then the
            // record uid.
            assertEquals("Mia", ((Map<?, ?>) CloudTestUtil.read("babies/mia_uid/info")).get("name"));
            assertEquals("Rice", ((Map<?, ?>) CloudTestUtil.read("groups/babyUid_mia_uid/grp1")).get("title"));
            assertEquals("food", ((Map<?, ?>) CloudTestUtil.read("dailyActions/babyUid_mia_uid/da1")).get("type"));
            assertEquals(4.2, ((Map<?, ?>) CloudTestUtil.read("growth/babyUid_mia_uid/gr1")).get("weight"));

            CloudTestUtil.signOut(controller.get());
            ctrl.updateOrCreateDailyAction(dailyAction("da2", baby.getUid()));
            DataTestUtil.saveBaby("Leo", "boy");
            awaitBatch();
            // CloudTestUtil.read gives null when the path holds nothing.
            assertNull(CloudTestUtil.read("dailyActions/babyUid_mia_uid/da2"));
            assertNull(CloudTestUtil.read("babies/leo_uid"));
        }
    }

    /**
     * A zero-length action that starts and ends now.
     */
    private static DailyAction dailyAction(String uid, String babyUid) {
        DailyAction da = new DailyAction(uid, babyUid);
        da.setType("food");
        da.setStartMillis(DateTime.now().getMillis());
        da.setEndMillis(DateTime.now().getMillis());
        return da;
    }

    /** Daily actions are sent in batches 150 ms after the last one. */
    private static void awaitBatch() throws InterruptedException {
        // The first flush queues the writes and starts the batch delay. The 300 ms sleep is twice
        // that delay. The second flush runs the send and the main-looper work that follows it.
        DataTestUtil.flush();
        Thread.sleep(300);
        DataTestUtil.flush();
    }
}
