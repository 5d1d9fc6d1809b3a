/*
 * Wraps the private "BabyDaybook_cached" preferences file as a key-value cache of string sets,
 * strings and ints under caller-chosen keys, such as the constants declared here. One instance is
 * built at class load from MyApp's context. Writes go through apply, so values change in memory at
 * once and reach disk later, and clearCachedPrefs empties the whole file in one step.
 */
package com.ralrizo.babydaybook.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import com.ralrizo.babydaybook.MyApp;

import java.util.HashSet;
import java.util.Set;

public class CachedPrefsMgr {

    public static final String PREF_USER_CREATED_BABIES_CACHE = "user_created_babies_cache";
    public static final String PREF_USER_CREATED_BABIES_SVT_CACHE = "user_created_babies_svt_cache";
    public static final String PREF_BABIES_CACHE = "babies_cache";
    public static final String PREF_USERS_CACHE = "users_cache";
    public static final String PREF_USER_PENDING_INVITES_CACHE = "user_pending_invites_cache";
    public static final String PREF_USER_PENDING_INVITES_SVT_CACHE = "user_pending_invites_svt_cache";
    public static final String PREF_USER_ACCEPTED_INVITES_CACHE = "user_accepted_invites_cache";
    public static final String PREF_USER_ACCEPTED_INVITES_SVT_CACHE = "user_accepted_invites_svt_cache";
    public static final String PREF_BABIES_PENDING_INVITES_CACHE = "babies_pending_invites_cache";
    public static final String PREF_BABIES_PENDING_INVITES_SVT_CACHE = "babies_pending_invites_svt_cache";
    public static final String PREF_BABIES_ACCEPTED_INVITES_CACHE = "babies_accepted_invites_cache";
    public static final String PREF_BABIES_ACCEPTED_INVITES_SVT_CACHE = "babies_accepted_invites_svt_cache";
    public static final String PREF_RETRY_REMOVE_JOB_SERVICE_CACHE = "retry_remove_job_service_cache";
    public static final String PREF_RETRY_REMOVE_JOBS_COUNT = "retry_remove_jobs_count";

    private SharedPreferences cachedPrefs;
    /**
     * Created in the static initializer, so MyApp.getInstance() must already return the
     * application when this class is first used.
     */
    private static CachedPrefsMgr instance = new CachedPrefsMgr();

    public static CachedPrefsMgr getInstance() {
        return instance;
    }

    public CachedPrefsMgr() {
        cachedPrefs = MyApp.getInstance().getSharedPreferences("BabyDaybook_cached", Context.MODE_PRIVATE);
    }

    public void setCachedPrefStringSet(String prefName, Set<String> prefValue) {
        cachedPrefs.edit().putStringSet(prefName, prefValue).apply();
    }

    public void setCachedPrefString(String prefName, String prefValue) {
        cachedPrefs.edit().putString(prefName, prefValue).apply();
    }

    public void setCachedPrefInt(String prefName, int prefValue) {
        cachedPrefs.edit().putInt(prefName, prefValue).apply();
    }

    public Set<String> getCachedPrefStringSet(String prefName) {
        // Returns a fresh copy, so callers may change it without touching the stored set; a
        // missing key yields an empty set.
        return new HashSet<>(cachedPrefs.getStringSet(prefName, new HashSet<String>()));
    }

    public String getCachedPrefString(String prefName) {
        // Null means the key was never written or the cache was cleared.
        return cachedPrefs.getString(prefName, null);
    }

    public int getCachedPrefInt(String prefName) {
        // A missing key reads as 0, so an absent count such as PREF_RETRY_REMOVE_JOBS_COUNT and a
        // stored 0 look the same.
        return cachedPrefs.getInt(prefName, 0);
    }

    public void clearCachedPrefs() {
        // Drops every key in this file only; the app's other preference files keep their values.
        cachedPrefs.edit().clear().apply();
    }
}
