/*
 * Owns the TimelineLiveData for one timeline screen and two baby values kept beside it, and ends
 * the live data's lifetime together with its own.
 */
package com.ralrizo.babydaybook.timeline;

import com.ralrizo.babydaybook.base.viewmodels.BabyViewModel;

/**
 * Keeps the timeline data and the baby values the rows need across configuration changes.
 */
public class TimelineViewModel extends BabyViewModel {
    private TimelineLiveData timelineLiveData = new TimelineLiveData();
    /**
     * Stored as given; nothing here reads the baby to fill it.
     */
    private long babyBirthdayMillis;
    private boolean convertUnitsEnabled;

    TimelineLiveData getTimelineLiveData() {
        return timelineLiveData;
    }

    long getBabyBirthdayMillis() {
        return babyBirthdayMillis;
    }

    void setBabyBirthdayMillis(long babyBirthdayMillis) {
        this.babyBirthdayMillis = babyBirthdayMillis;
    }

    boolean isConvertUnitsEnabled() {
        return convertUnitsEnabled;
    }

    void setConvertUnitsEnabled(boolean convertUnitsEnabled) {
        this.convertUnitsEnabled = convertUnitsEnabled;
    }

    @Override
    public void onCleared() {
        super.onCleared();
        // Ends the live data's event-bus registration together with the view model.
        timelineLiveData.onCleared();
    }
}
