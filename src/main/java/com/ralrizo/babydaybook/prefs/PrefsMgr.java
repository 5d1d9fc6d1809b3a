/*
 * Central store for app-wide settings in the private "BabyDaybook" preferences file: units, picker
 * styles, timeline options, stats intervals, the active baby and assorted flags. Most getters read
 * one key with a fixed default, and the unit checks compare the stored string with the non-default
 * constant. The pro and debug flags are stored as strings passed through AES256Cipher with the
 * device uid. The constructor reads them once into fields, and afterwards only the turnOn/turnOff
 * methods change them, writing the preference and posting EventBus events. The active-baby and
 * timeline-filter setters post events too.
 */
package com.ralrizo.babydaybook.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;

import com.ralrizo.babydaybook.AppConfig;
import com.ralrizo.babydaybook.MyApp;
import com.ralrizo.babydaybook.analytics.AnalyticsMgr;
import com.ralrizo.babydaybook.events.ActiveBabyChangedEvent;
import com.ralrizo.babydaybook.events.DebugStatusChangedEvent;
import com.ralrizo.babydaybook.events.FilteredTimelineDaTypesChangedEvent;
import com.ralrizo.babydaybook.events.ProStatusChangedEvent;
import com.ralrizo.babydaybook.log.AppLog;
import com.ralrizo.babydaybook.utils.AES256Cipher;
import com.ralrizo.babydaybook.utils.MyDevice;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;

public class PrefsMgr {

    public static final String NAME = "BabyDaybook";
    public static final String PICKER_STYLE_MATERIAL = "material";
    public static final String PICKER_STYLE_SPINNERS = "spinners";
    public static final String DA_ICONS_POS_TOP = "top";
    public static final String DA_ICONS_POS_BOTTOM = "bottom";
    public static final String TEMPERATURE_UNITS_CELSIUS = "celsius";
    public static final String TEMPERATURE_UNITS_FAHRENHEIT = "fahrenheit";
    public static final String VOLUME_UNITS_MILLILITERS = "milliliters";
    public static final String VOLUME_UNITS_FLUID_OUNCES = "fluid_ounces";
    public static final String GROWTH_WEIGHT_UNITS_KILOGRAMS = "kilograms";
    public static final String GROWTH_WEIGHT_UNITS_POUNDS_AND_OUNCES = "pounds_and_ounces";
    public static final String GROWTH_HEIGHT_UNITS_CENTIMETERS = "centimeters";
    public static final String GROWTH_HEIGHT_UNITS_INCHES = "inches";
    /**
     * Same strings as the height constants, so a stored value means the same unit in either
     * setting.
     */
    public static final String GROWTH_HEAD_SIZE_UNITS_CENTIMETERS = "centimeters";
    public static final String GROWTH_HEAD_SIZE_UNITS_INCHES = "inches";

    public static final String PREF_TEMPERATURE_UNITS = "temperature_units";
    public static final String PREF_VOLUME_UNITS = "volume_units";
    public static final String PREF_GROWTH_WEIGHT_UNITS = "growth_weight_units";
    public static final String PREF_GROWTH_HEIGHT_UNITS = "growth_height_units";
    public static final String PREF_GROWTH_HEAD_SIZE_UNITS = "growth_head_size_units";

    public static final String PREF_NIGHT_MODE_ENABLED = "night_mode_enabled";
    public static final String PREF_DAY_TIMELINE_ENABLED = "day_timeline_enabled";
    public static final String PREF_SHOW_ICONS_IN_TIMELINE = "show_icons_in_timeline";
    public static final String PREF_DATE_PICKER_STYLE = "date_picker_style";
    public static final String PREF_TIME_PICKER_STYLE = "time_picker_style";
    public static final String PREF_LAST_BREASTFEEDING_FROM_START = "last_breastfeeding_from_start";
    public static final String PREF_COMPARE_IN_GROWTH = "compare_in_growth";

