/*
 * Carries a baby uid string in a final field set at construction.
 */
package com.ralrizo.babydaybook.events;

public class DeclinePendingInviteClickedEvent {

    public final String babyUid;

    public DeclinePendingInviteClickedEvent(String babyUid) {
        this.babyUid = babyUid;
    }
}
