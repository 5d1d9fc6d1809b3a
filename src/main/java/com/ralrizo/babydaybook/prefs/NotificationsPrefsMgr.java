/*
 * Keeps notification bookkeeping as whole string sets in the private "BabyDaybook_notifications"
 * preferences file, through one instance made at class load. Callers store and read sets under
 * keys such as the two constants here, and can wipe the file.
 */
package com.ralrizo.babydaybook.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import com.ralrizo.babydaybook.MyApp;

import java.util.HashSet;
import java.util.Set;

public class NotificationsPrefsMgr {

    public static final String PREF_NOTIFICATIONS_CACHE = "notifications_cache";
    public static final String PREF_EXPIRED_REMINDERS_CACHE = "expired_reminders_cache";

    private final SharedPreferences prefs;
    private static NotificationsPrefsMgr instance = new NotificationsPrefsMgr();

    public static NotificationsPrefsMgr getInstance() {
        return instance;
    }

    public NotificationsPrefsMgr() {
        prefs = MyApp.getInstance().getSharedPreferences("BabyDaybook_notifications", Context.MODE_PRIVATE);
    }

    public void clearNotificationsPrefs() {
        prefs.edit().clear().apply();
    }

    public void setNotificationsPrefStringSet(String prefName, Set<String> prefValue) {
        prefs.edit().putStringSet(prefName, prefValue).apply();
    }

    public Set<String> getNotificationsPrefStringSet(String prefName) {
        // Returns the stored set itself, not a copy, and an empty set when the key is missing; per
        // the getStringSet contract, callers copy it before changing it.
        return prefs.getStringSet(prefName,
                new HashSet<String>());
    }
}
