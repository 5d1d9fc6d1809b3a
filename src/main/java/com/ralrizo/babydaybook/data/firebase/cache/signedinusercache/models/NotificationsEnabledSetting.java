/*
 * The params model stored for the notifications setting, holding a single flag that defaults to
 * false.
 */
package com.ralrizo.babydaybook.data.firebase.cache.signedinusercache.models;

/**
 * Params of the NOTIFICATIONS setting: whether the baby's notifications are shown.
 */
public class NotificationsEnabledSetting {

    /**
     * False by default, so a stored map without this field reads as disabled.
     */
    private boolean notificationsEnabled;

    /**
     * The no-argument constructor is needed for deserialization.
     */
    public NotificationsEnabledSetting() {
    }

    public boolean isNotificationsEnabled() {
        return notificationsEnabled;
    }

    public void setNotificationsEnabled(boolean notificationsEnabled) {
        this.notificationsEnabled = notificationsEnabled;
    }
}
