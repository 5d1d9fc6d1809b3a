/*
 * Starts a breastfeeding action for Emma, which begins on the left side, and drives its posted
 * notification through NotificationsTestUtil. Pressing the right button while the left side runs
 * must end the left action and start a new one on the right with its own uid. A second press on
 * the same button, now the running side, must end that action, leave none in progress and remove
 * the notification.
 */
package com.ralrizo.babydaybook.brreceivers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ralrizo.babydaybook.MyApp;
import com.ralrizo.babydaybook.R;
import com.ralrizo.babydaybook.data.DataTestUtil;
import com.ralrizo.babydaybook.data.UiDataCtrl;
import com.ralrizo.babydaybook.data.models.Baby;
import com.ralrizo.babydaybook.data.models.DailyAction;
import com.ralrizo.babydaybook.notifications.NotificationsTestUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The notification's other-side and stop buttons switch and stop the action in the store. */
@RunWith(RobolectricTestRunner.class)
public class DaNotificationActionsBrReceiverTest {

    @Test
    public void otherSideAndStopButtonsChangeTheStoredAction() throws Exception {
        UiDataCtrl ctrl = MyApp.getInstance().uiDataCtrl;
        Baby baby = DataTestUtil.saveBaby("Emma", "girl");
        ctrl.startNewDailyAction("breastfeeding", baby.getUid(), false);
        // awaitAll lets the notification be posted before it is looked up.
        NotificationsTestUtil.awaitAll();
        DailyAction left = ctrl.getDailyActionInProgressFromSqlite(baby.getUid(), "breastfeeding");
        assertEquals("left", left.getSide());

        // While the left side runs, the right button switches sides.
        NotificationsTestUtil.click(NotificationsTestUtil.notification(baby.getUid(), "breastfeeding"), R.id.remote_action_right_button);
        // An end time above zero marks the left action as stopped.
        assertTrue(ctrl.getDailyActionFromSqlite(left.getUid()).getEndMillis() > 0);
        DailyAction right = ctrl.getDailyActionInProgressFromSqlite(baby.getUid(), "breastfeeding");
        // Switching sides creates a new record instead of changing the side of the old one.
        assertNotEquals(left.getUid(), right.getUid());
        assertEquals("right", right.getSide());

        // Now the right button stops it, and the notification of a stopped type goes.
        NotificationsTestUtil.click(NotificationsTestUtil.notification(baby.getUid(), "breastfeeding"), R.id.remote_action_right_button);
        assertTrue(ctrl.getDailyActionFromSqlite(right.getUid()).getEndMillis() > 0);
        assertNull(ctrl.getDailyActionInProgressFromSqlite(baby.getUid(), "breastfeeding"));
        // A null lookup means no notification for this baby and type is posted any more.
        assertNull(NotificationsTestUtil.notification(baby.getUid(), "breastfeeding"));
    }
}
