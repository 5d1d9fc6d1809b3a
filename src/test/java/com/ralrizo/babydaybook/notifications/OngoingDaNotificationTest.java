/*
 * Starts a timed breastfeeding action for a stored baby, waits for the notifications pass, and
 * checks the ongoing notification that was posted. The checks cover the notification's flags and
 * channel. They also check that its content intent opens AppMainActivity with the uid of the
 * in-progress action read back from SQLite. Finally, the inflated remote layout must show the
 * side-button container and the chronometer, with click handlers on both side buttons.
 */
package com.ralrizo.babydaybook.notifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;

import com.ralrizo.babydaybook.MyApp;
import com.ralrizo.babydaybook.R;
import com.ralrizo.babydaybook.data.DataTestUtil;
import com.ralrizo.babydaybook.data.models.Baby;
import com.ralrizo.babydaybook.home.AppMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A started timed action gets an ongoing notification with its side buttons and running time. */
@RunWith(RobolectricTestRunner.class)
public class OngoingDaNotificationTest {

    @Test
    public void startedTimedActionPostsOngoingNotificationWithItsActions() throws Exception {
        Baby baby = DataTestUtil.saveBaby("Emma", "girl");
        MyApp.getInstance().uiDataCtrl.startNewDailyAction("breastfeeding", baby.getUid(), false);
        // Posting happens on the app's pool, so the notification is looked up only after
        // everything is idle.
        NotificationsTestUtil.awaitAll();

        Notification notification = NotificationsTestUtil.notification(baby.getUid(), "breastfeeding");
        // The ongoing bit is what keeps the notification from being swiped away.
        assertTrue((notification.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        assertEquals("channel_sticky", notification.getChannelId());
        // A tap opens the running action on the home screen.
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(AppMainActivity.class.getName(), open.getComponent().getClassName());
        // The uid is read from SQLite because startNewDailyAction generated it inside the app.
        String daUid = MyApp.getInstance().uiDataCtrl.getDailyActionInProgressFromSqlite(baby.getUid(), "breastfeeding").getUid();
        assertEquals(daUid, open.getStringExtra("EXTRA_DA_UID"));

        // Inflating the RemoteViews is the only way to inspect the views and click listeners the
        // notification carries.
        View view = notification.contentView.apply(MyApp.getInstance(), new FrameLayout(MyApp.getInstance()));
        assertEquals(View.VISIBLE, view.findViewById(R.id.remote_actions_with_sides_container).getVisibility());
        assertEquals(View.VISIBLE, view.findViewById(R.id.remote_progress_chronometer).getVisibility());
        assertTrue(view.findViewById(R.id.remote_action_left_button).hasOnClickListeners());
        assertTrue(view.findViewById(R.id.remote_action_right_button).hasOnClickListeners());
    }
}