    public static final String PREF_USER_SIGNED_IN = "user_signed_in";
    public static final String PREF_WAS_USER_INVITED = "was_user_invited";
    public static final String PREF_NUMBER_OF_INVITED_FRIENDS = "number_of_invited_friends";
    /**
     * Keys marked ENC hold values passed through AES256Cipher.encodeString with the device uid,
     * not plain text.
     */
    public static final String PREF_ENC_DEBUG = "debug";
    public static final String PREF_ENC_PRO = "pro";
    public static final String PREF_TRIAL = "trial";
    public static final String PREF_SHOW_DAY_SUMMARY_EXPANDED = "show_day_summary_expanded";
    public static final String PREF_DAILY_ACTIVITY_ICONS_POSITION = "daily_activity_icons_position";
    public static final String PREF_TIMELINE_ORIENTATION = "timeline_orientation";
    public static final String PREF_LOCALE = "locale";
    public static final String PREF_ADS_CONSENTED = "ads_consented";

    public static final String PREF_APP_OPENED_COUNTER = "app_opened_counter";
    public static final String PREF_APP_RATED = "app_rated";
    public static final String INTRO_DISPLAYED = "intro_displayed";
    public static final String PREF_PREFS_UPGRADE_VERSION_CODE = "prefs_upgrade_version_code";
    public static final String PREF_WELCOME_CHANGELOG_VERSION_CODE = "welcome_popup_version_code";
    public static final String PREF_APP_UPGRADE_VERSION_CODE = "upgrade_version_code";
    public static final String PREF_ENC_APP_FIRST_LAUNCH_DATE = "app_first_launch";
    public static final String PREF_LAST_INTERSTITIAL_TIME = "last_interstitial_time";
    public static final String PREF_ACTIVE_BABY_UID = "active_baby_uid";
    public static final String PREF_USER_BABIES_SETTINGS = "user_babies_settings";
    public static final String PREF_FILTERED_TIMELINE_DA_TYPES = "filtered_timeline_da_types";

    // stats
    public static final String PREF_STATS_INTERVAL = "stats_interval";
    public static final String PREF_EXPORT_TO_FILE_INTERVAL = "export_to_file_interval";
    public static final String PREF_STATS_LAST_DA_TYPE = "stats_last_da_type";
    public static final String PREF_STATS_LAST_TAB = "stats_last_tab";
    /**
     * Allowed interval values for stats and export; index 0 is the default for both getters.
     */
    public static final String[] TIME_INTERVALS = {
            "last_7_days",
            "last_14_days",
            "last_30_days",
            "this_month",
            "last_month",
            "since_birthday"};

    /**
     * Built in the static initializer, so the constructor runs on first use of the class and needs
     * MyApp.getInstance() to return the application by then.
     */
    private static PrefsMgr instance = new PrefsMgr();
    public SharedPreferences prefs;
    /**
     * Cached pro flag, loaded in the constructor and then changed only by turnOnPro and
     * turnOffPro; other writes to PREF_ENC_PRO go unseen until a new instance is built.
     */
    private boolean proOn;
    private boolean debugOn;

    public static PrefsMgr getInstance() {
        return instance;
    }

    public PrefsMgr() {
        prefs = MyApp.getInstance().getSharedPreferences(NAME, Context.MODE_PRIVATE);
        // prefs must be set first, because both readers use it and may write through turnOffPro or
        // turnOffDebug on an exception.
        proOn = readProFromPrefs();
        // Short-circuit: outside the dev flavor readDebugFromPrefs is not called, so it neither
        // reads nor rewrites PREF_ENC_DEBUG there.
        debugOn = AppConfig.isFlavorDev() && readDebugFromPrefs();
    }

    public void setSharedPrefString(String prefName, String prefValue) {
        // Generic setter for keys with no dedicated method; apply updates memory at once and
        // writes to disk later.
        prefs.edit().putString(prefName, prefValue).apply();
    }

    public String getSharedPrefString(String prefName) {
        return prefs.getString(prefName, null);
    }

