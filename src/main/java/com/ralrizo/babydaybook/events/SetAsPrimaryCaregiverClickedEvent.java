/*
 * Carries a User object reference in a final field, so receivers get the sender's object.
 */
package com.ralrizo.babydaybook.events;

import com.ralrizo.babydaybook.data.models.User;

public class SetAsPrimaryCaregiverClickedEvent {

    public final User user;

    public SetAsPrimaryCaregiverClickedEvent(User user) {
        this.user = user;
    }
}
