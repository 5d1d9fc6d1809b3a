/*
 * Makes Google Play's billing service resolvable for its bind intent, so the app believes it is
 * installed. It then saves a baby, starts the home screen and clicks the given side-menu entry.
 * Finally it polls until PurchasesMgr has made its Google billing manager, giving up after about 5
 * s.
 */
package com.ralrizo.babydaybook.proandfriendinvites;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;

import com.ralrizo.babydaybook.MyApp;
import com.ralrizo.babydaybook.data.DataTestUtil;
import com.ralrizo.babydaybook.home.AppMainActivity;
import com.ralrizo.babydaybook.proandfriendinvites.pro.PurchasesMgr;

import org.robolectric.android.controller.ActivityController;

/** Google Play's billing service is present on the device but answers nothing. */
class PlayBillingTestUtil {

    /** Starts the home screen of a stored baby, clicks a side-menu entry and waits for the billing manager. */
    static ActivityController<AppMainActivity> openFromSidemenu(int entryId) throws InterruptedException {
        ResolveInfo billing = new ResolveInfo();
        billing.serviceInfo = new ServiceInfo();
        billing.serviceInfo.packageName = "com.android.vending";
        billing.serviceInfo.name = "InAppBillingService";
        // Only the resolve entry is added; no service answers the bind, which is why prices and
        // purchases stay empty.
        shadowOf(MyApp.getInstance().getPackageManager()).addResolveInfoForIntent(
                new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"), billing);
        DataTestUtil.saveBaby("Emma", "girl");
        ActivityController<AppMainActivity> controller = DataTestUtil.startHome();
        controller.get().findViewById(entryId).performClick();
        DataTestUtil.flush();
        // 250 rounds of 20 ms, about 5 s. The controller is returned even if the manager never
        // appears, so callers see a later assertion fail instead.
        for (int i = 0; i < 250 && PurchasesMgr.getInstance().getGoogleIapManager() == null; i++) {
            Thread.sleep(20);
        }
        return controller;
    }
}
