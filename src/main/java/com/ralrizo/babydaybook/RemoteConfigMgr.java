/*
 * Wraps remote config for app-update and ad settings. The eagerly built instance optionally turns
 * on developer mode, installs defaults, then starts a fetch. Getters read whatever values are
 * active: the defaults until a fetch succeeds and is activated. Getters re-read the config on each
 * call, so callers see new values once activation happens.
 */
package com.ralrizo.babydaybook;

import android.support.annotation.NonNull;

import com.ralrizo.babydaybook.log.AppLog;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

import java.util.HashMap;

public class RemoteConfigMgr {

    private static RemoteConfigMgr instance = new RemoteConfigMgr();

    private final FirebaseRemoteConfig remoteConfig;

    private RemoteConfigMgr() {
        remoteConfig = FirebaseRemoteConfig.getInstance();

        // Developer mode is set before the fetch below, which reads it to choose the cache
        // expiration.
        if (AppConfig.isFlavorDev()) {
            FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                    .setDeveloperModeEnabled(true)
                    .build();
            remoteConfig.setConfigSettings(configSettings);
        }

        // Defaults go in before fetching, so every getter returns a value even if the fetch fails
        // or has not finished yet.
        applyDefaults();

        fetchConfig();
    }

    public static RemoteConfigMgr getInstance() {
        return instance;
    }

    private void applyDefaults() {
        HashMap<String, Object> configValues = new HashMap<>();
        configValues.put("required_app_version", false);
        configValues.put("ad_provider", "admob");
        configValues.put("ad_mob_unit_id", "AD_MOB_UNIT_ID_PLACEHOLDER");
        configValues.put("show_upgrade_instead_of_ad_percent", 5L);
        configValues.put("interstitial_interval_minutes", 180);
        configValues.put("show_banner", true);
        configValues.put("show_interstitial", true);

        remoteConfig.setDefaults(configValues);
    }

    private void fetchConfig() {
        // In seconds: a cached result younger than one hour is reused instead of contacting the
        // server. Developer mode drops this to 0, so every fetch goes to the server.
        long cacheExpiration = 3600;
        if (remoteConfig.getInfo().getConfigSettings().isDeveloperModeEnabled()) {
            cacheExpiration = 0;
        }

        // The completion callback runs on the shared ExecutorMgr pool, not on the main thread.
        remoteConfig.fetch(cacheExpiration).addOnCompleteListener(ExecutorMgr.getInstance().getExecutor(),
                new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        // On failure nothing is activated, so the previously active or default
                        // values stay in effect.
                        if (task.isSuccessful()) {
                            // After config data is successfully fetched, it must be activated before newly
                            // fetched values are returned.
                            remoteConfig.activateFetched();

                            AppLog.d("required_app_version: " + getRequiredAppVersion());
                            AppLog.d("appUpdateRequired: " + isAppUpdateRequired());
                            AppLog.d("adProvider: " + getAdProvider());
                            AppLog.d("adMobUnitId: " + getAdMobUnitId());
                            AppLog.d("showUpgradeInsteadOfAdPercent: " + getShowUpgradeInsteadOfAdPercent());
                            AppLog.d("interstitialIntervalMinutes: " + getInterstitialIntervalMinutes());
                            AppLog.d("showBanner: " + getShowBanner());
                            AppLog.d("showInterstitial: " + getShowInterstitial());
                        }
                    }
                });
    }

    public boolean isAppUpdateRequired() {
        // Example: a required version of 120 with a version code of 118 gives true. A version code
        // equal or higher gives false.
        return Static.getAppVersionCode() < getRequiredAppVersion();
    }

    private long getRequiredAppVersion() {
        return remoteConfig.getLong("required_app_version");
    }

    public String getAdProvider() {
        return remoteConfig.getString("ad_provider");
    }

    /**
     * The app ID follows the unit ID. Only the alternate unit value selects the alternate app ID;
     * any other value, including the default, selects the main one.
     */
    public String getAdMobAppId() {
        if (getAdMobUnitId().equals("AD_MOB_ALT_UNIT_ID_PLACEHOLDER")) {
            return "AD_MOB_ALT_APP_ID_PLACEHOLDER";
        } else {
            return "AD_MOB_APP_ID_PLACEHOLDER";
        }
    }

    /**
     * Uses the same switch as getAdMobAppId, so for the same unit value the interstitial unit
     * comes from the same set as the app ID.
     */
    public String getAdMobInterstitialUnitId() {
        if (getAdMobUnitId().equals("AD_MOB_ALT_UNIT_ID_PLACEHOLDER")) {
            return "AD_MOB_ALT_INTERSTITIAL_UNIT_ID_PLACEHOLDER";
        } else {
            return "AD_MOB_INTERSTITIAL_UNIT_ID_PLACEHOLDER";
        }
    }

    public String getAdMobUnitId() {
        return remoteConfig.getString("ad_mob_unit_id");
    }

    public long getShowUpgradeInsteadOfAdPercent() {
        return remoteConfig.getLong("show_upgrade_instead_of_ad_percent");
    }

    public long getInterstitialIntervalMinutes() {
        return remoteConfig.getLong("interstitial_interval_minutes");
    }

    public boolean getShowBanner() {
        return remoteConfig.getBoolean("show_banner");
    }

    public boolean getShowInterstitial() {
        return remoteConfig.getBoolean("show_interstitial");
    }
}
