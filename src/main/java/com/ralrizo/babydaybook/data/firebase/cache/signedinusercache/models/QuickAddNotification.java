/*
 * The params model stored for the quick-add notification setting, holding one flag.
 */
package com.ralrizo.babydaybook.data.firebase.cache.signedinusercache.models;

/**
 * Params of the quick-add notification setting of a baby.
 */
public class QuickAddNotification {

    /**
     * Defaults to false when created by the no-argument constructor or read from JSON without this
     * field.
     */
    private boolean enabled;

    /**
     * The no-argument constructor is needed for deserialization.
     */
    public QuickAddNotification() {
    }

    public QuickAddNotification(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
