/*
 * Accumulates one day's totals for a single daily-action type: a count, a total duration plus
 * separate left and right durations, volume, pee, poo and hair-wash counts, a temperature, and the
 * actions still running. Every number starts at zero and every action reference at null. The
 * number fields change only through the increment and increase methods or the temperature setter,
 * so the caller feeds in each action once. DaySummaryView reads the finished object to build one
 * summary row.
 */
package com.ralrizo.babydaybook.home.daysummary;

import com.ralrizo.babydaybook.data.models.DailyAction;

public class DaTypeSummary {

    /**
     * Final type key; DaySummaryView matches it against row tags and the filter list.
     */
    private final String daType;

    private int daCount;
    /**
     * Breastfeeding sides are kept apart from durationMillis so each side can be shown separately.
     */
    private long leftDurationMillis;
    private long rightDurationMillis;
    private long durationMillis;
    private double volume;
    private int pee;
    private int poo;
    private int hairWashCount;

    /**
     * The setter overwrites this value without comparing, so keeping the maximum is the caller's
     * job.
     */
    private double maxTemperature;

    /**
     * A null value means nothing of this type is running; DaySummaryView checks for null to decide
     * whether to start a live chronometer.
     */
    private DailyAction inProgressDa;
    private DailyAction leftInProgressDa;
    private DailyAction rightInProgressDa;

    public DaTypeSummary(String daType) {
        this.daType = daType;
    }

    public String getDaType() {
        return daType;
    }

    public int getDaCount() {
        return daCount;
    }
    public void incrementDaCount() {
        ++daCount;
    }

    public void increaseDurationMillis(long millis) {
        durationMillis += millis;
    }
    public void increaseLeftDurationMillis(long millis) {
        leftDurationMillis += millis;
    }
    public void increaseRightDurationMillis(long millis) {
        rightDurationMillis += millis;
    }
    public void increaseVolume(double amount) {
        volume += amount;
    }

    public void incrementPeeCount() {
        pee++;
    }
    public void incrementPooCount() {
        poo++;
    }

    public void incrementBathHairWashCount() {
        hairWashCount++;
    }

    public long getLeftDurationMillis() {
        return leftDurationMillis;
    }

    public long getRightDurationMillis() {
        return rightDurationMillis;
    }

    public long getDurationMillis() {
        return durationMillis;
    }

    public double getVolume() {
        return volume;
    }

    public int getPee() {
        return pee;
    }

    public int getPoo() {
        return poo;
    }

    public int getHairWashCount() {
        return hairWashCount;
    }

    public double getMaxTemperature() {
        return maxTemperature;
    }

    public void setMaxTemperature(double maxTemperature) {
        this.maxTemperature = maxTemperature;
    }

    public DailyAction getInProgressDa() {
        return inProgressDa;
    }
    public void setInProgressDa(DailyAction inProgressDa) {
        this.inProgressDa = inProgressDa;
    }
    public DailyAction getLeftInProgressDa() {
        return leftInProgressDa;
    }
    public void setLeftInProgressDa(DailyAction leftInProgressDa) {
        this.leftInProgressDa = leftInProgressDa;
    }
    public DailyAction getRightInProgressDa() {
        return rightInProgressDa;
    }
    public void setRightInProgressDa(DailyAction rightInProgressDa) {
        this.rightInProgressDa = rightInProgressDa;
    }
}
