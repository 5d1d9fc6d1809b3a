/*
 * Runs the Pro purchase through the Amazon store path. It does so by making
 * AppConfig.isAmazonBuild return true for the whole test class. The home screen opens the Pro
 * dialog from the side menu's upgrade entry. The first buy click leaves Pro off and the upgrade
 * entry visible. After PurchasingService.payNextPurchase, a second buy click must turn Pro on. The
 * test then checks that the thank-you toast was shown, the dialog is gone from the fragment
 * manager and the upgrade entry is hidden.
 */
package com.ralrizo.babydaybook.proandfriendinvites;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.amazon.device.iap.PurchasingService;
import com.ralrizo.babydaybook.AppConfig;
import com.ralrizo.babydaybook.R;
import com.ralrizo.babydaybook.data.DataTestUtil;
import com.ralrizo.babydaybook.home.AppMainActivity;
import com.ralrizo.babydaybook.prefs.PrefsMgr;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

/**
 * In the Amazon build the side menu's upgrade entry shows the Pro page alone. The store takes no
 * payment, so buying fails and Pro stays off; once the test pays the next purchase, buying turns
 * Pro on and the screens follow: the user is thanked, the dialog closes and the upgrade entry goes.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AmazonPurchaseTest.ShadowAmazonBuild.class)
public class AmazonPurchaseTest {

    /** The app as built for the Amazon flavour. */
    @Implements(AppConfig.class)
    public static class ShadowAmazonBuild {
        @Implementation
        protected static boolean isAmazonBuild() {
            return true;
        }
    }

    @Test
    public void paidPurchaseTurnsProOn() throws Exception {
        DataTestUtil.saveBaby("Emma", "girl");
        // Saves the baby first so the home screen has an active baby when it starts.
        try (ActivityController<AppMainActivity> controller = DataTestUtil.startHomeAndClick(R.id.upgrade_to_pro_button)) {
            DataTestUtil.flush();
            AppMainActivity activity = controller.get();
            View upgradeButton = activity.findViewById(R.id.upgrade_to_pro_button);
            ProAndFriendInvitesDialog dialog = (ProAndFriendInvitesDialog) activity.getSupportFragmentManager()
                    .findFragmentByTag("ProAndFriendInvitesDialog");
            View root = dialog.getDialog().getWindow().getDecorView();
            // A hidden pager means the dialog shows only the Pro page and no invites tab.
            assertEquals(View.GONE, root.findViewById(R.id.pai_pager).getVisibility());
            View buyButton = root.findViewById(R.id.buy_button);
            assertEquals(View.VISIBLE, buyButton.getVisibility());

            buyButton.performClick();
            DataTestUtil.flush();
            // Before payNextPurchase, the store does not pay, so this click must leave Pro off.
            assertFalse(PrefsMgr.getInstance().isProOn());
            assertEquals(View.VISIBLE, upgradeButton.getVisibility());

            // Applies to the next purchase only, so the click that follows is the paid one.
            PurchasingService.payNextPurchase();
            buyButton.performClick();
            DataTestUtil.flush();
            assertTrue(PrefsMgr.getInstance().isProOn());
            assertEquals(activity.getString(R.string.pro_thank_you), ShadowToast.getTextOfLatestToast());
            // The dialog's tag no longer resolves, so it was dismissed.
            assertNull(activity.getSupportFragmentManager().findFragmentByTag("ProAndFriendInvitesDialog"));
            assertEquals(View.GONE, upgradeButton.getVisibility());
        }
    }
}
