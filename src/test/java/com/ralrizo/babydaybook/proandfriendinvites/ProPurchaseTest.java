/*
 * Opens the Pro tab through PlayBillingTestUtil, where billing resolves but answers nothing. It
 * pauses and resumes so the tab picks up the manager. The buy button must be shown with an empty
 * tag, and the promotion text and status must be hidden. A buy click must start no purchase
 * activity and leave Pro off. The discount button must switch the pager to the invites tab.
 */
package com.ralrizo.babydaybook.proandfriendinvites;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.view.ViewPager;
import android.view.View;

import com.ralrizo.babydaybook.R;
import com.ralrizo.babydaybook.data.DataTestUtil;
import com.ralrizo.babydaybook.home.AppMainActivity;
import com.ralrizo.babydaybook.prefs.PrefsMgr;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * With Google Play's billing service present but answering nothing (no prices, no purchases), the
 * Pro tab offers the full-price purchase without a price; buying answers unpaid and Pro stays off;
 * the discount button turns to the invites tab.
 */
@RunWith(RobolectricTestRunner.class)
public class ProPurchaseTest {

    @Test
    public void purchaseAnswersUnpaid() throws Exception {
        try (ActivityController<AppMainActivity> controller = PlayBillingTestUtil.openFromSidemenu(R.id.upgrade_to_pro_button)) {
            AppMainActivity activity = controller.get();
            // The tab reads the billing manager on resume, so the dialog is checked only after
            // this.
            controller.pause().resume();
            DataTestUtil.flush();
            ProAndFriendInvitesDialog dialog = (ProAndFriendInvitesDialog) activity.getSupportFragmentManager()
                    .findFragmentByTag("ProAndFriendInvitesDialog");
            View root = dialog.getDialog().getWindow().getDecorView();
            View buyButton = root.findViewById(R.id.buy_button);
            assertEquals(View.VISIBLE, buyButton.getVisibility());
            // An empty tag means no discount is applied (FriendInvitesTest shows "25%" after
            // invites).
            assertEquals("", buyButton.getTag());
            assertEquals(View.GONE, root.findViewById(R.id.promotion_button_subtext).getVisibility());
            assertEquals(View.GONE, root.findViewById(R.id.pro_status).getVisibility());

            buyButton.performClick();
            DataTestUtil.flush();
            // No purchase activity was started, because billing gave nothing back to buy.
            assertNull(shadowOf(activity).getNextStartedActivityForResult());
            assertFalse(PrefsMgr.getInstance().isProOn());
            assertEquals(View.VISIBLE, activity.findViewById(R.id.upgrade_to_pro_button).getVisibility());

            root.findViewById(R.id.get_discount_button).performClick();
            // The discount button only switches pages; no wait is needed before checking.
            assertEquals(ProAndFriendInvitesDialog.INVITES_TAB, ((ViewPager) root.findViewById(R.id.pai_pager)).getCurrentItem());
        }
    }
}
