// Stand-in for Google Analytics' Tracker: sends nothing.
package com.google.android.gms.analytics;

public class Tracker {

    Tracker() {
    }

    /**
     * Nothing is sent, so there is no advertising id to collect.
     */
    public void enableAdvertisingIdCollection(boolean enabled) {
    }
}
