/*
 * Value holder for one caregiver row of the side menu: a possibly null User, an integer type set
 * by SidemenuLoader, and a count of hidden caregivers.
 */
package com.ralrizo.babydaybook.home.sidemenu;

import com.ralrizo.babydaybook.data.models.User;

/**
 * Holds a reference to {@link #user} and other parameters needed for drawing the widget
 */
public class SidemenuUser {

    private int caregiverType;

    private User user;

    /**
     * Starts at 0 and only grows, through increaseMoreCaregiversCount, when SidemenuLoader turns
     * this row into type 2.
     */
    private int moreCaregiversCount;

    public SidemenuUser(User user, int caregiverType) {
        this.user = user;
        this.caregiverType = caregiverType;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    /**
     * @return caregiver type
     */
    public int getCaregiverType() {
        return caregiverType;
    }

    public void setCaregiverType(int caregiverType) {
        this.caregiverType = caregiverType;
    }

    public void increaseMoreCaregiversCount() {
        this.moreCaregiversCount++;
    }

    public int getMoreCaregiversCount() {
        return moreCaregiversCount;
    }
}
