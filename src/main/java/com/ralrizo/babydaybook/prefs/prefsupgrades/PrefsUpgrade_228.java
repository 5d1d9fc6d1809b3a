/*
 * Upgrade step whose constructor only writes a debug line through AppLog and changes no stored
 * preference.
 */
package com.ralrizo.babydaybook.prefs.prefsupgrades;

import com.ralrizo.babydaybook.log.AppLog;

public class PrefsUpgrade_228 {

	/**
	 * The sources do not show what this step changed, so it changes nothing; it keeps its place in
	 * the chain PrefsUpgrade runs.
	 */
	PrefsUpgrade_228() {
		AppLog.d("");
	}

}
