/*
 * Starts a sleeping action so that its notification is posted, then cancels every notification as
 * a reboot would. It then sends BOOT_COMPLETED to the app and expects Emma's sleeping notification
 * to be posted again.
 */
package com.ralrizo.babydaybook.brreceivers;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Intent;

import com.ralrizo.babydaybook.MyApp;
import com.ralrizo.babydaybook.data.DataTestUtil;
import com.ralrizo.babydaybook.data.models.Baby;
import com.ralrizo.babydaybook.notifications.NotificationsTestUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** After a reboot, which drops every posted notification, BOOT_COMPLETED posts them again. */
@RunWith(RobolectricTestRunner.class)
public class DeviceRestartBrReceiverTest {

    @Test
    public void bootCompletedRebuildsNotifications() throws Exception {
        Baby baby = DataTestUtil.saveBaby("Emma", "girl");
        MyApp.getInstance().uiDataCtrl.startNewDailyAction("sleeping", baby.getUid(), false);
        NotificationsTestUtil.awaitAll();
        assertNotNull(NotificationsTestUtil.notification(baby.getUid(), "sleeping"));

        // Cancelling through the manager clears the posted notifications but leaves the running
        // action in the store.
        NotificationsTestUtil.manager().cancelAll();
        assertNull(NotificationsTestUtil.notification(baby.getUid(), "sleeping"));
        MyApp.getInstance().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // awaitAll lets the receiver's work finish before the check.
        NotificationsTestUtil.awaitAll();
        assertNotNull(NotificationsTestUtil.notification(baby.getUid(), "sleeping"));
    }
}
