package com.ralrizo.babydaybook.prefs.prefsupgrades;

import com.ralrizo.babydaybook.log.AppLog;
import com.ralrizo.babydaybook.prefs.NotificationsPrefsMgr;

public class PrefsUpgrade_228 {

	PrefsUpgrade_228() {
		AppLog.d("");

		// The ongoing notifications got always-visible action buttons. Dropping the saved hashes
		// makes every notification look changed, so each one is rebuilt with the new layout.
		NotificationsPrefsMgr.getInstance().clearNotificationsPrefs();

		AppLog.d("");
	}

}
