/*
 * Holds a comma-separated list of daily action types. Every value passed to the constructor or
 * setter is filtered, so only non-empty entries accepted by DailyActionStatic.isDaTypeValid
 * remain, in their original order.
 */
package com.ralrizo.babydaybook.data.firebase.cache.signedinusercache.models;

import android.text.TextUtils;

import com.ralrizo.babydaybook.da.DailyActionStatic;
import com.ralrizo.babydaybook.log.AppLog;

public class DaTypesConfig {

    private String daTypesConfig;

    /**
     * The no-arg constructor leaves the field null until the setter runs.
     */
    public DaTypesConfig() {
    }

    public DaTypesConfig(String daTypesConfig) {

        this.daTypesConfig = getValidatedDaTypesConfig(daTypesConfig);
    }

    /**
     * Splits on commas, drops empty pieces and invalid types, and rejoins with a comma only
     * between kept entries. For example, if a and c are valid but b is not, "a,,b,c" becomes
     * "a,c". Input with no valid type yields an empty string, not null.
     */
    private String getValidatedDaTypesConfig(String daTypesConfig) {

        StringBuilder validDaTypesConfigSb = new StringBuilder();
        String[] daTypesConfigArr = TextUtils.split(daTypesConfig, ",");

        for (String daType : daTypesConfigArr) {

            if (!daType.equals("")) {
                if (DailyActionStatic.isDaTypeValid(daType)) {
                    if (validDaTypesConfigSb.length() > 0) {
                        validDaTypesConfigSb.append(",");
                    }
                    validDaTypesConfigSb.append(daType);
                }
            }
        }
        AppLog.d("validDaTypesConfigSb.toString(): " + validDaTypesConfigSb.toString());

        return validDaTypesConfigSb.toString();
    }

    public String getDaTypesConfig() {
        return daTypesConfig;
    }

    public void setDaTypesConfig(String daTypesConfig) {

        this.daTypesConfig = getValidatedDaTypesConfig(daTypesConfig);
    }
}
