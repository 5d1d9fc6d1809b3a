/*
 * Starts the home screen with two babies, one diaper action each, and Emma active. It toggles the
 * debug panel through PrefsMgr while the activity runs and checks that DebugInfoFragment appears
 * and disappears without a restart. It polls until the baby figures have arrived before comparing
 * them.
 */
package com.ralrizo.babydaybook.home.debuginfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.widget.TextView;

import com.ralrizo.babydaybook.MyApp;
import com.ralrizo.babydaybook.R;
import com.ralrizo.babydaybook.data.DataTestUtil;
import com.ralrizo.babydaybook.home.AppMainActivity;
import com.ralrizo.babydaybook.prefs.PrefsMgr;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The debug panel on the home screen: off in this flavour at start; turned on (as the dev
 * flavour's side-menu toggle does) it shows the active baby's figures, and it goes when turned off.
 */
@RunWith(RobolectricTestRunner.class)
public class DebugInfoTest {

    @Test
    public void debugOnShowsActiveBabyFigures() throws Exception {
        DataTestUtil.saveBaby("Emma", "girl");
        DataTestUtil.saveBaby("Liam", "boy");
        // Giving each baby one action lets the panel show the active baby's count beside the
        // total: 1 / 2.
        MyApp.getInstance().uiDataCtrl.startNewDailyAction("diaper_change", "emma_uid", false);
        MyApp.getInstance().uiDataCtrl.startNewDailyAction("diaper_change", "liam_uid", false);
        PrefsMgr.getInstance().prefs.edit().putBoolean(PrefsMgr.INTRO_DISPLAYED, true).apply();
        PrefsMgr.getInstance().setPrefActiveBabyUid("emma_uid", true);

        try (ActivityController<AppMainActivity> controller = Robolectric.buildActivity(AppMainActivity.class).setup()) {
            DataTestUtil.flush();
            AppMainActivity activity = controller.get();
            // In this flavour the panel is off at start.
            assertNull(activity.getSupportFragmentManager().findFragmentByTag("DebugInfoFragment"));

            PrefsMgr.getInstance().turnOnDebug();
            DataTestUtil.flush();
            assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("DebugInfoFragment"));
            TextView babyInfo = activity.findViewById(R.id.debug_info_1);
            // The figures arrive after the fragment appears. The loop polls up to 250 times at 20
            // ms, about 5 s, flushing each time and stopping once the text is no longer empty.
            for (int i = 0; i < 250 && babyInfo.getText().length() == 0; i++) {
                Thread.sleep(20);
                DataTestUtil.flush();
            }
            // %n is the platform line separator. The creator field is empty for these test babies.
            assertEquals(String.format("baby uid: emma_uid%ncreator:  ()%ndaily actions: 1 / 2"), babyInfo.getText().toString());
            assertEquals("3.2.10 (330), Logging: OFF, prod", ((TextView) activity.findViewById(R.id.debug_info_3)).getText().toString());

            // Turning debug off removes the fragment from the running activity.
            PrefsMgr.getInstance().turnOffDebug();
            DataTestUtil.flush();
            assertNull(activity.getSupportFragmentManager().findFragmentByTag("DebugInfoFragment"));
        }
    }
}
