package com.ralrizo.babydaybook.prefs.prefsupgrades;

import com.ralrizo.babydaybook.log.AppLog;
import com.ralrizo.babydaybook.prefs.CachedPrefsMgr;

public class PrefsUpgrade_241 {

	PrefsUpgrade_241() {
		AppLog.d("");

		// Goes with SqliteUpgrade_241, which adds the svt column and marks unsynced rows. The
		// caches were saved without svt values, so they are cleared and rebuilt from Firebase.
		CachedPrefsMgr.getInstance().clearCachedPrefs();

		AppLog.d("");
	}

}