    public String getPrefDatePickerStyle() {
        return prefs.getString(PREF_DATE_PICKER_STYLE, PICKER_STYLE_MATERIAL);
    }

    public String getPrefTimePickerStyle() {
        return prefs.getString(PREF_TIME_PICKER_STYLE, PICKER_STYLE_MATERIAL);
    }

    public boolean getPrefLastBreastfeedingFromStart() {
        return prefs.getBoolean(PREF_LAST_BREASTFEEDING_FROM_START, true);
    }

    public String getPrefActiveBabyUid() {
        return prefs.getString(PREF_ACTIVE_BABY_UID, null);
    }

    public void setPrefActiveBabyUid(String activeBabyUid, boolean sendBroadcast) {
        // A null uid falls back to the first baby found in SQLite, so clearing the active baby
        // picks another one when any exist.
        if (activeBabyUid == null) {
            activeBabyUid = MyApp.getInstance().uiDataCtrl.getFirstBabyUidFromSqlite();
            if (activeBabyUid == null) {
                // No babies at all: null is stored, which removes the key, and no event is posted
                // since nothing became active.
                sendBroadcast = false;
            }
        }
        prefs.edit().putString(PREF_ACTIVE_BABY_UID, activeBabyUid).apply();
        if (sendBroadcast) {
            EventBus.getDefault().post(new ActiveBabyChangedEvent());
        }
    }

    public boolean isItActiveBaby(@NonNull String babyUid) {
        // False when no active baby is stored; the preference is read twice, once for the null
        // check and once for the comparison.
        return getPrefActiveBabyUid() != null && getPrefActiveBabyUid().equals(babyUid);
    }

    public String getPrefLocale() {
        // An empty string, not null, means no locale was chosen.
        return prefs.getString(PREF_LOCALE, "");
    }

    public boolean wasUserInvited() {
        return prefs.getBoolean(PREF_WAS_USER_INVITED, false);
    }

    public boolean wasAppRated() {
        return prefs.getBoolean(PREF_APP_RATED, false);
    }

    public int getNumberOfFriendInvitationsFromPref() {
        // Reads the same key as getPrefNumberOfInvitedFriends, so both return the same count.
        return prefs.getInt(PREF_NUMBER_OF_INVITED_FRIENDS, 0);
    }

    public String getPrefTemperatureUnits() {
        return prefs.getString(PREF_TEMPERATURE_UNITS, TEMPERATURE_UNITS_CELSIUS);
    }

    public String getPrefVolumeUnits() {
        return prefs.getString(PREF_VOLUME_UNITS, VOLUME_UNITS_MILLILITERS);
    }

    public String getPrefGrowthWeightUnits() {
        return prefs.getString(PREF_GROWTH_WEIGHT_UNITS, GROWTH_WEIGHT_UNITS_KILOGRAMS);
    }

    public String getPrefGrowthHeightUnits() {
        return prefs.getString(PREF_GROWTH_HEIGHT_UNITS, GROWTH_HEIGHT_UNITS_CENTIMETERS);
    }

    public String getPrefGrowthHeadSizeUnits() {
        return prefs.getString(PREF_GROWTH_HEAD_SIZE_UNITS, GROWTH_HEAD_SIZE_UNITS_CENTIMETERS);
    }

    public boolean isPrefTemperatureFahrenheit() {
        // Any stored value other than fahrenheit, including an unknown one, counts as celsius; the
        // unit checks below follow the same pattern.
        return getPrefTemperatureUnits().equals(TEMPERATURE_UNITS_FAHRENHEIT);
    }

    public boolean isPrefVolumeUnitsFluidOunces() {
        return getPrefVolumeUnits().equals(VOLUME_UNITS_FLUID_OUNCES);
    }

    public boolean isPrefGrowthWeightUnitsPoundsAndOunces() {
        return getPrefGrowthWeightUnits().equals(GROWTH_WEIGHT_UNITS_POUNDS_AND_OUNCES);
    }

