/*
 * Checks that a growth record written straight into the cloud database under another user's uid
 * reaches the app. The test user signs in and pending jobs run, then the record is written. The
 * app must copy it into SQLite with its author kept, and the home side menu must redraw with the
 * new weight. Both results arrive asynchronously, so each is polled with CloudTestUtil.awaitTrue
 * rather than read once.
 */
package com.ralrizo.babydaybook.data.firebase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.google.firebase.database.ServerValue;
import com.ralrizo.babydaybook.MyApp;
import com.ralrizo.babydaybook.R;
import com.ralrizo.babydaybook.home.AppMainActivity;

import java.util.HashMap;
import java.util.Map;

import org.joda.time.DateTime;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** A growth record another caregiver writes to the cloud database reaches SQLite and the side menu. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = CloudTestUtil.PlayServices.class)
public class RemoteChangeTest {

    @Test
    public void otherUsersChangeArrivesInSqliteAndOnScreen() throws Exception {
        try (ActivityController<AppMainActivity> controller = CloudTestUtil.startHome()) {
            final AppMainActivity activity = controller.get();
            CloudTestUtil.signInWithGoogle(activity, "ann", "ann@example.com");
            // Runs the jobs queued by sign-in first, so the remote write below comes after them.
            CloudTestUtil.runJobs();

            Map<String, Object> growth = new HashMap<>();
            growth.put("uid", "grBob");
            growth.put("babyUid", "emma_uid");
            growth.put("userUid", "bob_uid");
            growth.put("dateMillis", DateTime.now().minusHours(1).getMillis());
            growth.put("weight", 5.5);
            growth.put("notes", "");
            // ServerValue.TIMESTAMP is a placeholder that the database replaces with its own
            // server time when the value is written.
            growth.put("svt", ServerValue.TIMESTAMP);
            CloudTestUtil.root().child("growth/babyUid_emma_uid/grBob").setValue(growth);

            assertTrue(CloudTestUtil.awaitTrue(() -> MyApp.getInstance().uiDataCtrl.getGrowthFromSqlite("grBob") != null));
            // The author uid must survive the copy, so the record still belongs to bob_uid and not
            // to the signed-in user.
            assertEquals("bob_uid", MyApp.getInstance().uiDataCtrl.getGrowthFromSqlite("grBob").getUserUid());
            assertTrue(CloudTestUtil.awaitTrue(() -> weightShown(activity).contains("5.5")));
        }
    }

    /** The weight on the side menu's row of the baby. */
    private static String weightShown(AppMainActivity activity) {
        RecyclerView sidemenu = CloudTestUtil.layout((RecyclerView) activity.findViewById(R.id.recycler_sidemenu));
        TextView weight = sidemenu.findViewById(R.id.baby_weight);
        // Returns an empty string while no baby row is bound yet, so the poll in the test keeps
        // waiting instead of failing on null.
        return weight == null ? "" : weight.getText().toString();
    }
}
