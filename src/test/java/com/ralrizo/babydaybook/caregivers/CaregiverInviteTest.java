/*
 * Signs Ann in, runs the pending jobs and opens the caregivers dialog for Emma. The invite helper
 * types an address and presses send, then flushes so that toasts and cloud writes are in place
 * before each check. A malformed address and Ann's own address are refused with toasts, a
 * mixed-case address is stored lowercased under both byBaby and byUser keys, and a repeat is
 * refused as already sent. The one listed invite is then removed through its confirm dialog, which
 * must leave pendingInvites empty and show the empty-list text.
 */
package com.ralrizo.babydaybook.caregivers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ralrizo.babydaybook.R;
import com.ralrizo.babydaybook.Static;
import com.ralrizo.babydaybook.data.DataTestUtil;
import com.ralrizo.babydaybook.data.firebase.CloudTestUtil;
import com.ralrizo.babydaybook.home.AppMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/**
 * The baby's creator invites a caregiver by email from the caregivers dialog (a bad or repeated
 * address is refused), the invite reaches the cloud and the invitee's pending invites, and the
 * creator takes it back.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = CloudTestUtil.PlayServices.class)
public class CaregiverInviteTest {

    @Test
    public void inviteByEmailAndRemoveInvite() throws Exception {
        try (ActivityController<AppMainActivity> controller = CloudTestUtil.startHome()) {
            AppMainActivity activity = controller.get();
            CloudTestUtil.signInWithGoogle(activity, "ann", "ann@example.com");
            // Runs the jobs queued by sign-in before the dialog is opened.
            CloudTestUtil.runJobs();
            Fragment caregivers = CloudTestUtil.openCaregivers(activity, "Emma");
            View view = caregivers.getView();

            invite(view, "not-an-email");
            assertEquals(activity.getString(R.string.invalid_email_address), ShadowToast.getTextOfLatestToast());
            // Mixed case on purpose: the checks below expect the address in lower case.
            invite(view, "Bob@Example.com");
            // The key is built from Static.md5 of the lowercased address, the form the stored
            // paths are expected to use.
            String md5 = "userEmailMD5_" + Static.md5("bob@example.com");
            assertEquals("bob@example.com", CloudTestUtil.read("pendingInvites/byBaby/babyUid_emma_uid/" + md5 + "/userEmail"));
            assertNotNull(CloudTestUtil.read("pendingInvites/byUser/" + md5 + "/babyUid_emma_uid/invitedMillis"));
            // The same address in lower case must be refused as a duplicate of the earlier
            // mixed-case invite.
            invite(view, "bob@example.com");
            assertEquals(activity.getString(R.string.invite_already_sent), ShadowToast.getTextOfLatestToast());
            invite(view, "ann@example.com");
            assertEquals(activity.getString(R.string.cannot_invite_yourself), ShadowToast.getTextOfLatestToast());

            // layout measures and lays out the list so that its child rows exist.
            RecyclerView list = CloudTestUtil.layout((RecyclerView) view.findViewById(R.id.caregivers_recycler));
            assertEquals(1, list.getAdapter().getItemCount());
            assertEquals("bob@example.com", ((TextView) list.getChildAt(0).findViewById(R.id.caregiver_info)).getText().toString());
            // The decline icon on a sent invite's row removes that invite once the removal is
            // confirmed.
            list.getChildAt(0).findViewById(R.id.decline).performClick();
            DataTestUtil.flush();
            CloudTestUtil.confirm(caregivers.getChildFragmentManager(), "DIALOG_CONFIRM_REMOVE_SENT_INVITE");
            // Null for the whole node: removing the only invite must clear both its byBaby and its
            // byUser entries.
            assertNull(CloudTestUtil.read("pendingInvites"));
            assertEquals(View.VISIBLE, view.findViewById(R.id.no_caregivers_found).getVisibility());
        }
    }

    private static void invite(View view, String email) {
        ((EditText) view.findViewById(R.id.caregiver_email)).setText(email);
        view.findViewById(R.id.send_invite).performClick();
        DataTestUtil.flush();
    }
}
