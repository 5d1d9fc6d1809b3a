/*
 * Enables the quick-add notification for a single stored baby. It then inflates the notification
 * and checks that its tile row holds exactly five tiles, whose titles are in a fixed order.
 * Clicking the sleeping tile starts an activity. That intent is fed to a freshly built home
 * activity, which must show the sleeping dialog. Pressing the dialog's start button has to create
 * an in-progress sleeping action in SQLite and post that type's own notification.
 */
package com.ralrizo.babydaybook.notifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ralrizo.babydaybook.MyApp;
import com.ralrizo.babydaybook.R;
import com.ralrizo.babydaybook.da.DailyActionStatic;
import com.ralrizo.babydaybook.data.DataTestUtil;
import com.ralrizo.babydaybook.data.models.Baby;
import com.ralrizo.babydaybook.home.AppMainActivity;
import com.ralrizo.babydaybook.prefs.PrefsMgr;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The quick-add notification lists the first five configured types; a tile starts its type. */
@RunWith(RobolectricTestRunner.class)
public class QuickAddNotificationTest {

    @Test
    public void quickAddListsEnabledTypesAndStartsOne() throws Exception {
        Baby baby = DataTestUtil.saveBaby("Emma", "girl");
        // The intro flag is set so the home activity built later in the test is not held at the
        // intro.
        PrefsMgr.getInstance().prefs.edit().putBoolean(PrefsMgr.INTRO_DISPLAYED, true).apply();
        // A null uid picks the first baby by name; with one baby, Emma becomes active.
        PrefsMgr.getInstance().setPrefActiveBabyUid(null, true);
        MyApp.getInstance().uiDataCtrl.updateSingleActionNotificationEnabled(baby.getUid(), true);
        NotificationsTestUtil.awaitAll();

        View view = NotificationsTestUtil.notification(baby.getUid(), "quickAdd").contentView
                .apply(MyApp.getInstance(), new FrameLayout(MyApp.getInstance()));
        ViewGroup tiles = view.findViewById(R.id.da_types_line);
        // The order matters: each tile is compared by index to its title.
        String[] titles = {"Breastfeeding", "Bottle", "Diaper", "Sleeping", "Food"};
        assertEquals(titles.length, tiles.getChildCount());
        for (int i = 0; i < titles.length; i++) {
            // The title is read from the view with id remote_da_type_last_da_time.
            assertEquals(titles[i], ((TextView) tiles.getChildAt(i).findViewById(R.id.remote_da_type_last_da_time)).getText().toString());
        }

        // The sleeping tile opens its dialog on the home screen, whose start button starts it.
        tiles.getChildAt(3).findViewById(R.id.remote_da_type_container).performClick();
        // Takes the intent the tile click started, so it can be replayed into a real activity.
        Intent intent = shadowOf(MyApp.getInstance()).getNextStartedActivity();
        // setup drives the activity through create, start and resume, so the intent's dialog is
        // shown before the lookup.
        try (ActivityController<AppMainActivity> controller = Robolectric.buildActivity(AppMainActivity.class, intent).setup()) {
            NotificationsTestUtil.awaitAll();
            DialogFragment dialog = (DialogFragment) controller.get().getSupportFragmentManager()
                    .findFragmentByTag(DailyActionStatic.getDialogTag("sleeping"));
            dialog.getDialog().findViewById(R.id.start_progress_button).performClick();
            NotificationsTestUtil.awaitAll();
        }
        // A non-null row shows the start button created the action; the second assert checks its
        // notification was posted.
        assertNotNull(MyApp.getInstance().uiDataCtrl.getDailyActionInProgressFromSqlite(baby.getUid(), "sleeping"));
        assertNotNull(NotificationsTestUtil.notification(baby.getUid(), "sleeping"));
    }
}
