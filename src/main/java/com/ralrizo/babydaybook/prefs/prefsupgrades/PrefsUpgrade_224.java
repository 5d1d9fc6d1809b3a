package com.ralrizo.babydaybook.prefs.prefsupgrades;

import android.content.SharedPreferences;

import com.ralrizo.babydaybook.log.AppLog;
import com.ralrizo.babydaybook.prefs.PrefsMgr;

public class PrefsUpgrade_224 {

	PrefsUpgrade_224() {
		AppLog.d("");

		removeCachesFromMainPrefs();

		AppLog.d("");
	}

	/**
	 * The cache sets are kept in their own "BabyDaybook_cached" file, so copies left in the main
	 * file are removed. They are rebuilt from Firebase, so nothing is copied over.
	 */
	private void removeCachesFromMainPrefs() {
		SharedPreferences.Editor editor = PrefsMgr.getInstance().prefs.edit();
		editor.remove("users_cache");
		editor.remove("notifications_cache");
		editor.remove("babies_pending_invites_cache");
		editor.remove("babies_accepted_invites_cache");
		editor.remove("user_babies_settings_cache");
		editor.remove("user_created_babies_cache");
		editor.remove("user_accepted_invites_cache");
		editor.apply();
	}

}
