package com.ralrizo.babydaybook.events;

import com.ralrizo.babydaybook.data.models.User;

/**
 * Carries a User object reference in a final field set at construction.
 */
public class UserPhotoIconClickedEvent {

    public final User user;

    public UserPhotoIconClickedEvent(User user) {
        this.user = user;
    }
}
