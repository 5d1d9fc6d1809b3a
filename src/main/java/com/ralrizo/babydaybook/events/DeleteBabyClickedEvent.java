/*
 * Carries a Baby object reference in a final field set at construction.
 */
package com.ralrizo.babydaybook.events;

import com.ralrizo.babydaybook.data.models.Baby;

public class DeleteBabyClickedEvent {

    public final Baby baby;

    public DeleteBabyClickedEvent(Baby baby) {
        this.baby = baby;
    }
}
