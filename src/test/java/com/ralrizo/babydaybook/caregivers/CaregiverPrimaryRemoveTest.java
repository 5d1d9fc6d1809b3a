/*
 * Ann signs in and runs the pending jobs, then two caregivers, Bob and Dave, are written into the
 * cloud as if each had accepted an invite for Emma on another device. With the caregivers dialog
 * open, Dave at row 1 is removed, which must clear his accepted-invite entries on both sides. Bob,
 * now the only row, is made primary. The baby's info userUid and its createdBabies entry must move
 * to Bob, Ann's createdBabies node must go and Bob's accepted-invite entry must be dropped.
 */
package com.ralrizo.babydaybook.caregivers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;

import com.google.firebase.database.ServerValue;
import com.ralrizo.babydaybook.R;
import com.ralrizo.babydaybook.data.DataTestUtil;
import com.ralrizo.babydaybook.data.firebase.CloudTestUtil;
import com.ralrizo.babydaybook.data.firebase.FirebaseAuthMgr;
import com.ralrizo.babydaybook.home.AppMainActivity;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** The creator removes one caregiver and makes another the baby's primary caregiver. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = CloudTestUtil.PlayServices.class)
public class CaregiverPrimaryRemoveTest {

    @Test
    public void removeCaregiverAndSetAnotherAsPrimary() throws Exception {
        try (ActivityController<AppMainActivity> controller = CloudTestUtil.startHome()) {
            AppMainActivity activity = controller.get();
            CloudTestUtil.signInWithGoogle(activity, "ann", "ann@example.com");
            CloudTestUtil.runJobs();
            // Read before any change, to check later that Ann's createdBabies node is gone.
            String annUid = FirebaseAuthMgr.getInstance().getUserUid();
            acceptedFromOtherDevice("bob_uid", "Bob");
            acceptedFromOtherDevice("dave_uid", "Dave");

            final Fragment caregivers = CloudTestUtil.openCaregivers(activity, "Emma");
            // The rows appear only once the cloud change reaches the app, so the count is polled.
            assertTrue(CloudTestUtil.awaitTrue(() -> list(caregivers).getAdapter().getItemCount() == 2));
            // Row 1 is taken to be Dave, since the assertions that follow check his entries.
            list(caregivers).getChildAt(1).findViewById(R.id.remove_caregiver).performClick();
            DataTestUtil.flush();
            CloudTestUtil.confirm(caregivers.getChildFragmentManager(), "DIALOG_CONFIRM_REMOVE_CAREGIVER");
            // Both index sides must go: Dave under Emma's byBaby node and Dave's whole byUser
            // node.
            assertNull(CloudTestUtil.read("acceptedInvites/byBaby/babyUid_emma_uid/dave_uid"));
            assertNull(CloudTestUtil.read("acceptedInvites/byUser/dave_uid"));
            // One row is left, Bob, so row 0 below is Bob.
            assertEquals(1, list(caregivers).getAdapter().getItemCount());

            list(caregivers).getChildAt(0).findViewById(R.id.set_as_primary_caregiver).performClick();
            DataTestUtil.flush();
            CloudTestUtil.confirm(caregivers.getChildFragmentManager(), "DIALOG_SET_AS_PRIMARY_CAREGIVER");
            assertEquals("bob_uid", CloudTestUtil.read("babies/emma_uid/info/userUid"));
            assertNotNull(CloudTestUtil.read("createdBabies/bob_uid/babyUid_emma_uid"));
            assertNull(CloudTestUtil.read("createdBabies/" + annUid));
            assertNull(CloudTestUtil.read("acceptedInvites/byUser/bob_uid"));
        }
    }

    /**
     * Lays the list out again on every call, because removals change its rows.
     */
    private static RecyclerView list(Fragment caregivers) {
        return CloudTestUtil.layout((RecyclerView) caregivers.getView().findViewById(R.id.caregivers_recycler));
    }

    /**
     * The user, on another device, accepted the invite to care for Emma; the server marks the
     * baby's caregivers as changed.
     */
    private static void acceptedFromOtherDevice(String uid, String name) {
        Map<String, Object> info = new HashMap<>();
        info.put("uid", uid);
        info.put("displayName", name);
        info.put("email", name.toLowerCase() + "@example.com");
        // A fixed 5 for svt and acceptedMillis; the test never reads either value back.
        info.put("svt", 5L);
        Map<String, Object> update = new HashMap<>();
        update.put("users/" + uid + "/info", info);
        update.put("acceptedInvites/byBaby/babyUid_emma_uid/" + uid + "/acceptedMillis", 5L);
        update.put("acceptedInvites/byUser/" + uid + "/babyUid_emma_uid/acceptedMillis", 5L);
        // ServerValue.TIMESTAMP is replaced by the database's time on write, so this svt value
        // differs on each call.
        update.put("lastUpdatedRelations/acceptedInvites/byBaby/babyUid_emma_uid/info/svt", ServerValue.TIMESTAMP);
        // A single updateChildren call writes all the paths together, so listeners never see a
        // user without the matching invite entries.
        CloudTestUtil.root().updateChildren(update);
        DataTestUtil.flush();
    }
}
