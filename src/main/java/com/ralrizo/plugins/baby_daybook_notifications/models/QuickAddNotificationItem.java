/*
 * Holds one quick-add entry: a record, its reminder and type, the day's count and a formatted
 * time, each read from a map.
 */
package com.ralrizo.plugins.baby_daybook_notifications.models;

import java.util.Map;

public class QuickAddNotificationItem {
    private NotificationDa da;
    private Reminder reminder;
    private NotificationDaType daType;
    private int dayDaCount;
    private String formattedDateTime;

    /**
     * Unlike the nested factories, this one has no null check, so the caller must pass a real item
     * map. dayDaCount must be present as an Integer.
     */
    public static QuickAddNotificationItem from(Map<String, Object> map) {
        QuickAddNotificationItem item = new QuickAddNotificationItem();
        item.da = NotificationDa.from((Map<String, Object>) map.get("da"));
        item.reminder = Reminder.from((Map<String, Object>) map.get("reminder"));
        item.daType = NotificationDaType.from((Map<String, Object>) map.get("daType"));
        item.dayDaCount = (int) map.get("dayDaCount");
        item.formattedDateTime = (String) map.get("formattedDateTime");
        return item;
    }

    public NotificationDa getDa() {
        return da;
    }

    public Reminder getReminder() {
        return reminder;
    }

    public NotificationDaType getDaType() {
        return daType;
    }

    public int getDayDaCount() {
        return dayDaCount;
    }

    public String getFormattedDateTime() {
        // Same fallback as NotificationDetails: a null time gives the key name as text.
        return formattedDateTime != null ? formattedDateTime : "formattedDateTime";
    }
}
