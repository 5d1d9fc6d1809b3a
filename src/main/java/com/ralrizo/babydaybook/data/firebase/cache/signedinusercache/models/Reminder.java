/*
 * Plain data model for a reminder on one daily action type: a time in milliseconds, whether it
 * repeats, and whether it is enabled.
 */
package com.ralrizo.babydaybook.data.firebase.cache.signedinusercache.models;

public class Reminder {

    private String daType;
    private long millis;
    private boolean repeat;
    private boolean enabled;

    public Reminder() {
    }

    /**
     * The three-argument constructor leaves enabled false, so a new reminder stays off until
     * setEnabled(true) is called.
     */
    public Reminder(String daType,
                    long millis,
                    boolean repeat) {

        this.daType = daType;
        this.millis = millis;
        this.repeat = repeat;
    }

    public String getDaType() {
        return daType;
    }

    public void setDaType(String daType) {
        this.daType = daType;
    }

    public long getMillis() {
        return millis;
    }

    public void setMillis(long millis) {
        this.millis = millis;
    }

    public boolean isRepeat() {
        return repeat;
    }

    public void setRepeat(boolean repeat) {
        this.repeat = repeat;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
