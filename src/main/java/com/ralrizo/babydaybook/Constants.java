/*
 * Shared constants for reminders, sync batch sizes, limits and discounts. The reminder interval is
 * AlarmManager.INTERVAL_HOUR * 3, which is three hours in milliseconds (10,800,000).
 */
package com.ralrizo.babydaybook;

import android.app.AlarmManager;

public class Constants {
    /*
     * Alarm reminder for forgotten active activities
     */
    public static final long DEFAULT_REMINDER_INTERVAL = AlarmManager.INTERVAL_HOUR * 3;

    public static final long INITIAL_SVT = 2;

    public static final long SVT_LOCAL_FCM = -3;
    public static final long SVT_LOCAL = -2;
    public static final long SVT_REMOTE_FCM = 0;
    public static final long SVT_REMOTE = 1;

    public static final int RESUME_ALLOWED_MINUTES = 15;
    /**
     * In milliseconds: 5 * 60 * 1000 = 300,000 ms, or five minutes.
     */
    public static final int BREASTFEEDING_GROUPING_INTERVAL = 5 * 60 * 1000;

    public static final int STATS_CHARTS_ANIM_DURATION = 300;

    /*
     * Maximum items to batch write to Firebase at a time
     */
    public static final int MAX_FIREBASE_DA_MAP_SIZE = 999;
    /**
     * 999 + 501 = 1500.
     */
    public static final int MAX_SQLITE_DA_MAP_SIZE = MAX_FIREBASE_DA_MAP_SIZE + 501;
    /**
     * Fixed once at class load. isFlavorDev returns false as written, so this is 60.
     */
    public static final int SYNC_MISSING_COUNT_DOWN_LATCH_TIMEOUT = AppConfig.isFlavorDev() ? 10 : 60;
    public static final int TIMELINE_LOADER_FREQUENCY = 18;
    public static final int MAX_ALLOWED_UNSYNCED_ITEMS = 500;
    public static final int MAX_CAREGIVERS = 5;
    public static final int DA_COUNT_TO_RESET_LISTENERS = 50;
    public static final int FIREBASE_LISTENER_ITEMS_LIMIT = 1500;
    public static final int MAX_EXTRAS_FOR_JOB = 30;

    public static final String INVITER_DISCOUNT = "25%";
    public static final String INVITEE_DISCOUNT = "15%";

    public static final int AD_FREE_DAYS = 1;
    public static final int FEATURE_LIMIT_DAYS = 3;

}
