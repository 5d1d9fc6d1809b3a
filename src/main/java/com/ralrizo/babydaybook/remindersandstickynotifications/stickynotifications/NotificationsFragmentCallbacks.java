/*
 * Callback through which the overall notifications switch is reported.
 */
package com.ralrizo.babydaybook.remindersandstickynotifications.stickynotifications;

public interface NotificationsFragmentCallbacks {
    void onNotificationsStateChanged(boolean notificationsEnabled);
}
