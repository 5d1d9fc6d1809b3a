/*
 * Holds home-screen state on top of ActiveBabyViewModel: the day being shown and the baby's
 * birthday in milliseconds, both kept in memory through plain getters and setters.
 */
package com.ralrizo.babydaybook.home;

import com.ralrizo.babydaybook.base.viewmodels.ActiveBabyViewModel;

import org.joda.time.DateTime;

public class HomeViewModel extends ActiveBabyViewModel  {

    /**
     * Defaults to midnight today in the device time zone; babyBirthdayMillis stays 0 until it is
     * set.
     */
    private DateTime dt = DateTime.now().withTimeAtStartOfDay();
    private long babyBirthdayMillis;

    public long getBabyBirthdayMillis() {
        return babyBirthdayMillis;
    }

    public void setBabyBirthdayMillis(long babyBirthdayMillis) {
        this.babyBirthdayMillis = babyBirthdayMillis;
    }

    public DateTime getDt() {
        return dt;
    }

    public void setDt(DateTime dt) {
        this.dt = dt;
    }
}
