package com.ralrizo.babydaybook.events;

/**
 * Posted when the side of a daily action in progress was changed from its notification.
 */
public class DASideChangedFromNotificationEvent {

    private final String rowUid;
    private final String babyUid;
    private final String side;

    public DASideChangedFromNotificationEvent(String rowUid, String babyUid, String side) {
        this.rowUid = rowUid;
        this.babyUid = babyUid;
        this.side = side;
    }

    public String getRowUid() {
        return rowUid;
    }

    public String getBabyUid() {
        return babyUid;
    }

    public String getSide() {
        return side;
    }
}
