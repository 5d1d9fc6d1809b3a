/*
 * Upgrade step for saved codes below 300: it turns night mode on unconditionally and clears every
 * entry held in BabiesPrefsMgr's preferences.
 */
package com.ralrizo.babydaybook.prefs.prefsupgrades;

import com.ralrizo.babydaybook.log.AppLog;
import com.ralrizo.babydaybook.prefs.BabiesPrefsMgr;
import com.ralrizo.babydaybook.prefs.PrefsMgr;

public class PrefsUpgrade_300 {

	PrefsUpgrade_300() {
		AppLog.d("");

		PrefsMgr.getInstance().prefs.edit().putBoolean("night_mode_enabled", true).apply();
		BabiesPrefsMgr.getInstance().prefs.edit().clear().apply();

		AppLog.d("");
	}

}
