/*
 * Opens the invites tab from the side menu with the billing service present, using
 * PlayBillingTestUtil. Clicking the invite button starts an activity for result, whose wrapped
 * share intent carries the message text. Three invitation ids are then returned as a successful
 * result. The dialog must store the count of 3 and show it on the button label. The Pro tab must
 * show a "(-25%)" promotion, and the buy button's tag must turn to "25%".
 */
package com.ralrizo.babydaybook.proandfriendinvites;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.appinvite.AppInviteInvitation;
import com.ralrizo.babydaybook.R;
import com.ralrizo.babydaybook.data.DataTestUtil;
import com.ralrizo.babydaybook.home.AppMainActivity;
import com.ralrizo.babydaybook.prefs.PrefsMgr;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/**
 * The side menu's invite entry opens the invites tab; an invitation sent to three friends counts
 * them and gives the inviter's 25% discount on the Pro tab (Google Play's billing service present,
 * answering nothing).
 */
@RunWith(RobolectricTestRunner.class)
public class FriendInvitesTest {

    @Test
    public void threeInvitedFriendsGiveInviterDiscount() throws Exception {
        try (ActivityController<AppMainActivity> controller = PlayBillingTestUtil.openFromSidemenu(R.id.invite_friends_button)) {
            AppMainActivity activity = controller.get();
            ProAndFriendInvitesDialog dialog = (ProAndFriendInvitesDialog) activity.getSupportFragmentManager()
                    .findFragmentByTag("ProAndFriendInvitesDialog");
            View root = dialog.getDialog().getWindow().getDecorView();
            assertEquals(ProAndFriendInvitesDialog.INVITES_TAB, ((ViewPager) root.findViewById(R.id.pai_pager)).getCurrentItem());
            TextView promotion = root.findViewById(R.id.promotion_button_subtext);
            // No promotion is shown before any friend is invited.
            assertEquals(View.GONE, promotion.getVisibility());

            ViewGroup inviteButton = root.findViewById(R.id.invite_friend_button);
            inviteButton.performClick();
            ShadowActivity.IntentForResult sent = shadowOf(activity).getNextStartedActivityForResult();
            // The started intent wraps the share intent in EXTRA_INTENT, and the message text is
            // in the share intent.
            Intent share = sent.intent.getParcelableExtra(Intent.EXTRA_INTENT);
            assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("15%"));
            // Feeds the activity a successful invitation result naming three ids, as the invite
            // screen would.
            shadowOf(activity).receiveResult(sent.intent, Activity.RESULT_OK, new Intent()
                    .putExtra(AppInviteInvitation.EXTRA_INVITATION_IDS, new String[]{"ann", "bob", "cid"}));
            // The result is handled on data threads, so the count is checked only after flush.
            DataTestUtil.flush();

            assertEquals(3, PrefsMgr.getInstance().getPrefNumberOfInvitedFriends());
            assertEquals("Invite friends (3)", ((TextView) inviteButton.getChildAt(0)).getText().toString());
            assertEquals(View.VISIBLE, promotion.getVisibility());
            assertEquals("(-25%)", promotion.getText().toString());
            // The buy button's tag carries the discount; an empty tag means full price (see
            // ProPurchaseTest).
            assertEquals("25%", root.findViewById(R.id.buy_button).getTag());
        }
    }
}
