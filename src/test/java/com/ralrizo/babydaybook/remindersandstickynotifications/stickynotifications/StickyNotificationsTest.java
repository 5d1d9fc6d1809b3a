/*
 * Drives the reminders and notifications dialog on the home screen to check sticky notifications
 * for one saved baby. The test saves the baby and the preferences first, then starts home and
 * opens the dialog. It then clicks check boxes in the sticky list, and after each click it waits
 * for the background work before reading the posted notifications and the stored per-type setting.
 * The order matters: bottle is switched on first, so the diaper click is the second sticky
 * notification and meets the limit, and the last bottle click switches the first one off again.
 */
package com.ralrizo.babydaybook.remindersandstickynotifications.stickynotifications;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Notification;
import android.support.v7.widget.RecyclerView;
import android.widget.CheckBox;

import com.ralrizo.babydaybook.MyApp;
import com.ralrizo.babydaybook.R;
import com.ralrizo.babydaybook.data.DataTestUtil;
import com.ralrizo.babydaybook.data.models.Baby;
import com.ralrizo.babydaybook.home.AppMainActivity;
import com.ralrizo.babydaybook.notifications.NotificationsTestUtil;
import com.ralrizo.babydaybook.prefs.PrefsMgr;
import com.ralrizo.babydaybook.remindersandstickynotifications.RemindersAndNotificationsDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** A sticky notification is turned on and off per type; unpaid, a second one is refused. */
@RunWith(RobolectricTestRunner.class)
public class StickyNotificationsTest {

    @Test
    public void stickyNotificationTogglesPerTypeWithinProLimit() throws Exception {
        Baby baby = DataTestUtil.saveBaby("Emma", "girl");
        // Preferences are written before the activity is built, so home starts with the intro
        // marked as displayed and null passed as the active baby uid.
        PrefsMgr.getInstance().prefs.edit().putBoolean(PrefsMgr.INTRO_DISPLAYED, true).apply();
        PrefsMgr.getInstance().setPrefActiveBabyUid(null, true);

        // The try block closes the controller when the test ends.
        try (ActivityController<AppMainActivity> controller = Robolectric.buildActivity(AppMainActivity.class).setup()) {
            RemindersAndNotificationsDialog dialog = NotificationsTestUtil.openRemindersAndNotifications(controller.get());
            RecyclerView list = dialog.getDialog().findViewById(R.id.sticky_notifications_recycler);

            // Row 0 is the quick-add header; row 2 is bottle, row 3 diaper.
            NotificationsTestUtil.row(list, 2).findViewById(R.id.sticky_notifications_check_box).performClick();
            NotificationsTestUtil.awaitAll();
            Notification bottle = NotificationsTestUtil.notification(baby.getUid(), "bottle");
            // A sticky notification is posted as ongoing, so this flag bit is set.
            assertTrue((bottle.flags & Notification.FLAG_ONGOING_EVENT) != 0);

            NotificationsTestUtil.row(list, 3).findViewById(R.id.sticky_notifications_check_box).performClick();
            NotificationsTestUtil.awaitAll();
            // The refused click leaves the diaper check box unchecked, stores nothing as enabled
            // for "diaper_change" and posts no notification.
            assertFalse(((CheckBox) NotificationsTestUtil.row(list, 3).findViewById(R.id.sticky_notifications_check_box)).isChecked());
            assertFalse(MyApp.getInstance().uiDataCtrl.isStickyNotificationEnabledForDaType(baby.getUid(), "diaper_change"));
            assertNull(NotificationsTestUtil.notification(baby.getUid(), "diaper_change"));
            // The sticky list's tab is the dialog's second child fragment, and the Pro offer is
            // shown from that tab's own fragment manager.
            StickyNotificationsFragment tab = (StickyNotificationsFragment) dialog.getChildFragmentManager().getFragments().get(1);
            assertNotNull(tab.getChildFragmentManager().findFragmentByTag("ProAndFriendInvitesDialog"));

            NotificationsTestUtil.row(list, 2).findViewById(R.id.sticky_notifications_check_box).performClick();
            NotificationsTestUtil.awaitAll();
            // Clicking bottle again switches it off and removes its notification.
            assertNull(NotificationsTestUtil.notification(baby.getUid(), "bottle"));
        }
    }
}
