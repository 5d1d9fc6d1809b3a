/*
 * Opens the Pro dialog from the side menu on a device where no billing service resolves. It checks
 * that the pager has two pages with the Pro tab selected. It then polls until the billing manager
 * exists and pauses and resumes the activity so the tab refreshes. The Pro status line must show
 * the "device does not support in-app" text, the buy button must be hidden, Pro must stay off and
 * the upgrade entry must still be visible.
 */
package com.ralrizo.babydaybook.proandfriendinvites;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.ralrizo.babydaybook.R;
import com.ralrizo.babydaybook.data.DataTestUtil;
import com.ralrizo.babydaybook.home.AppMainActivity;
import com.ralrizo.babydaybook.prefs.PrefsMgr;
import com.ralrizo.babydaybook.proandfriendinvites.pro.PurchasesMgr;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The side menu's upgrade entry opens the Pro tab. Google Play's billing service is not on this
 * device, so once the billing manager has looked, the tab says so and Pro stays off.
 */
@RunWith(RobolectricTestRunner.class)
public class ProFromSidemenuTest {

    @Test
    public void sidemenuUpgradeOpensProTabUnpaid() throws Exception {
        DataTestUtil.saveBaby("Emma", "girl");

        try (ActivityController<AppMainActivity> controller = DataTestUtil.startHome()) {
            AppMainActivity activity = controller.get();
            View upgradeButton = activity.findViewById(R.id.upgrade_to_pro_button);
            upgradeButton.performClick();
            DataTestUtil.flush();
            ProAndFriendInvitesDialog dialog = (ProAndFriendInvitesDialog) activity.getSupportFragmentManager()
                    .findFragmentByTag("ProAndFriendInvitesDialog");
            View root = dialog.getDialog().getWindow().getDecorView();
            ViewPager pager = root.findViewById(R.id.pai_pager);
            // Two pages are the Pro tab and the invites tab.
            assertEquals(2, pager.getAdapter().getCount());
            assertEquals(ProAndFriendInvitesDialog.PRO_TAB, pager.getCurrentItem());

            // The billing manager is made in the background; the tab shows its answer on resume.
            for (int i = 0; i < 250 && PurchasesMgr.getInstance().getGoogleIapManager() == null; i++) {
                Thread.sleep(20);
            }
            // The tab reads the manager's answer on resume, so a pause and resume is needed for
            // the status to appear.
            controller.pause().resume();
            DataTestUtil.flush();
            TextView proStatus = root.findViewById(R.id.pro_status);
            assertEquals(View.VISIBLE, proStatus.getVisibility());
            assertEquals(activity.getString(R.string.your_device_does_not_support_inapp), proStatus.getText().toString());
            // With no in-app support, there is nothing to buy, so the button is hidden.
            assertEquals(View.GONE, root.findViewById(R.id.buy_button).getVisibility());
            assertFalse(PrefsMgr.getInstance().isProOn());
            assertEquals(View.VISIBLE, upgradeButton.getVisibility());
        }
    }
}
