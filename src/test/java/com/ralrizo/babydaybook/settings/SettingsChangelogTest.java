/*
 * Opens settings from home and checks the changelog preference. Its summary names version 3.2.10
 * with code 330, and clicking it shows a dialog whose first entry is that same release.
 */
package com.ralrizo.babydaybook.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.DialogFragment;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralrizo.babydaybook.R;
import com.ralrizo.babydaybook.data.DataTestUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The changelog preference shows the app's version and opens the changelog, newest release first. */
@RunWith(RobolectricTestRunner.class)
public class SettingsChangelogTest {

    @Test
    public void changelogOpensFromSettings() {
        SettingsFragment settings = SettingsTestUtil.openSettings(SettingsTestUtil.startHome());
        assertEquals("Version: 3.2.10 (330)", settings.findPreference("CHANGE_LOG").getSummary().toString());

        settings.findPreference("CHANGE_LOG").performClick();
        // Flushing runs the pending fragment work, so the dialog fragment is added and showing
        // before it is looked up.
        DataTestUtil.flush();
        DialogFragment dialog = (DialogFragment) settings.getChildFragmentManager().findFragmentByTag("ChangelogDialog");
        assertTrue(dialog.getDialog().isShowing());
        ViewGroup changelog = dialog.getDialog().findViewById(R.id.change_log);
        // The first child of the changelog list is the newest release, so it starts with the
        // current version name.
        assertTrue(((TextView) changelog.getChildAt(0)).getText().toString().startsWith("3.2.10 ("));
    }
}
