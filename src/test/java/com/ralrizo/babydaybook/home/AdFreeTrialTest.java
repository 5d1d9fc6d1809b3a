/*
 * Checks the trial clock end to end. It seeds a baby and an encrypted first-launch time in
 * preferences, opens the home screen during the trial and reads the end date from the Pro dialog.
 * It then shifts Joda time forward to test the expiry boundary and the consent gate. The Joda
 * offset is process-wide state, so the finally block puts the system clock back.
 */
package com.ralrizo.babydaybook.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.TextView;

import com.ralrizo.babydaybook.R;
import com.ralrizo.babydaybook.Static;
import com.ralrizo.babydaybook.data.DataTestUtil;
import com.ralrizo.babydaybook.prefs.PrefsMgr;
import com.ralrizo.babydaybook.utils.AES256Cipher;
import com.ralrizo.babydaybook.utils.MyDevice;
import com.ralrizo.babydaybook.utils.TimeUtils;

import org.joda.time.DateTime;
import org.joda.time.DateTimeUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The ad-free trial lasts one day from the first launch: the Pro tab shows its end while it runs,
 * and the home screen opens the ads consent gate only after it.
 */
@RunWith(RobolectricTestRunner.class)
public class AdFreeTrialTest {

    @Test
    public void trialRunsOneDayFromFirstLaunch() throws Exception {
        DataTestUtil.saveBaby("Emma", "girl");
        // Nothing recorded: counts as expired.
        assertTrue(Static.isAdFreeTrialPeriodExpired());
        DateTime firstLaunch = DateTime.now();
        // The first-launch time is stored encrypted under this device's uid. PREF_TRIAL and
        // INTRO_DISPLAYED are set with it, as in the consent test, which expects the home screen
        // to open only the gate at start.
        PrefsMgr.getInstance().prefs.edit().putBoolean(PrefsMgr.INTRO_DISPLAYED, true)
                .putString(PrefsMgr.PREF_TRIAL, "true")
                .putString(PrefsMgr.PREF_ENC_APP_FIRST_LAUNCH_DATE, AES256Cipher.encodeString(
                        firstLaunch.toString(), MyDevice.getInstance().deviceUid)).apply();
        PrefsMgr.getInstance().setPrefActiveBabyUid(null, true);

        try (ActivityController<AppMainActivity> main = Robolectric.buildActivity(AppMainActivity.class).setup()) {
            DataTestUtil.flush();
            // While the trial runs, startup launches no other activity, so the consent gate stays
            // shut.
            assertNull(shadowOf(main.get()).getNextStartedActivity());
            main.get().findViewById(R.id.upgrade_to_pro_button).performClick();
            DataTestUtil.flush();
            DialogFragment dialog = (DialogFragment) main.get().getSupportFragmentManager().findFragmentByTag("ProAndFriendInvitesDialog");
            TextView adFreeUntil = dialog.getDialog().findViewById(R.id.ad_free_until);
            assertEquals(View.VISIBLE, adFreeUntil.getVisibility());
            // The expected text is the first launch plus exactly one day, formatted with both
            // TimeUtils flags false. For example, a first launch at 15:00 on day N reads as day
            // N+1.
            assertEquals("Ad free until: " + TimeUtils.getFormattedDate(firstLaunch.plusDays(1), false, false),
                    adFreeUntil.getText().toString());
        }

        // The offsets of 23 h and 25 h fall one hour before and one hour after the 24 h trial end.
        // This keeps the check clear of how the boundary itself is compared.
        DateTimeUtils.setCurrentMillisOffset(23 * 3600 * 1000L);
        assertFalse(Static.isAdFreeTrialPeriodExpired());
        DateTimeUtils.setCurrentMillisOffset(25 * 3600 * 1000L);
        assertTrue(Static.isAdFreeTrialPeriodExpired());
        try (ActivityController<AppMainActivity> main = Robolectric.buildActivity(AppMainActivity.class).setup()) {
            DataTestUtil.flush();
            // Once the trial has expired, the home screen's next started activity is the consent
            // gate.
            assertEquals(AdsConsentActivity.class.getName(),
                    shadowOf(main.get()).getNextStartedActivity().getComponent().getClassName());
        } finally {
            // Joda's clock is shared by the whole process, so resetting it here keeps the 25 h
            // offset out of later tests.
            DateTimeUtils.setCurrentMillisSystem();
        }
    }
}
