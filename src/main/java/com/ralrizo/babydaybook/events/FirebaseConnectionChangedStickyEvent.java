package com.ralrizo.babydaybook.events;

/**
 * Posted sticky when the connection to the cloud database goes up or down.
 */
public class FirebaseConnectionChangedStickyEvent {

    public final boolean connected;

    public FirebaseConnectionChangedStickyEvent(boolean connected) {
        this.connected = connected;
    }
}
