/*
 * Upgrade step for saved codes below 260: it sets a default icon position and replaces the two old
 * units-system keys with per-measurement unit keys.
 */
package com.ralrizo.babydaybook.prefs.prefsupgrades;

import android.content.SharedPreferences;

import com.ralrizo.babydaybook.log.AppLog;
import com.ralrizo.babydaybook.prefs.PrefsMgr;

public class PrefsUpgrade_260 {

	PrefsUpgrade_260() {
		AppLog.d("");

		initDailyActivityIconsPosition();

		// The migration must read the old keys before removeOldUnitsSettings deletes them. In the
		// reverse order, isImperialUnits would see the default "metric" and write nothing.
		migrateUnitsSettings();
		removeOldUnitsSettings();

		AppLog.d("");
	}

	private void initDailyActivityIconsPosition() {
		// Only fills an unset value. When PrefsUpgrade_270 also runs afterwards, its own default
		// is skipped because this one is already stored.
		if (PrefsMgr.getInstance().
				prefs.getString("daily_activity_icons_position", "not_set")
				.equals("not_set")) {
			PrefsMgr.getInstance().prefs.edit().putString("daily_activity_icons_position", "top").apply();
		}
	}

	private void migrateUnitsSettings() {
		SharedPreferences.Editor editor = PrefsMgr.getInstance().prefs.edit();

		if (isImperialUnits("units_system")) {
			editor.putString("volume_units", "fluid_ounces");
		}
		if (isImperialUnits("units_system_growth")) {
			editor.putString("growth_weight_units", "pounds_and_ounces");
			editor.putString("growth_height_units", "inches");
			editor.putString("growth_head_size_units", "inches");
		}

		editor.apply();
	}

	/**
	 * A missing key counts as metric, so only a stored "imperial" triggers the new unit values.
	 */
	private boolean isImperialUnits(String unitsOldKey) {
		return PrefsMgr.getInstance().prefs.
				getString(unitsOldKey, "metric").
				equals("imperial");
	}

	private void removeOldUnitsSettings() {
		SharedPreferences.Editor editor = PrefsMgr.getInstance().prefs.edit();
		editor.remove("units_system");
		editor.remove("units_system_growth");
		editor.apply();
	}

}
