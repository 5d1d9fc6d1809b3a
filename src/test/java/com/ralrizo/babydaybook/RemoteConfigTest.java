/*
 * Checks RemoteConfigMgr against Firebase Remote Config under Robolectric with no fetch. The first
 * asserts read the manager's defaults, and later calls to setDefaults on the shared Firebase
 * instance change what the manager reads.
 */
package com.ralrizo.babydaybook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The app starts with its remote config defaults in force, and an update is forced only when the
 * remote minimum version is above the installed one.
 */
@RunWith(RobolectricTestRunner.class)
public class RemoteConfigTest {

    @Test
    public void defaultsAndForcedUpdateCheck() {
        RemoteConfigMgr config = RemoteConfigMgr.getInstance();
        assertEquals("admob", config.getAdProvider());
        assertEquals(180L, config.getInterstitialIntervalMinutes());
        assertFalse(config.isAppUpdateRequired());

        // A value of 330 must not force an update and 331 must, so the comparison is strict and
        // the installed version lies at 330 or above but below 331.
        FirebaseRemoteConfig.getInstance().setDefaults(Collections.<String, Object>singletonMap("required_app_version", 330L));
        assertFalse(config.isAppUpdateRequired());
        FirebaseRemoteConfig.getInstance().setDefaults(Collections.<String, Object>singletonMap("required_app_version", 331L));
        assertTrue(config.isAppUpdateRequired());
    }
}
