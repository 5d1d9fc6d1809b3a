/*
 * Holds the fields of one notification payload read from a string-keyed map: a baby uid, a title
 * and text, a numeric id, a type string and three button label strings. Only the static factory
 * sets the fields and the getters only return them, so an instance does not change after from
 * returns.
 */
package com.ralrizo.plugins.baby_daybook_notifications.models;

import java.util.Map;

public class FcmNotificationDetails {
    private String babyUid;
    private String contentTitle;
    private String contentText;
    private int notificationId;
    private String notificationType;
    private String gotItString;
    private String acceptInviteString;
    private String declineInviteString;

    /**
     * String keys are cast directly, so a missing key gives null. notificationId is unboxed from
     * Integer, so a missing key throws NullPointerException and a Long value throws
     * ClassCastException; an id of 7 must arrive as Integer 7.
     */
    public static FcmNotificationDetails from(Map<String, Object> map) {
        FcmNotificationDetails details = new FcmNotificationDetails();
        details.babyUid = (String) map.get("babyUid");
        details.contentTitle = (String) map.get("contentTitle");
        details.contentText = (String) map.get("contentText");
        details.notificationType = (String) map.get("notificationType");
        details.notificationId = (int) map.get("notificationId");
        details.gotItString = (String) map.get("gotItString");
        details.acceptInviteString = (String) map.get("acceptInviteString");
        details.declineInviteString = (String) map.get("declineInviteString");
        return details;
    }

    public String getBabyUid() {
        return babyUid;
    }

    public String getContentTitle() {
        return contentTitle;
    }

    public String getContentText() {
        return contentText;
    }

    public String getNotificationType() {
        return notificationType;
    }

    public int getNotificationId() {
        return notificationId;
    }

    public String getGotItString() {
        return gotItString;
    }

    public String getAcceptInviteString() {
        return acceptInviteString;
    }

    public String getDeclineInviteString() {
        return declineInviteString;
    }
}
