/*
 * Keeps the app's settings and a separate set of cached string sets in two private
 * SharedPreferences files, both opened from the application context. Callers go through the single
 * eagerly built instance. They either read and write the settings file directly through the public
 * field or use the cached-set helpers. The cached file can be wiped in one call without touching
 * the settings.
 */
package com.ralrizo.babydaybook.settings;

import android.content.Context;
import android.content.SharedPreferences;

import com.ralrizo.babydaybook.MyApp;

import java.util.HashSet;
import java.util.Set;

public class PrefsMgr {
    /**
     * Built when the class is first initialized, and the constructor calls MyApp.getInstance(), so
     * the application object must already exist the first time PrefsMgr is touched.
     */
    private static PrefsMgr instance = new PrefsMgr();

    public static final String NAME = "BabyDaybook";
    public static final String NAME_CACHED = "BabyDaybook_cached";
    public static final String
            PREF_ENC_PRO = "pro",
            PREF_ENC_TEMP_UNLOCKED_STATS = "temp_unlocked_stats",
            PREF_ENC_TEMP_UNLOCKED_TIMELINE = "temp_unlocked_timeline",
            PREF_ENC_TEMP_UNLOCKED_EXPORT = "temp_unlocked_export",
            PREF_ACTIVE_BABY_UID = "active_baby_uid",
            PREF_LAST_BREASTFEEDING_FROM_START = "last_breastfeeding_from_start",
            PREF_LOCALE = "locale",
            PREF_TEMPERATURE_UNITS = "temperature_units",
            PREF_UNITS_SYSTEM = "units_system",
            PREF_UNITS_SYSTEM_GROWTH = "units_system_growth",
            PREF_DATE_PICKER_STYLE = "date_picker_style",
            PREF_TIME_PICKER_STYLE = "time_picker_style",
            PREF_SCREEN_ORIENTATION = "screen_orientation",
            PREF_DAILY_ACTIVITY_ICONS_POSITION = "daily_activity_icons_position",
            PREF_UPGRADE_VERSION_CODE = "upgrade_version_code",
            PREF_WELCOME_CHANGELOG_VERSION_CODE = "welcome_popup_version_code",
            PREF_ENABLED_TIMELINE_DA_TYPES = "enabled_timeline_da_types",
            PREF_APP_OPENED_COUNTER = "app_opened_counter";

    public static final String
            TEMPERATURE_UNITS_CELSIUS = "celsius",
            TEMPERATURE_UNITS_FAHRENHEIT = "fahrenheit";

    public static final String
            UNITS_SYSTEM_METRIC = "metric",
            UNITS_SYSTEM_IMPERIAL = "imperial";

    public static final String
            PICKER_STYLE_MATERIAL = "material",
            PICKER_STYLE_SPINNERS = "spinners";

    public static final String
            SCREEN_ORIENTATION_AUTO = "auto",
            SCREEN_ORIENTATION_PORTRAIT = "portrait",
            SCREEN_ORIENTATION_LANDSCAPE = "landscape";

    public static final String
            DAILY_ACTIVITY_ICONS_POSITION_TOP = "top",
            DAILY_ACTIVITY_ICONS_POSITION_BOTTOM = "bottom";

    public static final String INTRO_DISPLAYED = "intro_displayed";

    /**
     * Keys meant for the cached file, used through setCachedPref and getCachedPrefStringSet, so
     * that clearCachedPrefs removes all of them together.
     */
    public static final String
            PREF_USERS_CACHE = "users_cache",
            PREF_NOTIFICATIONS_CACHE = "notifications_cache",
            PREF_BABIES_PENDING_INVITES_CACHE = "babies_pending_invites_cache",
            PREF_BABIES_ACCEPTED_INVITES_CACHE = "babies_accepted_invites_cache",
            PREF_USER_BABIES_SETTINGS_CACHE = "user_babies_settings_cache",
            PREF_USER_CREATED_BABIES_CACHE = "user_created_babies_cache",
            PREF_USER_ACCEPTED_INVITES_CACHE = "user_accepted_invites_cache";

    /**
     * Public, so other code reads and edits the settings file directly instead of going through
     * getters.
     */
    public SharedPreferences sharedPrefs;
    private SharedPreferences cachedPrefs;

    public static PrefsMgr getInstance() {
        return instance;
    }

    public PrefsMgr() {
        sharedPrefs = MyApp.getInstance().getSharedPreferences(PrefsMgr.NAME, Context.MODE_PRIVATE);
        cachedPrefs = MyApp.getInstance().getSharedPreferences(PrefsMgr.NAME_CACHED, Context.MODE_PRIVATE);
    }

    /**
     * Returns DAILY_ACTIVITY_ICONS_POSITION_TOP when the key has never been written.
     */
    public String getDailyActivityIconsPositionPrefValue() {
        return sharedPrefs.getString(PREF_DAILY_ACTIVITY_ICONS_POSITION, DAILY_ACTIVITY_ICONS_POSITION_TOP);
    }

    /**
     * Replaces the whole stored set under prefName. apply() writes to disk asynchronously, but the
     * in-memory value changes at once.
     */
    public void setCachedPref(String prefName, Set<String> newStringSet) {
        cachedPrefs.edit().putStringSet(prefName, newStringSet).apply();
    }

    /**
     * A missing key yields a new empty HashSet, never null, so callers can iterate the result
     * without a check.
     */
    public Set<String> getCachedPrefStringSet(String prefName) {
        return cachedPrefs.getStringSet(prefName, new HashSet<>());
    }

    /**
     * Clears every key in the cached file only; the settings file is left as it is.
     */
    public void clearCachedPrefs() {
        cachedPrefs.edit().clear().apply();
    }
}
