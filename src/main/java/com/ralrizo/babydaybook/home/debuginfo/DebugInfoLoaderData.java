/*
 * Holds one load result passed from DebugInfoLiveData to DebugInfoFragment: the baby, its
 * daily-action count, the overall count and the creator's display name. Fields keep their
 * defaults, null or 0, until they are set.
 */
package com.ralrizo.babydaybook.home.debuginfo;

import com.ralrizo.babydaybook.data.models.Baby;

public class DebugInfoLoaderData {

    private Baby baby;
    private int daCount;
    private int totalDaCount;
    private String userDisplayName;

    public DebugInfoLoaderData() {
    }

    public Baby getBaby() {
        return baby;
    }

    public void setBaby(Baby baby) {
        this.baby = baby;
    }

    public int getDaCount() {
        return daCount;
    }

    public void setDaCount(int daCount) {
        this.daCount = daCount;
    }

    public int getTotalDaCount() {
        return totalDaCount;
    }

    public void setTotalDaCount(int totalDaCount) {
        this.totalDaCount = totalDaCount;
    }

    public String getUserDisplayName() {
        return userDisplayName;
    }

    public void setUserDisplayName(String userDisplayName) {
        this.userDisplayName = userDisplayName;
    }
}
