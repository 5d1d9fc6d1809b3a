/*
 * Upgrade step for saved codes below 270: it defaults the icon position and converts the cached
 * per-baby settings into a new JSON map stored under "user_babies_settings". Each cached baby
 * entry yields two settings, notification enabling and activity-types config, each filed under a
 * random id with svt -2. Any migration exception is printed and swallowed so the constructor still
 * finishes, and the cached prefs are cleared either way.
 */
package com.ralrizo.babydaybook.prefs.prefsupgrades;

import com.ralrizo.babydaybook.Static;
import com.ralrizo.babydaybook.data.firebase.cache.signedinusercache.models.BabySetting;
import com.ralrizo.babydaybook.data.firebase.cache.signedinusercache.models.BabySettings;
import com.ralrizo.babydaybook.data.firebase.cache.signedinusercache.models.DaTypesConfig;
import com.ralrizo.babydaybook.data.firebase.cache.signedinusercache.models.NotificationsEnabledSetting;
import com.ralrizo.babydaybook.log.AppLog;
import com.ralrizo.babydaybook.prefs.CachedPrefsMgr;
import com.ralrizo.babydaybook.prefs.PrefsMgr;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class PrefsUpgrade_270 {

	/**
	 * Maps a baby key to that baby's settings map. Gson serializes it whole at the end, so an
	 * empty source array writes {}.
	 */
	private ConcurrentHashMap<String, HashMap<String, BabySetting>> babySettingsByBaby = new ConcurrentHashMap<>();
	/**
	 * The map for the baby being processed. Both add methods put into it and register this same
	 * instance, so each baby ends with one map holding two entries.
	 */
	private HashMap<String, BabySetting> currentBabySettings;

	PrefsUpgrade_270() {
		AppLog.d("");

		initDailyActivityIconsPosition();
		try {
			migrateBabiesSettings();
		} catch (Exception e) {
			e.printStackTrace();
		}
		CachedPrefsMgr.getInstance().clearCachedPrefs();

		AppLog.d("");
	}

	private void initDailyActivityIconsPosition() {
		if (PrefsMgr.getInstance().
				prefs.getString("daily_activity_icons_position", "not_set")
				.equals("not_set")) {
			PrefsMgr.getInstance().prefs.edit().putString("daily_activity_icons_position", "bottom").apply();
		}
	}

	private void migrateBabiesSettings() throws Exception {

		AppLog.d("user_babies_settings_cache pref: " +
				CachedPrefsMgr.getInstance().getCachedPrefStringSet("user_babies_settings_cache"));

		JSONArray settingsArray = Static.getJSONArrayFromStringSet(
				CachedPrefsMgr.getInstance().getCachedPrefStringSet("user_babies_settings_cache"));

		// A null array ends the migration without writing user_babies_settings.
		if (settingsArray == null) {
			return;
		}
		AppLog.d("settingsArray: " + settingsArray.toString());

		for (int i = 0; i < settingsArray.length(); i++) {
			// Elements that are not JSON objects give null and are skipped.
			JSONObject jObj = settingsArray.optJSONObject(i);
			AppLog.d("jObj: " + jObj);

			if (jObj != null) {
				//reset for new baby
				currentBabySettings = new HashMap<>();

				// If a baby key repeats, the later entry's map replaces the earlier one in
				// babySettingsByBaby.
				String babyFbk = jObj.optString("key");
				BabySettings oldBabySettings = new BabySettings().
						fromJsonString(jObj.optString("value"));
				AppLog.d("oldBabySettings: " + oldBabySettings.toString());

				// The old muted flag is inverted, so muted true becomes notifications enabled
				// false.
				addNotificationsSetting(babyFbk, !oldBabySettings.isNotificationsMuted());
				addDaTypesConfig(babyFbk, oldBabySettings.getDataTypesConfig());
			}
		}
		PrefsMgr.getInstance().setSharedPrefString("user_babies_settings", new Gson().toJson(babySettingsByBaby));
	}

	private void addNotificationsSetting(String babyFbk, boolean isNotificationEnabled) {
		NotificationsEnabledSetting setting = new NotificationsEnabledSetting();
		setting.setNotificationsEnabled(isNotificationEnabled);
		String notificationsSettingFbk = Static.generateRandomUid();
		BabySetting babySetting = new BabySetting("NOTIFICATIONS", setting);
		babySetting.setSvt(-2L);
		currentBabySettings.put(notificationsSettingFbk, babySetting);
		babySettingsByBaby.put(babyFbk, currentBabySettings);
	}

	private void addDaTypesConfig(String babyFbk, String oldDaTypesConfig) {
		DaTypesConfig config = new DaTypesConfig(oldDaTypesConfig);
		String daTypesConfigFbk = Static.generateRandomUid();
		BabySetting babySetting = new BabySetting("DA_TYPES_CONFIG", config);
		babySetting.setSvt(-2L);
		currentBabySettings.put(daTypesConfigFbk, babySetting);
		babySettingsByBaby.put(babyFbk, currentBabySettings);
	}

}
