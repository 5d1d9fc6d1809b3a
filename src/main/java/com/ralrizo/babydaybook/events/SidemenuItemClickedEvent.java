/*
 * Carries a fragment tag string in a final field set at construction.
 */
package com.ralrizo.babydaybook.events;

public class SidemenuItemClickedEvent {

    public final String fragmentTag;

    public SidemenuItemClickedEvent(String fragmentTag) {
        this.fragmentTag = fragmentTag;
    }
}
