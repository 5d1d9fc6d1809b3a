/*
 * Carries a baby uid string in a final field set at construction.
 */
package com.ralrizo.babydaybook.events;

public class EditBabyClickedEvent {

    public final String babyUid;

    public EditBabyClickedEvent(String babyUid) {
        this.babyUid = babyUid;
    }
}
