/*
 * Upgrade step for saved codes below 41: it rewrites a stored temperature unit of "farenheit" as
 * "fahrenheit". A missing key defaults to "celsius", so nothing is written.
 */
package com.ralrizo.babydaybook.prefs.prefsupgrades;

import com.ralrizo.babydaybook.log.AppLog;
import com.ralrizo.babydaybook.prefs.PrefsMgr;

public class PrefsUpgrade_41 {

	public PrefsUpgrade_41() {
		AppLog.d("");

		if (PrefsMgr.getInstance().prefs.getString(
				"temperature_units", "celsius").
				equals("farenheit")) {
			PrefsMgr.getInstance().prefs.edit().putString(
					"temperature_units", "fahrenheit").apply();
		}

		AppLog.d("");
	}

}
