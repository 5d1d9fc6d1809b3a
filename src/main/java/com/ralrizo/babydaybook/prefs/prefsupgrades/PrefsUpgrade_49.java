package com.ralrizo.babydaybook.prefs.prefsupgrades;

import com.ralrizo.babydaybook.log.AppLog;
import com.ralrizo.babydaybook.prefs.PrefsMgr;

import org.apache.commons.lang3.StringUtils;

public class PrefsUpgrade_49 {

	public PrefsUpgrade_49() {
		AppLog.d("");
		migrateProStatus();
		AppLog.d("");
	}

	/**
	 * Turns pro on if the old "pro" string pref is set.
	 */
	private void migrateProStatus() {
		// Both null and an empty string leave pro off.
		if (StringUtils.isNotEmpty(PrefsMgr.getInstance().prefs.getString("pro", null))) {
			PrefsMgr.getInstance().turnOnPro();
		}
	}

}
