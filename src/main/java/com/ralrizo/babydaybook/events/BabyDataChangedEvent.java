package com.ralrizo.babydaybook.events;

/**
 * Posted with the uid of the baby whose local data changed.
 */
public class BabyDataChangedEvent {

    public final String babyUid;

    public BabyDataChangedEvent(String babyUid) {
        this.babyUid = babyUid;
    }
}
