/*
 * Drives the home activity with two saved babies. It opens the side menu from the toolbar's home
 * button, picks the second baby from the list, and checks that the choice reaches both the stored
 * preference and the toolbar header. It then taps the header to switch back to the first baby.
 * slideDrawer runs after every open or close because the drawer's slide only completes when its
 * scroll is stepped and the main looper advanced, and DataTestUtil.flush runs before results are
 * read.
 */
package com.ralrizo.babydaybook.home.sidemenu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.ralrizo.babydaybook.R;
import com.ralrizo.babydaybook.data.DataTestUtil;
import com.ralrizo.babydaybook.home.AppMainActivity;
import com.ralrizo.babydaybook.prefs.PrefsMgr;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The toolbar's menu button opens the side menu, which lists the babies; tapping one makes it
 * active. With two babies the toolbar's baby header switches back.
 */
@RunWith(RobolectricTestRunner.class)
public class SidemenuBabiesTest {

    @Test
    public void sidemenuListsBabiesAndSwitchesActiveBaby() {
        DataTestUtil.saveBaby("Emma", "girl");
        DataTestUtil.saveBaby("Liam", "boy");
        // The intro flag and the active baby are written before the activity is built, so its
        // setup reads them on the first start.
        PrefsMgr.getInstance().prefs.edit().putBoolean(PrefsMgr.INTRO_DISPLAYED, true).apply();
        // The test expects the saved babies' uids to be emma_uid and liam_uid, as its later checks
        // show.
        PrefsMgr.getInstance().setPrefActiveBabyUid("emma_uid", false);

        // Try-with-resources closes the controller, which tears the activity down even when an
        // assertion fails.
        try (ActivityController<AppMainActivity> controller = Robolectric.buildActivity(AppMainActivity.class).setup()) {
            DataTestUtil.flush();
            AppMainActivity activity = controller.get();
            // The home item is clicked through the shadow, as the framework would dispatch it, and
            // this starts the drawer opening.
            shadowOf(activity).clickMenuItem(android.R.id.home);
            slideDrawer(activity);
            assertTrue(activity.isDrawerOpened());

            RecyclerView list = activity.findViewById(R.id.recycler_sidemenu);
            assertEquals(3, list.getAdapter().getItemCount()); // two babies and the bottom row
            RecyclerView.ViewHolder liamRow = null;
            // Only positions 0 and 1 hold babies. Their order is not assumed, so Liam's row is
            // found by its name text.
            for (int i = 0; i < 2; i++) {
                RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(i);
                if (((TextView) row.itemView.findViewById(R.id.baby_name)).getText().toString().equals("Liam")) liamRow = row;
            }
            assertEquals("Edit", ((TextView) liamRow.itemView.findViewById(R.id.baby_fab1_label)).getText().toString());
            // Tapping the row's colour container selects the baby and closes the drawer, so the
            // drawer is slid again before the checks.
            liamRow.itemView.findViewById(R.id.baby_color_container).performClick();
            slideDrawer(activity);

            assertEquals("liam_uid", PrefsMgr.getInstance().getPrefActiveBabyUid());
            // The toolbar's custom view has its own baby_name view, separate from the ones in the
            // list rows.
            TextView toolbarName = activity.getSupportActionBar().getCustomView().findViewById(R.id.baby_name);
            assertEquals("Liam", toolbarName.getText().toString());
            assertFalse(activity.isDrawerOpened());

            // With two babies a tap on the toolbar's baby header switches straight to the other one.
            activity.getSupportActionBar().getCustomView().findViewById(R.id.custom_toolbar_container).performClick();
            // The same toolbarName view fetched earlier is read again, so the header must update
            // in place rather than be replaced.
            DataTestUtil.flush();
            assertEquals("Emma", toolbarName.getText().toString());
            assertEquals("emma_uid", PrefsMgr.getInstance().getPrefActiveBabyUid());
        }
    }

    /** Runs the drawer's slide frame by frame (Robolectric draws no frames itself). */
    static void slideDrawer(AppMainActivity activity) {
        // 30 steps of 20 ms give 600 ms of looper time. In each step, computeScroll first moves
        // the drawer one frame and then the looper catches up.
        for (int i = 0; i < 30; i++) {
            activity.drawerLayout.computeScroll();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        DataTestUtil.flush();
    }
}
