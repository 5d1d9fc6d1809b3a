/*
 * Carries the uid of a selected group in a final string field.
 */
package com.ralrizo.babydaybook.events;

public class DaGroupSelectedEvent {

    public final String selectedGroupUid;

    public DaGroupSelectedEvent(String selectedGroupUid) {
        this.selectedGroupUid = selectedGroupUid;
    }
}
