/*
 * Carries a selected type string in a final field set at construction.
 */
package com.ralrizo.babydaybook.events;

public class ExportToFileDaTypeSelectedEvent {

    public final String selectedDaType;

    public ExportToFileDaTypeSelectedEvent(String selectedDaType) {
        this.selectedDaType = selectedDaType;
    }
}
