/*
 * Firebase-mapped record for one per-baby setting: a type string naming the kind of setting, a
 * params object holding the matching model, and an svt value.
 */
package com.ralrizo.babydaybook.data.firebase.cache.signedinusercache.models;

import com.google.firebase.database.Exclude;

public class BabySetting {

    /**
     * Exclude keeps these type constants out of what Firebase reads and writes for a setting.
     */
    @Exclude
    public static final String SETTING_TYPE_NOTIFICATIONS = "NOTIFICATIONS";
    @Exclude
    public static final String SETTING_TYPE_DA_TYPES_CONFIG = "DA_TYPES_CONFIG";
    @Exclude
    public static final String SETTING_TYPE_REMINDER = "REMINDER";
    @Exclude
    public static final String SETTING_TYPE_STICKY_NOTIFICATION = "STICKY_NOTIFICATION";
    @Exclude
    public static final String SETTING_TYPE_QUICK_ADD_NOTIFICATION = "STICKY_SINGLE_ACTION_NOTIFICATION";

    private String settingType;
    /**
     * Holds the model that matches settingType, such as a DaTypesConfig for DA_TYPES_CONFIG, as
     * SignedInUserCache casts it.
     */
    private Object params;
    private Long svt;

    public BabySetting() {
    }

    public BabySetting(String settingType,
                       Object params) {

        this.settingType = settingType;
        this.params = params;
    }

    public String getSettingType() {
        return settingType;
    }

    public void setSettingType(String settingType) {
        this.settingType = settingType;
    }

    public Object getParams() {
        return params;
    }

    public void setParams(Object params) {
        this.params = params;
    }

    /**
     * An unset svt reads as 0, so callers never get null. The raw field can still be null, and
     * toString prints it that way.
     */
    public Long getSvt() {
        return svt == null ? 0L : this.svt;
    }

    public void setSvt(Long svt) {
        this.svt = svt;
    }

    @Override
    public String toString() {
        return "BabySetting{" +
                "settingType='" + settingType + '\'' +
                ", params=" + params +
                ", svt=" + svt +
                '}';
    }
}
