/*
 * Holds a reminder's display time and two flags, expired and notify, read from a map. A null map
 * gives a null reminder, which setupReminderLayout treats as no reminder.
 */
package com.ralrizo.plugins.baby_daybook_notifications.models;

import java.util.Map;

public class Reminder {
    private String formattedDateTime;
    private boolean expired;
    private boolean notifyUser;

    public static Reminder from(Map<String, Object> map) {
        if (map == null) return null;
        Reminder reminder = new Reminder();
        reminder.formattedDateTime = (String) map.get("formattedDateTime");
        reminder.expired = (boolean) map.get("expired");
        reminder.notifyUser = (boolean) map.get("notifyUser");
        return reminder;
    }

    public String getFormattedDateTime() {
        return formattedDateTime;
    }

    public boolean isExpired() {
        return expired;
    }

    public boolean shouldNotifyUser() {
        return notifyUser;
    }
}
