/*
 * Runs three home-screen starts against PREF_WELCOME_CHANGELOG_VERSION_CODE. The first has no code
 * stored, the second has the stored code forced down to 300, and the third comes right after that.
 * Only the second start may show ChangelogDialog, and each start leaves the current version code
 * stored.
 */
package com.ralrizo.babydaybook.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.DialogFragment;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralrizo.babydaybook.R;
import com.ralrizo.babydaybook.Static;
import com.ralrizo.babydaybook.data.DataTestUtil;
import com.ralrizo.babydaybook.prefs.PrefsMgr;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The home screen shows the changelog once after an upgrade, newest release first; a first install
 * only records its version.
 */
@RunWith(RobolectricTestRunner.class)
public class ChangelogAfterUpgradeTest {

    @Test
    public void changelogShownOnceAfterUpgrade() throws Exception {
        DataTestUtil.saveBaby("Emma", "girl");

        try (ActivityController<AppMainActivity> main = DataTestUtil.startHome()) {
            // With no code stored, getInt falls back to 0. That counts as a first install: no
            // dialog shows, but the current code is written.
            assertNull(main.get().getSupportFragmentManager().findFragmentByTag("ChangelogDialog"));
        }
        assertEquals(Static.getAppVersionCode(), PrefsMgr.getInstance().prefs.getInt(PrefsMgr.PREF_WELCOME_CHANGELOG_VERSION_CODE, 0));

        // 300 is below the app's own code (330, as the debug panel shows), so this start counts as
        // an upgrade.
        PrefsMgr.getInstance().prefs.edit().putInt(PrefsMgr.PREF_WELCOME_CHANGELOG_VERSION_CODE, 300).apply();
        try (ActivityController<AppMainActivity> main = Robolectric.buildActivity(AppMainActivity.class).setup()) {
            DataTestUtil.flush();
            DialogFragment dialog = (DialogFragment) main.get().getSupportFragmentManager().findFragmentByTag("ChangelogDialog");
            ViewGroup log = dialog.getDialog().findViewById(R.id.change_log);
            // Child 0 is the newest release header, starting "3.2.10 (". Child 1 is that release's
            // first note.
            assertTrue(((TextView) log.getChildAt(0)).getText().toString().startsWith("3.2.10 ("));
            assertEquals("A major app update and iOS version is coming!", ((TextView) log.getChildAt(1)).getText().toString());
        }

        // The previous start stored the current code again, so the dialog does not come back.
        try (ActivityController<AppMainActivity> main = Robolectric.buildActivity(AppMainActivity.class).setup()) {
            DataTestUtil.flush();
            assertNull(main.get().getSupportFragmentManager().findFragmentByTag("ChangelogDialog"));
        }
    }
}
