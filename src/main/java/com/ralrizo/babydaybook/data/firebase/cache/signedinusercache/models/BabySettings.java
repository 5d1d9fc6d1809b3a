/*
 * Deprecated combined settings holder with one data types config string and a muted flag. It can
 * be converted to and from JSON with Gson.
 */
package com.ralrizo.babydaybook.data.firebase.cache.signedinusercache.models;

import com.google.firebase.database.Exclude;
import com.google.gson.Gson;

@Deprecated
public class BabySettings {

    private String dataTypesConfig;
    private boolean notificationsMuted;

    public BabySettings(String dataTypesConfig,
                        boolean notificationsMuted) {
        this.dataTypesConfig = dataTypesConfig;
        this.notificationsMuted = notificationsMuted;
    }

    public BabySettings() {

    }

    public String getDataTypesConfig() {
        return dataTypesConfig;
    }

    public void setDataTypesConfig(String dataTypesConfig) {
        this.dataTypesConfig = dataTypesConfig;
    }

    public boolean isNotificationsMuted() {
        return notificationsMuted;
    }

    public void setNotificationsMuted(boolean notificationsMuted) {
        this.notificationsMuted = notificationsMuted;
    }

    /**
     * Exclude keeps these JSON helpers out of Firebase mapping. Gson serializes both fields by
     * reflection.
     */
    @Exclude
    public String toJsonString() {
        Gson gson = new Gson();
        return gson.toJson(this);
    }

    /**
     * Ignores this instance's fields and returns a new object parsed from the string. For example,
     * {"notificationsMuted":true} gives a null dataTypesConfig with muted set to true.
     */
    @Exclude
    public BabySettings fromJsonString(String jsonString) {
        Gson gson = new Gson();
        return gson.fromJson(jsonString, BabySettings.class);
    }

    @Override
    public String toString() {
        return "BabySettings{" +
                "dataTypesConfig='" + dataTypesConfig + '\'' +
                ", notificationsMuted=" + notificationsMuted +
                '}';
    }
}
