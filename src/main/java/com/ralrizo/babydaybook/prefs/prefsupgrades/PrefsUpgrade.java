/*
 * Brings stored preferences up to date after an app update by running each upgrade step whose
 * threshold is above the version code last saved. Each step does its work in its constructor, so
 * creating it runs it.
 */
package com.ralrizo.babydaybook.prefs.prefsupgrades;

import com.ralrizo.babydaybook.Static;
import com.ralrizo.babydaybook.log.AppLog;
import com.ralrizo.babydaybook.prefs.PrefsMgr;

public class PrefsUpgrade {

	public PrefsUpgrade() {

		int currentAppVersionCode = Static.getAppVersionCode();

		int oldPrefsVersionCode = PrefsMgr.getInstance().
				prefs.getInt("prefs_upgrade_version_code", getLegacyVersionCode());

		AppLog.d("currentAppVersionCode: " + currentAppVersionCode + ", oldPrefsVersionCode: " + oldPrefsVersionCode);

		// A saved code of 0 means nothing was saved under either key, so no steps run. A saved 224
		// runs steps 228, 241, 260, 270 and 300, in that order.
		if (oldPrefsVersionCode > 0 && oldPrefsVersionCode < currentAppVersionCode) {
			if (oldPrefsVersionCode < 41) {
				new PrefsUpgrade_41();
			}
			if (oldPrefsVersionCode < 49) {
				new PrefsUpgrade_49();
			}
			if (oldPrefsVersionCode < 224) {
				new PrefsUpgrade_224();
			}
			if (oldPrefsVersionCode < 228) {
				new PrefsUpgrade_228();
			}
			if (oldPrefsVersionCode < 241) {
				new PrefsUpgrade_241();
			}
			if (oldPrefsVersionCode < 260) {
				new PrefsUpgrade_260();
			}
			if (oldPrefsVersionCode < 270) {
				new PrefsUpgrade_270();
			}
			if (oldPrefsVersionCode < 300) {
				new PrefsUpgrade_300();
			}

			AppLog.d("Prefs upgrade successful");
		}

		// Written on every start, even when no step ran, so the next launch compares against this
		// version.
		PrefsMgr.getInstance().prefs.edit().

				putInt("prefs_upgrade_version_code", currentAppVersionCode).apply();
	}

	private int getLegacyVersionCode() {
		return PrefsMgr.getInstance().prefs.getInt("upgrade_version_code", 0);
	}

}
