/*
 * Carries a baby uid string in a final field set at construction.
 */
package com.ralrizo.babydaybook.events;

public class RemoveFromCaregiversClickedEvent {

    public final String babyUid;

    public RemoveFromCaregiversClickedEvent(String babyUid) {
        this.babyUid = babyUid;
    }
}
