/*
 * Holds the data for one quick-launch row: the action type, its enabled reminder if any, and the
 * timing and side copied from the baby's most recent action of that type.
 */
package com.ralrizo.babydaybook.home.quicklaunch;

import com.ralrizo.babydaybook.data.firebase.cache.signedinusercache.models.Reminder;

public class QuickLaunchDaType {
    /**
     * -1 in the timing fields means no recorded action. The adapter tests only the start for this,
     * and reads an end of 0 as an action still in progress.
     */
    private long topDaStartMillis = -1;
    private long topDaEndMillis = -1;
    private long topDaPauseMillis = -1;
    private String topDaSide;
    private String daType;
    /**
     * Null when the type has no reminder or its reminder is disabled.
     */
    private Reminder daReminder;

    public QuickLaunchDaType(String daType) {
        this.daType = daType;
    }

    public String getDaType() {
        return daType;
    }

    public void setDaType(String daType) {
        this.daType = daType;
    }

    public Reminder getDaReminder() {
        return daReminder;
    }

    public void setDaReminder(Reminder daReminder) {
        this.daReminder = daReminder;
    }

    public String getTopDaSide() {
        return topDaSide;
    }

    public void setTopDaSide(String topDaSide) {
        this.topDaSide = topDaSide;
    }

    public long getTopDaStartMillis() {
        return topDaStartMillis;
    }

    public void setTopDaStartMillis(long topDaStartMillis) {
        this.topDaStartMillis = topDaStartMillis;
    }

    public long getTopDaEndMillis() {
        return topDaEndMillis;
    }

    public void setTopDaEndMillis(long topDaEndMillis) {
        this.topDaEndMillis = topDaEndMillis;
    }

    public long getTopDaPauseMillis() {
        return topDaPauseMillis;
    }

    public void setTopDaPauseMillis(long topDaPauseMillis) {
        this.topDaPauseMillis = topDaPauseMillis;
    }
}
