/*
 * Covers the first launch with no baby saved. The home activity, built first, finishes at once and
 * starts IntroActivity, and that captured intent is used to build the intro. In the intro the
 * baby's name and gender are filled in, and pressing next saves the baby to SQLite and makes it
 * active; this is checked before the intro ends. Next and done then finish the intro, set
 * INTRO_DISPLAYED and start home, whose intent is replayed in turn so the toolbar can be checked
 * for the new baby's name.
 */
package com.ralrizo.babydaybook.intro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.ralrizo.babydaybook.MyApp;
import com.ralrizo.babydaybook.R;
import com.ralrizo.babydaybook.data.DataTestUtil;
import com.ralrizo.babydaybook.data.models.Baby;
import com.ralrizo.babydaybook.home.AppMainActivity;
import com.ralrizo.babydaybook.prefs.PrefsMgr;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * First run: with no baby the launcher opens the intro; leaving its baby slide stores the baby as
 * the active one, and Done lands on the home screen showing it.
 */
@RunWith(RobolectricTestRunner.class)
public class IntroFirstRunTest {

    @Test
    public void introCreatesFirstBabyAndLandsOnHome() {
        // This controller is not in a try block; it stays open across the nested activities and is
        // closed at the end.
        ActivityController<AppMainActivity> launcher = Robolectric.buildActivity(AppMainActivity.class).setup();
        assertTrue(launcher.get().isFinishing());
        Intent introIntent = shadowOf(launcher.get()).getNextStartedActivity();
        assertEquals(IntroActivity.class.getName(), introIntent.getComponent().getClassName());

        // Building from the captured intent gives IntroActivity whatever extras the launcher put
        // in it.
        try (ActivityController<IntroActivity> controller = Robolectric.buildActivity(IntroActivity.class, introIntent).setup()) {
            DataTestUtil.flush();
            IntroActivity intro = controller.get();
            ((EditText) intro.findViewById(R.id.baby_name)).setText("Mia");
            intro.findViewById(R.id.girl_layout).performClick();
            // next and done are the AppIntro library's own button ids, which is why they come from
            // the library's R class.
            intro.findViewById(com.github.paolorotolo.appintro.R.id.next).performClick();
            DataTestUtil.flush();

            List<Baby> babies = MyApp.getInstance().uiDataCtrl.getBabiesListFromSqlite();
            // Exactly one baby must be saved, named and gendered as entered.
            assertEquals(1, babies.size());
            assertEquals("Mia", babies.get(0).getName());
            assertEquals("girl", babies.get(0).getGender());
            // The new baby is already the active one before the intro finishes.
            assertEquals(babies.get(0).getUid(), PrefsMgr.getInstance().getPrefActiveBabyUid());

            // The intro is moved forward once more before done is pressed.
            intro.findViewById(com.github.paolorotolo.appintro.R.id.next).performClick();
            intro.findViewById(com.github.paolorotolo.appintro.R.id.done).performClick();
            DataTestUtil.flush();
            assertTrue(intro.isFinishing());
            assertTrue(PrefsMgr.getInstance().prefs.getBoolean(PrefsMgr.INTRO_DISPLAYED, false));
            Intent homeIntent = shadowOf(intro).getNextStartedActivity();
            assertEquals(AppMainActivity.class.getName(), homeIntent.getComponent().getClassName());

            try (ActivityController<AppMainActivity> home = Robolectric.buildActivity(AppMainActivity.class, homeIntent).setup()) {
                DataTestUtil.flush();
                TextView toolbarName = home.get().getSupportActionBar().getCustomView().findViewById(R.id.baby_name);
                assertEquals("Mia", toolbarName.getText().toString());
            }
        }
        // Closing the launcher last tears down the first activity, which was left open outside any
        // try block.
        launcher.close();
    }
}
