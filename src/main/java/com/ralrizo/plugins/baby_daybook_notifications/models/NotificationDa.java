/*
 * Holds one record's uid, its timer start and end times in milliseconds and a side string, read
 * from a map. The views treat an end time of 0 as still running.
 */
package com.ralrizo.plugins.baby_daybook_notifications.models;

import java.util.Map;

public class NotificationDa {
    private String uid;
    private long timerStartMillis;
    private long endMillis;
    private String side;

    public static NotificationDa from(Map<String, Object> map) {
        if (map == null) return null;
        NotificationDa da = new NotificationDa();
        da.uid = (String) map.get("uid");
        // Small values may arrive as Integer instead of Long
        try {
            // The long cast fails with ClassCastException on an Integer, and the catch retries as
            // int and widens it, so 5000 stored as Integer becomes 5000L. A missing key throws
            // NullPointerException in both branches.
            da.timerStartMillis = (long) map.get("timerStartMillis");
        } catch (Exception e) {
            da.timerStartMillis = (int) map.get("timerStartMillis");
        }
        try {
            da.endMillis = (long) map.get("endMillis");
        } catch (Exception e) {
            da.endMillis = (int) map.get("endMillis");
        }
        da.side = (String) map.get("side");
        return da;
    }

    public String getUid() {
        return uid;
    }

    public long getTimerStartMillis() {
        return timerStartMillis;
    }

    public long getEndMillis() {
        return endMillis;
    }

    public String getSide() {
        return side;
    }
}
