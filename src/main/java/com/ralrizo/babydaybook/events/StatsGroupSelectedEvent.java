/*
 * Carries a selected group uid string in a final field set at construction.
 */
package com.ralrizo.babydaybook.events;

public class StatsGroupSelectedEvent {

    public final String selectedGroupUid;

    public StatsGroupSelectedEvent(String selectedGroupUid) {
        this.selectedGroupUid = selectedGroupUid;
    }
}
