package com.ralrizo.babydaybook.events;

/**
 * Posted with the uid of the baby whose filtered daily action types changed.
 */
public class FilteredDaTypesChangedEvent {

    public final String babyUid;

    public FilteredDaTypesChangedEvent(String babyUid) {
        this.babyUid = babyUid;
    }
}
