/*
 * Carries a user email string in a final field set at construction.
 */
package com.ralrizo.babydaybook.events;

public class RemoveInviteClickedEvent {

    public final String userEmail;

    public RemoveInviteClickedEvent(String userEmail) {
        this.userEmail = userEmail;
    }
}