    public boolean isPrefGrowthHeightUnitsInches() {
        return getPrefGrowthHeightUnits().equals(GROWTH_HEIGHT_UNITS_INCHES);
    }

    public boolean isPrefGrowthHeadSizeUnitsInches() {
        return getPrefGrowthHeadSizeUnits().equals(GROWTH_HEAD_SIZE_UNITS_INCHES);
    }

    public boolean isPrefShowSummaryExpanded() {
        return prefs.getBoolean(PREF_SHOW_DAY_SUMMARY_EXPANDED, true);
    }

    public int getPrefNumberOfInvitedFriends() {
        return prefs.getInt(PREF_NUMBER_OF_INVITED_FRIENDS, 0);
    }

    public String getPrefAppFirstLaunchDate() {
        // The stored date is encoded with the device uid; if decoding throws, null is returned,
        // just as when the key is absent.
        String encFirstLaunchDate = prefs.getString(PREF_ENC_APP_FIRST_LAUNCH_DATE, null);
        String firstLaunchDate = null;
        if (encFirstLaunchDate != null) {
            try {
                firstLaunchDate = AES256Cipher.decodeString(encFirstLaunchDate, MyDevice.getInstance().deviceUid);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return firstLaunchDate;
    }

    public boolean isPrefNightModeEnabled() {
        return prefs.getBoolean(PREF_NIGHT_MODE_ENABLED, false);
    }

    public boolean isPrefDayTimelineEnabled() {
        return prefs.getBoolean(PREF_DAY_TIMELINE_ENABLED, false);
    }

    public boolean isPrefShowIconsInTimelineEnabled() {
        return prefs.getBoolean(PREF_SHOW_ICONS_IN_TIMELINE, true);
    }

    public String getPrefStatsInterval() {
        // Default is the first interval, "last_7_days".
        return prefs.getString(PREF_STATS_INTERVAL, TIME_INTERVALS[0]);
    }

    public String getPrefExportToFileInterval() {
        return prefs.getString(PREF_EXPORT_TO_FILE_INTERVAL, TIME_INTERVALS[0]);
    }

    public String getPrefStatsLastDaType() {
        return prefs.getString(PREF_STATS_LAST_DA_TYPE, null);
    }

    public int getPrefStatsLastTab() {
        return prefs.getInt(PREF_STATS_LAST_TAB, 0);
    }

    public boolean isPrefCompareInGrowthEnabled() {
        return prefs.getBoolean(PREF_COMPARE_IN_GROWTH, true);
    }

    public ArrayList<String> getPrefFilteredTimelineDaTypes() {
        // Copied into a list so the set from getStringSet is never changed; set order is not kept.
        Set<String> set = prefs.getStringSet(PREF_FILTERED_TIMELINE_DA_TYPES, new HashSet<String>());
        ArrayList<String> list = new ArrayList<>();
        list.addAll(set);
        return list;
    }

    public void setPrefFilteredTimelineDaTypes(ArrayList<String> daTypes) {
        // The HashSet drops duplicates and list order. The event is posted after apply, whose
        // in-memory update is immediate, so handlers calling the getter see the new list.
        prefs.edit().putStringSet(PREF_FILTERED_TIMELINE_DA_TYPES, new HashSet<String>(daTypes)).apply();
        EventBus.getDefault().post(new FilteredTimelineDaTypesChangedEvent());
    }

    public String getPrefDaIconsPosition() {
        return prefs.getString(PREF_DAILY_ACTIVITY_ICONS_POSITION, DA_ICONS_POS_TOP);
    }

    public String getPrefTimelineOrientation() {
        // Default is the literal "ORIENTATION_HORIZONTAL", which is not among the constants
        // declared here.
        return prefs.getString(PREF_TIMELINE_ORIENTATION, "ORIENTATION_HORIZONTAL");
    }

    public boolean getPrefAdsConsented() {
        return prefs.getBoolean(PREF_ADS_CONSENTED, false);
    }

    public boolean isProOn() {
        return proOn;
    }

    /**
     * Pro is on only when the stored value decodes to exactly "true"; a missing key gives false.
     * Any exception removes the key through turnOffPro, which also posts ProStatusChangedEvent
     * while the constructor is still running.
     */
    private boolean readProFromPrefs() {
        boolean isProOn = false;
        try {
            String encryptedPrefValue = prefs.getString(PREF_ENC_PRO, null);
            AppLog.d("encryptedPrefValue: " + encryptedPrefValue);
            if (encryptedPrefValue != null) {
                if (AES256Cipher.decodeString(encryptedPrefValue, MyDevice.getInstance().deviceUid).equals("true")) {
                    isProOn = true;
                }
            }
        } catch (Exception e) {
            AppLog.e("Exception: " + e);
            turnOffPro();
            isProOn = false;
        }
        return isProOn;
    }

    public void turnOnPro() {
        AppLog.d("proOn: " + proOn);
        // Already on: no write, event or analytics call.
        if (!proOn) {
            try {
                String encryptedStringValue = AES256Cipher.encodeString("true", MyDevice.getInstance().deviceUid);
                prefs.edit().putString(PREF_ENC_PRO, encryptedStringValue).apply();
                // Set only after the write is queued. If encoding throws, proOn stays false, but
                // the event and analytics call below still run.
                proOn = true;
            } catch (Exception e) {
                AppLog.e("Exception: " + e);
            }
            EventBus.getDefault().post(new ProStatusChangedEvent());
            AnalyticsMgr.getInstance().logIsProEvent();
        }
    }

    public void turnOffPro() {
        AppLog.d("proOn: " + proOn);
        // Removes the key rather than storing an encoded false; an absent key also reads back as
        // off. This runs and posts the event even when pro was already off.
        prefs.edit().remove(PREF_ENC_PRO).apply();
        proOn = false;
        EventBus.getDefault().post(new ProStatusChangedEvent());
    }

    public boolean isDebugOn() {
        return debugOn;
    }

    /**
     * Debug reads as on when the key is absent or decodes to "debug_true", and as off for any
     * other decoded value. A decode exception stores an encoded "debug_false" through turnOffDebug
     * and returns false.
     */
    private boolean readDebugFromPrefs() {
        boolean isDebugOn = false;
        try {
            String encryptedPrefValue = prefs.getString(PREF_ENC_DEBUG, null);
            if (encryptedPrefValue == null) {
                isDebugOn = true;
            } else if (AES256Cipher.decodeString(encryptedPrefValue, MyDevice.getInstance().deviceUid).equals("debug_true")) {
                isDebugOn = true;
            }
        } catch (Exception e) {
            AppLog.e("Exception: " + e);
            turnOffDebug();
        }
        return isDebugOn;
    }

    /**
     * Unlike the constructor, this does not check the flavor, so it can switch debug on in any
     * build.
     */
    public void turnOnDebug() {
        if (!debugOn) {
            try {
                String encryptedStringValue = AES256Cipher.encodeString("debug_true", MyDevice.getInstance().deviceUid);
                prefs.edit().putString(PREF_ENC_DEBUG, encryptedStringValue).apply();
                debugOn = true;
            } catch (Exception e) {
                AppLog.e("Exception: " + e);
            }
            // Posted even if encoding threw and debugOn stayed false.
            EventBus.getDefault().post(new DebugStatusChangedEvent());
        }
    }

    /**
     * Writes an encoded "debug_false" instead of removing the key, because readDebugFromPrefs
     * treats an absent key as on.
     */
    public void turnOffDebug() {
        try {
            String encryptedStringValue = AES256Cipher.encodeString("debug_false", MyDevice.getInstance().deviceUid);
            prefs.edit().putString(PREF_ENC_DEBUG, encryptedStringValue).apply();
            debugOn = false;
        } catch (Exception e) {
            AppLog.e("Exception: " + e);
        }
        EventBus.getDefault().post(new DebugStatusChangedEvent());
    }
}
