/*
 * Parses a notification that carries one baby and an ordered list of quick-add items, each built
 * by QuickAddNotificationItem.from from its own map.
 */
package com.ralrizo.plugins.baby_daybook_notifications.models;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class QuickAddNotificationDetails {
    private NotificationBaby baby;
    private ArrayList<QuickAddNotificationItem> quickAddNotificationItems = new ArrayList<>();
    private int notificationId;
    private String notificationHash;

    public static QuickAddNotificationDetails from(Map<String, Object> map) {
        QuickAddNotificationDetails details = new QuickAddNotificationDetails();
        details.baby = NotificationBaby.from((Map<String, Object>) map.get("baby"));
        List<Map<String, Object>> list = (List<Map<String, Object>>) map.get("quickAddNotificationItems");
        // Items are appended in list order. A missing list throws NullPointerException, and an
        // empty list leaves the preinitialized field empty.
        for (Map<String, Object> itemMap : list) {
            details.quickAddNotificationItems.add(QuickAddNotificationItem.from(itemMap));
        }
        details.notificationId = (int) map.get("notificationId");
        details.notificationHash = (String) map.get("notificationHash");
        return details;
    }

    public NotificationBaby getBaby() {
        return baby;
    }

    public ArrayList<QuickAddNotificationItem> getQuickAddNotificationItems() {
        // Returns the field itself, so any change a caller makes to the list shows in this object.
        return quickAddNotificationItems;
    }

    public int getNotificationId() {
        return notificationId;
    }

    public String getNotificationHash() {
        return notificationHash;
    }
}
