/*
 * Checks that picking German in settings finishes the settings activity with result code 200. It
 * also checks that handing that result back to the home activity switches home's texts to German.
 * The home button label is read in English first, so the later change is shown to come from the
 * result.
 */
package com.ralrizo.babydaybook.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import com.ralrizo.babydaybook.R;
import com.ralrizo.babydaybook.data.DataTestUtil;
import com.ralrizo.babydaybook.home.AppMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Settings opened from the side menu: a new language finishes it with 200 and home shows that language. */
@RunWith(RobolectricTestRunner.class)
public class SettingsLanguageTest {

    @Test
    public void chosenLanguageAppliesToHomeScreen() {
        ActivityController<AppMainActivity> home = SettingsTestUtil.startHome();
        AppMainActivity main = home.get();
        assertEquals("Settings", ((TextView) main.findViewById(R.id.settings_button)).getText().toString());

        SettingsFragment settings = SettingsTestUtil.openSettings(home);
        SettingsTestUtil.choose(settings, "LOCALE", "DIALOG_LOCALE", "German");
        assertTrue(settings.getActivity().isFinishing());
        assertEquals(200, shadowOf(settings.getActivity()).getResultCode());

        SettingsTestUtil.backHome(settings, home);
        // receiveResult passes the settings intent and code 200 to home as an activity result, as
        // the platform would after settings finishes; the flush then runs the work this queues.
        shadowOf(main).receiveResult(settings.getActivity().getIntent(), 200, null);
        DataTestUtil.flush();
        // Reads through home.get(), so the check uses whatever activity the controller holds after
        // the result is handled.
        assertEquals("Einstellungen", ((TextView) home.get().findViewById(R.id.settings_button)).getText().toString());
    }
}
