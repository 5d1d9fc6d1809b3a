/*
 * Carries a selected type string in a final field set at construction.
 */
package com.ralrizo.babydaybook.events;

public class StatsDaTypeSelectedEvent {

    public final String selectedDaType;

    public StatsDaTypeSelectedEvent(String selectedDaType) {
        this.selectedDaType = selectedDaType;
    }
}
