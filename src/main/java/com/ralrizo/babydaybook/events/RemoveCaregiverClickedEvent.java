/*
 * Carries a User object reference in a final field set at construction.
 */
package com.ralrizo.babydaybook.events;

import com.ralrizo.babydaybook.data.models.User;

public class RemoveCaregiverClickedEvent {

    public final User user;

    public RemoveCaregiverClickedEvent(User user) {
        this.user = user;
    }
}
