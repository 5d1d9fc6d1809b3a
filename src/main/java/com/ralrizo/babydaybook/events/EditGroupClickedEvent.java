/*
 * Carries a group uid string in a final field set at construction.
 */
package com.ralrizo.babydaybook.events;

public class EditGroupClickedEvent {

    public final String groupUid;

    public EditGroupClickedEvent(String groupUid) {
        this.groupUid = groupUid;
    }
}
