/*
 * Carries a fragment tag; the public field stays reassignable after construction.
 */
package com.ralrizo.babydaybook.events;

public class ContentFragmentChangedEvent {

    public String fragmentTag;

    public ContentFragmentChangedEvent(String fragmentTag) {
        this.fragmentTag = fragmentTag;
    }
}
