/*
 * Fakes an old install, with only the legacy version code 30 and old unit keys. It then builds
 * PrefsUpgrade and checks the results. The unit settings are moved into their new form,
 * units_system is removed, the icon position and night mode get their values, and version code 330
 * is stored. A second run must leave a newly written legacy key in place, which shows no step runs
 * twice.
 */
package com.ralrizo.babydaybook.prefs.prefsupgrades;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;

import com.ralrizo.babydaybook.prefs.PrefsMgr;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * PrefsUpgrade, run as MyApp runs it at start, moves the settings of an install whose stored
 * version code is old, and runs no step again once the current code is stored.
 */
@RunWith(RobolectricTestRunner.class)
public class PrefsUpgradeTest {

    @Test
    public void oldPrefsAreMovedOnce() {
        PrefsMgr prefsMgr = PrefsMgr.getInstance();
        SharedPreferences prefs = prefsMgr.prefs;
        // An old install knows only the legacy version key.
        prefs.edit().remove(PrefsMgr.PREF_PREFS_UPGRADE_VERSION_CODE).putInt(PrefsMgr.PREF_APP_UPGRADE_VERSION_CODE, 30)
                .putString("temperature_units", "farenheit").putString("units_system", "imperial").commit();

        // Constructing PrefsUpgrade runs the upgrade at once.
        new PrefsUpgrade();

        // The old value is read under its stored spelling "farenheit".
        assertTrue(prefsMgr.isPrefTemperatureFahrenheit());
        assertTrue(prefsMgr.isPrefVolumeUnitsFluidOunces());
        assertFalse(prefsMgr.isPrefGrowthWeightUnitsPoundsAndOunces());
        assertFalse(prefs.contains("units_system"));
        assertEquals(PrefsMgr.DA_ICONS_POS_TOP, prefsMgr.getPrefDaIconsPosition());
        assertTrue(prefsMgr.isPrefNightModeEnabled());
        // Once 330 is stored, later runs skip the steps.
        assertEquals(330, prefs.getInt(PrefsMgr.PREF_PREFS_UPGRADE_VERSION_CODE, 0));

        prefs.edit().putString("units_system_growth", "imperial").commit();
        new PrefsUpgrade();
        // The key is still there and inch height is not set, so the second run did not migrate it.
        assertTrue(prefs.contains("units_system_growth"));
        assertFalse(prefsMgr.isPrefGrowthHeightUnitsInches());
    }
}
