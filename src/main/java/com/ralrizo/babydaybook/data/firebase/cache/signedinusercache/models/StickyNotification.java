/*
 * Plain data model saying whether the sticky notification for one daily action type is enabled.
 * SignedInUserCache reads isEnabled and treats a missing one as off.
 */
package com.ralrizo.babydaybook.data.firebase.cache.signedinusercache.models;

public class StickyNotification {

    private String daType;
    private boolean enabled;

    public StickyNotification() {
    }

    public StickyNotification(String daType,
                              boolean enabled) {
        this.daType = daType;
        this.enabled = enabled;
    }

    public String getDaType() {
        return daType;
    }

    public void setDaType(String daType) {
        this.daType = daType;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
