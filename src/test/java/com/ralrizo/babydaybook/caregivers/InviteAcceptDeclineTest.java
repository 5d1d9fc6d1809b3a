package com.ralrizo.babydaybook.caregivers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.ralrizo.babydaybook.MyApp;
import com.ralrizo.babydaybook.R;
import com.ralrizo.babydaybook.data.DataTestUtil;
import com.ralrizo.babydaybook.data.firebase.CloudTestUtil;
import com.ralrizo.babydaybook.data.firebase.FirebaseAuthMgr;
import com.ralrizo.babydaybook.home.AppMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/**
 * Signed in as the invited email, the user sees two pending invites in the side menu, accepts one
 * (its baby then comes down into the user's list) and declines the other.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = CloudTestUtil.PlayServices.class)
public class InviteAcceptDeclineTest {

    @Test
    public void inviteeAcceptsOneInviteAndDeclinesAnother() throws Exception {
        try (ActivityController<AppMainActivity> controller = CloudTestUtil.startHome()) {
            AppMainActivity activity = controller.get();
            CloudTestUtil.inviteFromOtherDevice("zoe_uid", "Zoe", "bob@example.com");
            CloudTestUtil.inviteFromOtherDevice("max_uid", "Max", "bob@example.com");
            CloudTestUtil.signInWithGoogle(activity, "bob", "bob@example.com");
            // Read after sign-in; this is the uid under which the acceptance must be stored.
            String bobUid = FirebaseAuthMgr.getInstance().getUserUid();

            View zoe = CloudTestUtil.sidemenuRow(activity, "Zoe");
            assertEquals(View.VISIBLE, zoe.findViewById(R.id.pending_invite_text).getVisibility());
            // baby_fab2 is the accept button on a pending row.
            zoe.findViewById(R.id.baby_fab2).performClick();
            CloudTestUtil.awaitSync();
            assertNotNull(CloudTestUtil.read("acceptedInvites/byBaby/babyUid_zoe_uid/" + bobUid + "/acceptedMillis"));
            assertNull(CloudTestUtil.read("pendingInvites/byBaby/babyUid_zoe_uid"));
            assertTrue(CloudTestUtil.awaitTrue(() -> MyApp.getInstance().uiDataCtrl.getBabyFromSqlite("zoe_uid") != null));
            // The row is looked up again on each poll so the check sees it as it is after the
            // accept.
            assertTrue(CloudTestUtil.awaitTrue(() -> CloudTestUtil.sidemenuRow(activity, "Zoe")
                    .findViewById(R.id.pending_invite_text).getVisibility() == View.GONE));
            assertEquals("Remove", label(CloudTestUtil.sidemenuRow(activity, "Zoe")));
            assertEquals("Decline", label(CloudTestUtil.sidemenuRow(activity, "Max")));

            // On a pending row baby_fab1 is Decline, as the label check above shows.
            CloudTestUtil.sidemenuRow(activity, "Max").findViewById(R.id.baby_fab1).performClick();
            DataTestUtil.flush();
            CloudTestUtil.confirm(CloudTestUtil.sidemenu(activity).getChildFragmentManager(), "DIALOG_CONFIRM_DECLINE_INVITE");
            // Null for the whole node, because Zoe's entry already went when the invite was
            // accepted.
            assertNull(CloudTestUtil.read("pendingInvites"));
            assertNull(CloudTestUtil.read("acceptedInvites/byBaby/babyUid_max_uid"));
            assertTrue(CloudTestUtil.awaitTrue(() -> CloudTestUtil.sidemenuRow(activity, "Max") == null));
            // Read straight after the menu row has gone, so Max is expected never to have reached
            // the store.
            assertNull(MyApp.getInstance().uiDataCtrl.getBabyFromSqlite("max_uid"));
        }
    }

    private static String label(View row) {
        return ((TextView) row.findViewById(R.id.baby_fab1_label)).getText().toString();
    }
}
