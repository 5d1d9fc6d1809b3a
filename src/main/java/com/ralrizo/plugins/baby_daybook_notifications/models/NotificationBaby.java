/*
 * Holds a baby's uid, name, color code and Base64 photo read from a map, and decodes the photo to
 * raw bytes when asked.
 */
package com.ralrizo.plugins.baby_daybook_notifications.models;

import android.util.Base64;

import java.util.Map;

public class NotificationBaby {
    private String uid;
    private String name;
    private String photoBase64;
    private String uiColorCode;

    /**
     * Returns null for a null map, so callers can pass an absent nested entry straight through.
     */
    public static NotificationBaby from(Map<String, Object> map) {
        if (map == null) return null;
        NotificationBaby baby = new NotificationBaby();
        baby.uid = (String) map.get("uid");
        baby.name = (String) map.get("name");
        baby.photoBase64 = (String) map.get("photoBase64");
        baby.uiColorCode = (String) map.get("uiColorCode");
        return baby;
    }

    /**
     * Decodes again on every call. An empty string gives null, which setupBabyPhoto treats as no
     * photo.
     */
    public byte[] getPhotoBytes() {
        if (!photoBase64.isEmpty()) {
            return Base64.decode(photoBase64, Base64.NO_WRAP);
        }
        return null;
    }

    public String getUid() {
        return uid;
    }

    public String getName() {
        return name;
    }

    public String getUiColorCode() {
        return uiColorCode;
    }
}
