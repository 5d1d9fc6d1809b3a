/*
 * Drives the consent gate through its three exits, with a first-launch date two days back, well
 * past the one-day trial. The gate intent captured from the home screen is replayed into a fresh
 * AdsConsentActivity. After consent, the stored preferences and a third home-screen start show
 * that the gate is gone.
 */
package com.ralrizo.babydaybook.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.ralrizo.babydaybook.R;
import com.ralrizo.babydaybook.data.DataTestUtil;
import com.ralrizo.babydaybook.prefs.PrefsMgr;
import com.ralrizo.babydaybook.utils.AES256Cipher;
import com.ralrizo.babydaybook.utils.MyDevice;

import org.joda.time.DateTime;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * Once the ad-free trial has run out, the home screen opens the ads consent gate: back does not
 * leave it, Pro opens the purchase dialog over it, consent closes it for good.
 */
@RunWith(RobolectricTestRunner.class)
public class AdsConsentTest {

    @Test
    public void consentClosesGateBackDoesNot() throws Exception {
        DataTestUtil.saveBaby("Emma", "girl");
        // Two days back is more than twice the trial length, so the home screen has to open the
        // gate.
        PrefsMgr.getInstance().prefs.edit().putBoolean(PrefsMgr.INTRO_DISPLAYED, true)
                .putString(PrefsMgr.PREF_TRIAL, "true")
                .putString(PrefsMgr.PREF_ENC_APP_FIRST_LAUNCH_DATE, AES256Cipher.encodeString(
                        DateTime.now().minusDays(2).toString(), MyDevice.getInstance().deviceUid)).apply();
        PrefsMgr.getInstance().setPrefActiveBabyUid(null, true);

        // The intent is held outside the block, so the home controller closes before the gate is
        // built from that same intent.
        Intent gate;
        try (ActivityController<AppMainActivity> main = Robolectric.buildActivity(AppMainActivity.class).setup()) {
            DataTestUtil.flush();
            gate = shadowOf(main.get()).getNextStartedActivity();
        }
        assertEquals(AdsConsentActivity.class.getName(), gate.getComponent().getClassName());

        try (ActivityController<AdsConsentActivity> controller = Robolectric.buildActivity(AdsConsentActivity.class, gate).setup()) {
            AdsConsentActivity activity = controller.get();
            // Back must leave the gate running, with isFinishing still false.
            activity.onBackPressed();
            assertFalse(activity.isFinishing());

            // Pro adds the purchase dialog as a fragment of the gate itself, and the gate stays
            // open underneath it.
            activity.findViewById(R.id.upgrade_to_pro_button).performClick();
            DataTestUtil.flush();
            assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("ProAndFriendInvitesDialog"));
            assertFalse(activity.isFinishing());

            activity.findViewById(R.id.continue_with_ads_button).performClick();
            assertTrue(activity.isFinishing());
        }
        // Consent is recorded and the trial key is removed entirely, not just set false. The next
        // home start then launches nothing.
        assertTrue(PrefsMgr.getInstance().getPrefAdsConsented());
        assertFalse(PrefsMgr.getInstance().prefs.contains(PrefsMgr.PREF_TRIAL));

        try (ActivityController<AppMainActivity> main = Robolectric.buildActivity(AppMainActivity.class).setup()) {
            DataTestUtil.flush();
            assertNull(shadowOf(main.get()).getNextStartedActivity());
        }
    }
}
