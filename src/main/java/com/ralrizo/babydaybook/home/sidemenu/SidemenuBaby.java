/*
 * Holds one side menu row's data: the Baby, its caregivers, weight, height and head size values,
 * and whether the baby is a pending caregiver invite. Growth values start at 0.0 rather than null,
 * caregivers at an empty list and the invite flag at false, until the setters change them.
 */
package com.ralrizo.babydaybook.home.sidemenu;

import com.ralrizo.babydaybook.data.models.Baby;

import java.util.ArrayList;

public class SidemenuBaby {
    private ArrayList<SidemenuUser> caregivers;
    private Baby baby;
    private Double weight;
    private Double height;
    private Double headSize;
    private boolean pendingInvite;

    public SidemenuBaby(Baby baby) {
        this.caregivers = new ArrayList<>();
        this.weight = 0.0;
        this.height = 0.0;
        this.headSize = 0.0;
        this.baby = baby;
    }

    public Baby getBaby() {
        return baby;
    }

    public ArrayList<SidemenuUser> getCaregiversList() { return caregivers; }

    /**
     * Stores the given list itself, not a copy.
     */
    public void setCaregiversList(ArrayList<SidemenuUser> caregivers) { this.caregivers = caregivers; }

    public Double getWeight() { return weight; }

    public void setWeight(Double weight) { this.weight = weight; }

    public Double getHeight() { return height; }

    public void setHeight(Double height) { this.height = height; }

    public Double getHeadSize() { return headSize; }

    public void setHeadSize(Double headSize) { this.headSize = headSize; }

    public boolean isPendingInvite() { return pendingInvite; }

    public void setIsPendingInvite(boolean pendingInvite) { this.pendingInvite = pendingInvite; }
}
