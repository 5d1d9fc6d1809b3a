/*
 * Gathers what one notification view needs from a nested map: the baby, the current record, its
 * reminder and type, counts, ids, display strings and side labels. Each nested map goes to that
 * model's own factory, and those factories return null for an absent entry, so baby, da, reminder
 * and daType can each be null. isDaInProgress combines the type's end-time flag with the record's
 * end time to tell the views which state to draw.
 */
package com.ralrizo.plugins.baby_daybook_notifications.models;

import java.util.Map;

public class NotificationDetails {
    private NotificationBaby baby;
    private NotificationDa da;
    private Reminder reminder;
    private NotificationDaType daType;
    private int dayDaCount;
    private int notificationId;
    private String notificationHash;
    private String userPhotoUrl;
    private String formattedDateTime;
    private int position;
    private boolean lastBreastfeedingFromStart;
    private String leftSideString;
    private String rightSideString;

    public static NotificationDetails from(Map<String, Object> map) {
        NotificationDetails details = new NotificationDetails();
        // The unchecked casts assume each nested value is a Map<String, Object>; any other type
        // throws ClassCastException here.
        details.baby = NotificationBaby.from((Map<String, Object>) map.get("baby"));
        details.da = NotificationDa.from((Map<String, Object>) map.get("da"));
        details.reminder = Reminder.from((Map<String, Object>) map.get("reminder"));
        details.daType = NotificationDaType.from((Map<String, Object>) map.get("daType"));
        // The int and boolean fields are unboxed, so each key must be present with the exact boxed
        // type or parsing throws.
        details.dayDaCount = (int) map.get("dayDaCount");
        details.notificationId = (int) map.get("notificationId");
        details.notificationHash = (String) map.get("notificationHash");
        details.userPhotoUrl = (String) map.get("userPhotoUrl");
        details.formattedDateTime = (String) map.get("formattedDateTime");
        details.position = (int) map.get("position");
        details.lastBreastfeedingFromStart = (boolean) map.get("lastBreastfeedingFromStart");
        details.leftSideString = (String) map.get("leftSideString");
        details.rightSideString = (String) map.get("rightSideString");
        return details;
    }

    public NotificationBaby getBaby() {
        return baby;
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

    public int getNotificationId() {
        return notificationId;
    }

    public String getNotificationHash() {
        return notificationHash;
    }

    public String getUserPhotoUrl() {
        return userPhotoUrl;
    }

    public String getFormattedDateTime() {
        // A null value falls back to the literal key name, so views that set this text never
        // receive null.
        return formattedDateTime != null ? formattedDateTime : "formattedDateTime";
    }

    public int getPosition() {
        return position;
    }

    public boolean isDaInProgress() {
        // daType is dereferenced first, so it must not be null. When the type has no end time the
        // record is not checked. An end-time type whose record has end 0 returns true.
        return daType.isWithEndTime() && da != null && da.getEndMillis() == 0;
    }

    public boolean isLastBreastfeedingFromStart() {
        return lastBreastfeedingFromStart;
    }

    public String getLeftSideString() {
        return leftSideString;
    }

    public String getRightSideString() {
        return rightSideString;
    }
}
