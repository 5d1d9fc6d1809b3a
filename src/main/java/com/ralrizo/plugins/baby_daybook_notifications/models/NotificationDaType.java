/*
 * Describes a kind of record: its uid, title, color string, icon name and three flags for end
 * time, side and sticky behavior. getColor turns the stored color string into an Android ARGB int
 * each time it is called.
 */
package com.ralrizo.plugins.baby_daybook_notifications.models;

import android.graphics.Color;

import java.util.Map;

public class NotificationDaType {
    private String uid;
    private String title;
    private String color;
    private String iconName;
    private boolean isWithEndTime;
    private boolean isWithLeftRightSide;
    private boolean stickyNotificationsEnabled;

    public static NotificationDaType from(Map<String, Object> map) {
        if (map == null) return null;
        NotificationDaType type = new NotificationDaType();
        type.uid = (String) map.get("uid");
        type.title = (String) map.get("title");
        type.color = (String) map.get("color");
        type.iconName = (String) map.get("iconName");
        // Each flag is unboxed from Boolean, so a missing key throws NullPointerException instead
        // of defaulting to false.
        type.isWithEndTime = (boolean) map.get("isWithEndTime");
        type.isWithLeftRightSide = (boolean) map.get("isWithLeftRightSide");
        type.stickyNotificationsEnabled = (boolean) map.get("stickyNotificationsEnabled");
        return type;
    }

    public String getUid() {
        return uid;
    }

    public String getTitle() {
        return title;
    }

    public int getColor() {
        // Color.parseColor accepts forms such as #RRGGBB or #AARRGGBB and throws
        // IllegalArgumentException for anything else; #FF0000 returns 0xFFFF0000.
        return Color.parseColor(color);
    }

    public String getIconName() {
        return iconName;
    }

    public boolean isWithEndTime() {
        return isWithEndTime;
    }

    public boolean isWithLeftRightSide() {
        return isWithLeftRightSide;
    }

    public boolean isStickyNotificationsEnabled() {
        return stickyNotificationsEnabled;
    }
}
